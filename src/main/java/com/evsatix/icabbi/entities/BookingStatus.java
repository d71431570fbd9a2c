/*
 * Names the four booking categories, each with an id and display text, and resolves either one
 * back to a constant.
 */
package com.evsatix.icabbi.entities;

public enum BookingStatus {

    ACTIVE(0, "Active"),
    UPCOMING(1, "Upcoming"),
    COMPLETED(2, "Completed"),
    CANCELED(3, "Canceled");

    public final int id;
    public final String rawValue;

    BookingStatus(int id, String rawValue) {
        this.id = id;
        this.rawValue = rawValue;
    }

    /**
     * Matches the text ignoring case; null or unknown text returns null.
     */
    public static BookingStatus getStatusFromValue(String value){
        for(BookingStatus bookingStatus : BookingStatus.values()){
            if(bookingStatus.rawValue.equalsIgnoreCase(value)){
                return bookingStatus;
            }
        }
        return null;
    }

    /**
     * Returns the first constant with this id, so 2 gives COMPLETED, or null when no constant has
     * it.
     */
    public static BookingStatus getStatusFromId(int id){
        for(BookingStatus bookingStatus : BookingStatus.values()){
            if(bookingStatus.id == id){
                return bookingStatus;
            }
        }
        return null;
    }
}

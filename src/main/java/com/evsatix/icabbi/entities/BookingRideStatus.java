/*
 * Lists the ride states a booking can report, each with a numeric id and its exact status text;
 * getStatusFromValue turns server text into a constant.
 */
package com.evsatix.icabbi.entities;

public enum BookingRideStatus {

    NEW(0, "NEW"),
    ASSIGN(1, "ASSIGN"),
    BACKTOBASE(2, "BACKTOBASE"),
    PAUSE(2, "PAUSE"),
    PAUSED(4, "PAUSED"),
    ENROUTE(5, "ENROUTE"),
    FOLLOWON(6, "FOLLOWON"),
    WAIT(7, "WAIT"),
    TRANSFERRED(8, "TRANSFERRED"),
    MADECONTACT(9, "MADECONTACT"),
    DROPPINGOFF(10, "DROPPINGOFF"),
    ARRIVED(11, "ARRIVED"),
    NOSHOW(12, "NOSHOW"),
    CUSTOMER_CANCELLED(13, "CUSTOMER_CANCELLED"),
    DRIVER_CANCELLED(14, "DRIVER_CANCELLED"),
    DISPATCH_CANCELLED(15, "DISPATCH_CANCELLED"),
    COMPLETE(16, "COMPLETE"),
    COMPLETED(17, "COMPLETED"),
    CLOSED(18, "CLOSED");

    public final int id;
    public final String rawValue;

    BookingRideStatus(int id, String rawValue) {
        this.id = id;
        this.rawValue = rawValue;
    }

    /**
     * Scans in declaration order and matches ignoring case, so "enroute" gives ENROUTE. Null or
     * unmatched text returns null, so callers such as Booking.getStatusText need a null branch.
     */
    public static BookingRideStatus getStatusFromValue(String value){
        for(BookingRideStatus status : BookingRideStatus.values()){
            if(status.rawValue.equalsIgnoreCase(value)){
                return status;
            }
        }
        return null;
    }
}

/*
 * Gives Gson a target for a response whose "result" member holds a single Booking, which
 * getBooking returns unchanged.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.Booking;
import com.google.gson.annotations.SerializedName;

public class BookingResponse extends Response {
    @SerializedName("result")
    private Booking booking;

    public Booking getBooking() {
        return booking;
    }
}

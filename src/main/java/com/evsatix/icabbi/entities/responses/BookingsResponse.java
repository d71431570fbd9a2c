/*
 * Gives Gson a target for a response whose "result" member holds a list of Booking objects, which
 * getBookings returns unchanged.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.Booking;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookingsResponse extends Response {

    @SerializedName("result")
    private List<Booking> bookings;


    public List<Booking> getBookings() {
        return bookings;
    }
}

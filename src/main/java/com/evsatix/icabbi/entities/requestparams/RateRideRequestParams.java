/*
 * Holds a ride rating for Gson to write under the keys bookingId, rate and comment. Each field is
 * filled through its own setter, and nothing here reads the fields back.
 */
package com.evsatix.icabbi.entities.requestparams;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body for rating a finished ride.
 */
public class RateRideRequestParams implements Serializable {

    /**
     * Stays 0 until setBookingId is called, because a long field defaults to zero.
     */
    @SerializedName("bookingId")
    private long bookingId;
    /**
     * From 1 to 5 stars.
     */
    @SerializedName("rate")
    private int rate;
    @SerializedName("comment")
    private String comment;

    public void setBookingId(long bookingId) {
        this.bookingId = bookingId;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

/*
 * Maps a response whose "result" member is a plain JSON string to the url read by getUrl.
 */
package com.evsatix.icabbi.entities.responses;

import com.google.gson.annotations.SerializedName;

public class TrackBookingUrlResponse extends Response {
    @SerializedName("result")
    private String url;

    public String getUrl() {
        return url;
    }
}

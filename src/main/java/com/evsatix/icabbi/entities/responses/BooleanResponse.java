/*
 * Maps a response whose "result" member is a JSON boolean to the disabled flag read by isDisabled.
 */
package com.evsatix.icabbi.entities.responses;

import com.google.gson.annotations.SerializedName;

public class BooleanResponse extends Response {
    @SerializedName("result")
    private boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }
}

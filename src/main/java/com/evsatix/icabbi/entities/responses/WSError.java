package com.evsatix.icabbi.entities.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed call that has no "errors" list, such as the token endpoint's
 * {"error":"invalid_grant","error_description":"..."}; only the description is read.
 */
public class WSError {

    /**
     * Any of these keys fills the field. If several appear in one body, Gson keeps the last one it
     * reads.
     */
    @SerializedName(value = "error_description", alternate = {"Message", "message"})
    private String description;

    public String getDescription() {
        return description;
    }
}

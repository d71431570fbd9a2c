/*
 * Holds one error entry from a reply, with its message, target and severity. Gson reads these from
 * the same-named JSON keys. The class has no setters, so its values come only from
 * deserialization, and it is Serializable so it can be passed where that is required.
 */
package com.evsatix.icabbi.entities.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseError implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("target")
    private String target;

    @SerializedName("severity")
    private String severity;

    public String getMessage() {
        return message;
    }

    public String getSeverity() {
        return severity;
    }

    public String getTarget() {
        return target;
    }
}

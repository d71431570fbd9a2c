package com.evsatix.icabbi.entities.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope shared by every reply: a success flag and the server's errors; subclasses add their
 * payload under "result".
 */
public class Response {

    @SerializedName("success")
    private boolean success;

    /**
     * Gson leaves this null when the reply has no "errors" key, so it may be null as well as
     * empty.
     */
    @SerializedName("errors")
    private List<ResponseError> errors;

    public boolean isSuccess() {
        return success;
    }

    public List<ResponseError> getErrors() {
        return errors;
    }
}

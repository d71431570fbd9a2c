/*
 * Gives Gson a target for a response whose "result" member is a User object, which getUser returns
 * unchanged.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.User;
import com.google.gson.annotations.SerializedName;

public class UserResponse extends Response {

    @SerializedName("result")
    private User user;

    public User getUser() {
        return user;
    }
}

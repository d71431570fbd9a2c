/*
 * Reads a login reply whose "result" object carries the access token and account details into a
 * nested LoginResult. The outer getters and setters all go through that object. isSuccess is
 * redefined so that success means a token was actually returned.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.util.StringUtil;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends Response {

    @SerializedName("result")
    private LoginResult loginResult;

    @Override
    public boolean isSuccess() {
        // Success needs both a "result" object and a token that StringUtil.isEmpty does not flag,
        // so a reply without "result" counts as a failure rather than throwing.
        return loginResult != null && !StringUtil.isEmpty(loginResult.token);
    }

    /**
     * All accessors below dereference loginResult directly, so call them only once isSuccess has
     * returned true; with no "result" they throw NullPointerException.
     */
    public String getToken() {
        return loginResult.token;
    }

    public String getTokenType() {
        return loginResult.tokenType;
    }

    public String getUsername() {
        return loginResult.username;
    }

    public String getIssuedDate() {
        return loginResult.issuedDate;
    }

    public String getExpiresDate() {
        return loginResult.expiresDate;
    }

    public long getExpiresIn() {
        return loginResult.expiresIn;
    }

    public String getRole() {
        return loginResult.role;
    }

    /**
     * The setters write into the deserialized loginResult, so they also need a "result" object to
     * be present.
     */
    public void setRole(String role) {
        loginResult.role = role;
    }

    public String getId() {
        return loginResult.id;
    }

    public void setId(String id) {
        loginResult.id = id;
    }

    public boolean isRequiresUpdate() {
        return loginResult.requiresUpdate;
    }

    public void setRequiresUpdate(boolean requiresUpdate) {
        loginResult.requiresUpdate = requiresUpdate;
    }

    private class LoginResult {
        @SerializedName("access_token")
        private String token;

        @SerializedName("token_type")
        private String tokenType;

        @SerializedName("userName")
        private String username;

        @SerializedName("issued")
        private String issuedDate;

        @SerializedName("expires")
        private String expiresDate;

        /**
         * Read as a long number, unlike issued and expires, which are kept as the raw strings from
         * the reply.
         */
        @SerializedName("expires_in")
        private long expiresIn;

        @SerializedName("role")
        private String role;

        @SerializedName("id")
        private String id;

        @SerializedName("requires_update")
        private boolean requiresUpdate;
    }

}

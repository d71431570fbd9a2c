package com.evsatix.icabbi.entities;

import com.evsatix.icabbi.util.StringUtil;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in passenger's profile; the id is the account's string id, as the login reply
 * gives it.
 */
public class User {

    /**
     * Has no setter, so it is only filled when Gson reads the login reply.
     */
    @SerializedName("id") private String id;
    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    @SerializedName("email") private String email;
    /**
     * The field is named phone but the JSON key is "phoneNumber"; renaming the field leaves the
     * wire name unchanged.
     */
    @SerializedName("phoneNumber") private String phone;

    /**
     * The display name: first and last name, skipping an empty one.
     */
    @Override
    public String toString() {
        return StringUtil.stringAppender(" ", null, firstName, lastName);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

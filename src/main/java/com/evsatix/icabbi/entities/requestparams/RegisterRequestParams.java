/*
 * Holds the six sign-up fields, all passed at once to the constructor, and has no setters. Gson
 * writes phone under phoneNumber and repeatPassword under confirmPassword.
 */
package com.evsatix.icabbi.entities.requestparams;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body for creating an account; email and password are read back to log in afterwards.
 */
public class RegisterRequestParams implements Serializable {

    @SerializedName("email")
    private String email;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("phoneNumber")
    private String phone;
    @SerializedName("password")
    private String password;
    @SerializedName("confirmPassword")
    private String repeatPassword;

    /**
     * Stores each argument as given, with no null or format check, in the order email, first name,
     * last name, phone, then both passwords.
     */
    public RegisterRequestParams(String email, String firstName, String lastName, String phone, String password, String repeatPassword) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.password = password;
        this.repeatPassword = repeatPassword;
    }

    /**
     * Only email and password have getters, since they are the values the login after registration
     * reads back.
     */
    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}

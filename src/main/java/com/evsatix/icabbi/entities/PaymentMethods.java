/*
 * Records which payment options are allowed, read by Gson from the JSON booleans cash and
 * creditCard; a missing key leaves its flag false.
 */
package com.evsatix.icabbi.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentMethods implements Serializable{

    @SerializedName("cash") private boolean cashAllowed;
    @SerializedName("creditCard") private boolean creditCardAllowed;

    public boolean isCashAllowed() {
        return cashAllowed;
    }

    public void setCashAllowed(boolean cashAllowed) {
        this.cashAllowed = cashAllowed;
    }

    public boolean isCreditCardAllowed() {
        return creditCardAllowed;
    }

    public void setCreditCardAllowed(boolean creditCardAllowed) {
        this.creditCardAllowed = creditCardAllowed;
    }
}

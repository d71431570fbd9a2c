/*
 * Maps each payment option to the text sent in requests.
 */
package com.evsatix.icabbi.entities;

public enum  PaymentType {

    CASH("Cash"),
    CREDIT_CARD("CreditCard");

    public final String requestValue;

    PaymentType(String requestValue) {
        this.requestValue = requestValue;
    }
}

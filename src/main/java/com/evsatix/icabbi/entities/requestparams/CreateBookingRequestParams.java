/*
 * Carries the chosen quote, driver instructions and payment choice as the body of a create-booking
 * request.
 */
package com.evsatix.icabbi.entities.requestparams;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateBookingRequestParams implements Serializable {

    /**
     * Sent as "quotaId", the same key spelling Quote reads its type from, and should match a Quote
     * id.
     */
    @SerializedName("quotaId")
    private long quoteId;
    @SerializedName("instructions")
    private String instructions;
    @SerializedName("paymentType")
    private String paymentType;
    /**
     * Being a primitive, it is 0 when never set and is still written to the JSON.
     */
    @SerializedName("creditCardId")
    private long creditCardId;

    public long getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(long quoteId) {
        this.quoteId = quoteId;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public long getCreditCardId() {
        return creditCardId;
    }

    public void setCreditCardId(long creditCardId) {
        this.creditCardId = creditCardId;
    }
}

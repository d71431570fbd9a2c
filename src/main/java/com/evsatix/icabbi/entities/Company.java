/*
 * Carries one fleet's identity, logo, rating, accepted payment methods and quotes, read from a
 * server reply by Gson through the SerializedName keys. isPaymentTypeAllowed answers from the
 * nested PaymentMethods. getQuotes hands out the live list. Being Serializable, it can be put into
 * a Bundle.
 */
package com.evsatix.icabbi.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A fleet offering quotes, with the payment methods it accepts; "paymentMethods" is expected in
 * every reply.
 */
public class Company implements Serializable {

    @SerializedName("id") private long id;
    @SerializedName("name") private String name;
    @SerializedName("logoUrl") private String logoURL;
    @SerializedName("rating") private double rating;
    @SerializedName("paymentMethods") private PaymentMethods paymentMethods;
    /**
     * Gson leaves this null when the reply has no "quotes" key.
     */
    @SerializedName("quotes") private List<Quote> quotes;

    /**
     * Only CASH checks the cash flag; every other value, null included, is answered by the
     * credit-card flag.
     */
    public boolean isPaymentTypeAllowed(PaymentType paymentType) {
        return paymentType == PaymentType.CASH ? paymentMethods.isCashAllowed() : paymentMethods.isCreditCardAllowed();
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public PaymentMethods getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(PaymentMethods paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * The list itself, not a copy: callers remove quotes from it.
     */
    public List<Quote> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
    }
}

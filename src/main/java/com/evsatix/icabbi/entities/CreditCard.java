package com.evsatix.icabbi.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A stored payment card. The server lists cards with id, type and last four digits; a new card
 * is sent with its number, "MM/YY" expiry, CVC, holder name and billing address.
 */
public class CreditCard implements Serializable {

    @SerializedName("id") private long id;
    @SerializedName("cardType") private String cardType;
    @SerializedName("lastFourNumbers") private String lastFourNumbers;
    @SerializedName("cardNumber") private String cardNumber;
    @SerializedName("expirationDate") private String expirationDate;
    @SerializedName("cardCode") private String cardCode;
    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    @SerializedName("address") private String address;
    @SerializedName("city") private String city;
    @SerializedName("state") private String state;
    @SerializedName("zip") private String zip;
    @SerializedName("country") private String country;

    /**
     * Equal by id only, so a copy that went through a Bundle still matches the original; null or
     * non-CreditCard arguments fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        // A card built here has id 0 (there is no id setter), so two such cards are equal. For
        // null or another type the result is always false.
        if (o instanceof CreditCard)
            return id == ((CreditCard) o).id;
        else
            return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The id hashed as Long does, to match equals; e.g. id 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * The label shown for the card, e.g. "*1234".
     */
    @Override
    public String toString() {
        // A null last-four prints as "*null".
        return "*" + lastFourNumbers;
    }

    public long getId() {
        return id;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastFourNumbers() {
        return lastFourNumbers;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}

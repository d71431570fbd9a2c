/*
 * Gives Gson a target for a response whose "result" member is a list of CreditCard entries,
 * returned by getCreditCards as Gson built it.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.CreditCard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreditCardsResponse extends Response {

    @SerializedName("result")
    private List<CreditCard> creditCards;


    public List<CreditCard> getCreditCards() {
        return creditCards;
    }
}

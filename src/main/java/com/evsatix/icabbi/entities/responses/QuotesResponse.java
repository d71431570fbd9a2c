/*
 * Gives Gson a target for a response whose "result" member is a list of Company entries, returned
 * by getCompanies as Gson built it.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.Company;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuotesResponse extends Response {

    @SerializedName("result")
    private List<Company> companies;

    public List<Company> getCompanies() {
        return companies;
    }
}

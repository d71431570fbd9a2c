/*
 * Gives Gson a target for a response whose "result" member is a list of FavoriteAddress entries,
 * which getFavoriteAddresses returns as Gson built it.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteAddressesResponse extends Response {

    @SerializedName("result")
    private List<FavoriteAddress> favoriteAddresses;

    public List<FavoriteAddress> getFavoriteAddresses() {
        return favoriteAddresses;
    }
}

/*
 * Gives Gson a target for a response whose "result" member is one FavoriteAddress, returned by
 * getFavoriteAddresses's single-item counterpart getFavoriteAddress.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.google.gson.annotations.SerializedName;

public class InsertFavoriteResponse extends Response {
    @SerializedName("result")
    private FavoriteAddress favoriteAddress;

    public FavoriteAddress getFavoriteAddress() {
        return favoriteAddress;
    }
}

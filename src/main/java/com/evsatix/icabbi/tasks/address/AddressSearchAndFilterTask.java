/*
 * Runs the inherited address search for searchTerm, then keeps the supplied favorite addresses
 * whose toString contains the term, ignoring case. One task therefore yields both the search
 * results and the matching favorites.
 */
package com.evsatix.icabbi.tasks.address;

import android.content.Context;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchAndFilterTask extends AddressSearchStringTask {

    private List<FavoriteAddress> favoriteAddresses;
    private List<FavoriteAddress> filteredFavoriteAddresses;

    public AddressSearchAndFilterTask(CustomAsyncTaskAssistant ata, Context context, String searchTerm, List<FavoriteAddress> favoriteAddresses, GoogleApiClient googleApiClient) {
        super(ata, context, searchTerm, googleApiClient);
        this.favoriteAddresses = favoriteAddresses;
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        // A null or empty term stays "", and contains("") is always true, so every favorite is
        // kept.
        String lowerCaseSearchTerm = "";
        if(!StringUtil.isEmpty(searchTerm)) {
            lowerCaseSearchTerm = searchTerm.toLowerCase();
        }
        // With a null or empty favorites list, filteredFavoriteAddresses stays null rather than
        // becoming an empty list.
        if (!Util.isListEmptyOrNull(favoriteAddresses)) {
            filteredFavoriteAddresses = new ArrayList<>();
            for (FavoriteAddress favAddress : favoriteAddresses) {
                // Example: the term "Home" becomes "home" and matches a favorite whose toString is
                // "My HOME, Main St".
                if (favAddress.toString().toLowerCase().contains(lowerCaseSearchTerm)) {
                    filteredFavoriteAddresses.add(favAddress);
                }
            }
        }
        return null;
    }

    public List<FavoriteAddress> getFilteredFavoriteAddresses() {
        return filteredFavoriteAddresses;
    }
}

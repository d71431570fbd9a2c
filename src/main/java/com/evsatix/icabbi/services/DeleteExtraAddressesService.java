/*
 * Deletes a batch of favorite addresses on the IntentService worker thread. start puts the list in
 * the "addresses" extra and starts the service. onHandleIntent reads the list back and passes each
 * address to FavoriteAddressesProcessor with a null callback, so per-address results are not
 * reported back.
 */
package com.evsatix.icabbi.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.http.processors.FavoriteAddressesProcessor;
import com.evsatix.icabbi.util.Util;

import java.io.Serializable;
import java.util.List;

public class DeleteExtraAddressesService extends IntentService {

    public static void start(Context context, List<FavoriteAddress> addressesForRemoval) {
        Intent intent = new Intent(context, DeleteExtraAddressesService.class);
        // The list passed in must be Serializable at runtime, otherwise this cast throws
        // ClassCastException.
        intent.putExtra("addresses", (Serializable) addressesForRemoval);
        context.startService(intent);
    }

    public DeleteExtraAddressesService() {
        super(DeleteExtraAddressesService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        List<FavoriteAddress> addresses = (List<FavoriteAddress>) intent.getSerializableExtra("addresses");
        // A null or empty list deletes nothing.
        if (!Util.isListEmptyOrNull(addresses)) {
            for (FavoriteAddress address : addresses) {
                FavoriteAddressesProcessor.deleteFavoriteAddress(this, null, address);
            }
        }
    }
}

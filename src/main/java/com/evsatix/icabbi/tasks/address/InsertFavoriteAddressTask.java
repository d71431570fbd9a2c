/*
 * Creates a favourite address on the server through FavoriteAddressesProcessor. It then writes the
 * server's id and landmark back onto the same FavoriteAddress object the caller passed in, which
 * getFavoriteAddress returns.
 */
package com.evsatix.icabbi.tasks.address;

import android.content.Context;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.responses.InsertFavoriteResponse;
import com.evsatix.icabbi.http.processors.FavoriteAddressesProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class InsertFavoriteAddressTask extends ProcessorAsyncTask<InsertFavoriteResponse> {

    private Context context;
    private FavoriteAddress favoriteAddress;

    public InsertFavoriteAddressTask(CustomAsyncTaskAssistant ata, Context context, FavoriteAddress favoriteAddress) {
        super(ata);
        this.context = context;
        this.favoriteAddress = favoriteAddress;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FavoriteAddressesProcessor.insertFavoriteAddress(context, this, favoriteAddress);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(InsertFavoriteResponse response) {
        success = true;

        // Both values come from the response's own FavoriteAddress, so the caller's instance is
        // updated in place rather than replaced. Every other field keeps the value the caller set.
        favoriteAddress.setId(response.getFavoriteAddress().getId());
        favoriteAddress.setLandmark(response.getFavoriteAddress().getLandmark());
    }

    @Override
    public Class<InsertFavoriteResponse> getParameterClass() {
        return InsertFavoriteResponse.class;
    }

    public FavoriteAddress getFavoriteAddress() {
        return favoriteAddress;
    }
}

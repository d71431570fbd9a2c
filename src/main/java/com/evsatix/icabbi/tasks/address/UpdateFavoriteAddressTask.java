/*
 * Sends an edited FavoriteAddress to the server through FavoriteAddressesProcessor. The response
 * type is plain Response and nothing is read from it, so the only outcome this task records is the
 * success flag set in onSuccess.
 */
package com.evsatix.icabbi.tasks.address;

import android.content.Context;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.FavoriteAddressesProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class UpdateFavoriteAddressTask extends ProcessorAsyncTask<Response> {

    private Context context;
    private FavoriteAddress favoriteAddress;

    public UpdateFavoriteAddressTask(CustomAsyncTaskAssistant ata, Context context, FavoriteAddress favoriteAddress) {
        super(ata);
        this.context = context;
        this.favoriteAddress = favoriteAddress;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FavoriteAddressesProcessor.updateFavoriteAddress(context, this, favoriteAddress);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(Response response) {
        // Reaching onSuccess is the whole result. favoriteAddress is not changed here, so it keeps
        // exactly the values that were sent.
        success = true;
    }

    @Override
    public Class<Response> getParameterClass() {
        return Response.class;
    }
}

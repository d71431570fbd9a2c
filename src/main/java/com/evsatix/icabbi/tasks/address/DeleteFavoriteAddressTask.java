/*
 * Deletes one favorite address, passing itself as the ProcessorCallback so that the inherited
 * success and errorMessage fields record the outcome. getFavoriteAddress lets the assistant see
 * which address was targeted.
 */
package com.evsatix.icabbi.tasks.address;

import android.content.Context;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.FavoriteAddressesProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class DeleteFavoriteAddressTask extends ProcessorAsyncTask<Response> {

    private Context context;
    private FavoriteAddress favoriteAddress;

    public DeleteFavoriteAddressTask(CustomAsyncTaskAssistant ata, Context context, FavoriteAddress favoriteAddress) {
        super(ata);
        this.context = context;
        this.favoriteAddress = favoriteAddress;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FavoriteAddressesProcessor.deleteFavoriteAddress(context, this, favoriteAddress);
        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(Response response) {
        // success defaults to false, so it is true only after the processor reports success.
        success = true;
    }

    @Override
    public Class<Response> getParameterClass() {
        return Response.class;
    }

    public FavoriteAddress getFavoriteAddress() {
        return favoriteAddress;
    }
}

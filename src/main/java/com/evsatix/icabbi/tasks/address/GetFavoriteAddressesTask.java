/*
 * Fetches the user's favourite addresses through FavoriteAddressesProcessor and, when asked, picks
 * out one home address and one work address, queuing any surplus ones for deletion. doInBackground
 * hands this task to the processor. onSuccess stores the full list and runs the home/work scan,
 * and the getters read the fields it filled. With the two-argument constructor extractHomeWork
 * stays false, so the scan and the deletion service are skipped and only getFavoriteAddresses
 * carries a result.
 */
package com.evsatix.icabbi.tasks.address;

import android.content.Context;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.entities.responses.FavoriteAddressesResponse;
import com.evsatix.icabbi.http.processors.FavoriteAddressesProcessor;
import com.evsatix.icabbi.services.DeleteExtraAddressesService;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GetFavoriteAddressesTask extends ProcessorAsyncTask<FavoriteAddressesResponse> {

    private List<FavoriteAddress> favoriteAddresses;
    private FavoriteAddress homeAddress;
    private FavoriteAddress workAddress;
    /**
     * Collects earlier home or work entries that a later entry of the same type displaced. It is
     * not cleared anywhere here, and favoriteAddresses still holds these same entries.
     */
    private List<FavoriteAddress> addressesForRemovel = new ArrayList<FavoriteAddress>();

    private Context context;

    private boolean extractHomeWork;

    public GetFavoriteAddressesTask(CustomAsyncTaskAssistant ata, Context context) {
        super(ata);
        this.context = context;
    }

    public GetFavoriteAddressesTask(CustomAsyncTaskAssistant ata, Context context, boolean extractHomeWork) {
        super(ata);
        this.context = context;
        this.extractHomeWork = extractHomeWork;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FavoriteAddressesProcessor.getFavoriteAddresses(context, this);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(FavoriteAddressesResponse response) {
        success = true;
        favoriteAddresses = response.getFavoriteAddresses();

        // The last entry of each type wins: for [H1, W1, H2] the loop leaves homeAddress H2,
        // workAddress W1 and addressesForRemovel [H1].
        if (extractHomeWork && !Util.isListEmptyOrNull(favoriteAddresses)) {
            for (FavoriteAddress fa : favoriteAddresses) {
                if (fa.getType() == FavoriteAddressType.HOME) {
                    if (homeAddress != null) {
                        addressesForRemovel.add(homeAddress);
                    }
                    homeAddress = fa;
                }
                if (fa.getType() == FavoriteAddressType.WORK) {
                    if (workAddress != null) {
                        addressesForRemovel.add(workAddress);
                    }
                    workAddress = fa;
                }
            }
        }

        // Deletion is handed to the service only when a duplicate was found, which can happen only
        // with extractHomeWork set.
        if (!Util.isListEmptyOrNull(addressesForRemovel)) {
            DeleteExtraAddressesService.start(context, addressesForRemovel);
        }
    }

    @Override
    public Class<FavoriteAddressesResponse> getParameterClass() {
        return FavoriteAddressesResponse.class;
    }

    public List<FavoriteAddress> getFavoriteAddresses() {
        return favoriteAddresses;
    }

    public FavoriteAddress getHomeAddress() {
        return homeAddress;
    }

    public FavoriteAddress getWorkAddress() {
        return workAddress;
    }
}

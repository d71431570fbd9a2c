/*
 * Fetches the drivers nearest a latitude and longitude through BookingProcessor and keeps the list
 * for getClosestDrivers. The flow matches GetClosestDriversEtaTask, but without the ETA average
 * and with a request built from the two coordinates alone.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.ClosestDriver;
import com.evsatix.icabbi.entities.requestparams.ClosestDriversRequestParams;
import com.evsatix.icabbi.entities.responses.ClosestDriversResponse;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;
import com.evsatix.icabbi.util.Util;

import java.util.List;

public class GetClosestDriversTask extends ProcessorAsyncTask<ClosestDriversResponse> {

    private Context context;
    private double latitude;
    private double longitude;

    private List<ClosestDriver> closestDrivers;

    public GetClosestDriversTask(CustomAsyncTaskAssistant ata, Context context, double latitude, double longitude) {
        super(ata);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BookingProcessor.getClosestDrivers(context, this, new ClosestDriversRequestParams(latitude, longitude));

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(ClosestDriversResponse response) {
        // A null response or an empty driver list counts as no result: success is not set and
        // closestDrivers stays null. Callers therefore see the same outcome for no drivers nearby
        // as for a reply without data.
        if (response != null && !Util.isListEmptyOrNull(response.getClosestDrivers())) {
            success = true;

            closestDrivers = response.getClosestDrivers();
        }
    }

    @Override
    public Class<ClosestDriversResponse> getParameterClass() {
        return ClosestDriversResponse.class;
    }

    public List<ClosestDriver> getClosestDrivers() {
        return closestDrivers;
    }
}

/*
 * Fetches the drivers nearest a point through BookingProcessor and derives one ETA as the integer
 * mean of their individual ETAs. Both results are set only when the response holds at least one
 * driver. Otherwise success is left untouched, and getClosestDrivers and getEta return null.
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

public class GetClosestDriversEtaTask extends ProcessorAsyncTask<ClosestDriversResponse> {

    private Context context;
    private double latitude;
    private double longitude;

    private List<ClosestDriver> closestDrivers;
    /**
     * An Integer so it can stay null when no drivers came back.
     */
    private Integer eta;

    public GetClosestDriversEtaTask(CustomAsyncTaskAssistant ata, Context context, double latitude, double longitude) {
        super(ata);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Unlike GetClosestDriversTask, this request passes 2 as a third value alongside the
        // coordinates.
        BookingProcessor.getClosestDrivers(context, this, new ClosestDriversRequestParams(latitude, longitude, 2));

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(ClosestDriversResponse response) {
        if (response != null && !Util.isListEmptyOrNull(response.getClosestDrivers())) {
            success = true;

            closestDrivers = response.getClosestDrivers();

            // Integer division truncates: ETAs 3 and 6 sum to 9 and average to 4, not 4.5. The
            // empty-list check above keeps size() from being zero here.
            int totalEta = 0;
            for (ClosestDriver driver : closestDrivers) {
                totalEta += driver.getEta();
            }
            eta = totalEta / closestDrivers.size();
        }
    }

    @Override
    public Class<ClosestDriversResponse> getParameterClass() {
        return ClosestDriversResponse.class;
    }

    public List<ClosestDriver> getClosestDrivers() {
        return closestDrivers;
    }

    public Integer getEta() {
        return eta;
    }
}

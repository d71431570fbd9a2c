/*
 * Sets up crash reporting when the process starts, then reads the default map center from two
 * string resources into Constants.CENTER_LOCATION, and finally calls
 * AddressSearchStringTask.calculateBiasing with this context.
 */
package com.evsatix.icabbi;

import android.app.Application;

import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.tasks.address.AddressSearchStringTask;
import com.evsatix.icabbi.util.LogUtil;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import io.fabric.sdk.android.Fabric;

public class ICabbiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // If either resource fails to parse as a double, the error is logged and
        // Constants.CENTER_LOCATION keeps whatever value it had before.
        try {
            double latitude = Double.valueOf(getString(R.string.default_center_location_latitude));
            double longitude = Double.valueOf(getString(R.string.default_center_location_longitude));
            Constants.CENTER_LOCATION = new LatLng(latitude, longitude);
        } catch (Exception e) {
            LogUtil.e(getClass(), e.getMessage());
        }
        AddressSearchStringTask.calculateBiasing(this);
    }
}

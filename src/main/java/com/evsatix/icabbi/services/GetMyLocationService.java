package com.evsatix.icabbi.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.evsatix.icabbi.helper.Constants;

import java.util.List;

/**
 * Finds the device's location once and always answers with a local "my_location_found"
 * broadcast whose "my_location" extra is the Location, or null when there is none. The newest
 * last known fix of the enabled providers is used; without one, the first fresh fix from any of
 * them within TIMEOUT_MS. Requests made while one is pending share its answer.
 */
public class GetMyLocationService extends Service implements LocationListener {

    /**
     * Ten seconds. After that the answer is null, even though updates were requested.
     */
    private static final long TIMEOUT_MS = 10000;

    private LocationManager locationManager;
    /**
     * Created on the main thread with the service, so the timeout runs on the same thread as
     * onStartCommand and the listener callbacks; waiting needs no locking.
     */
    private final Handler handler = new Handler();
    private boolean waiting;
    private int lastStartId;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public static void getLocation(Context context) {
        context.startService(new Intent(context, GetMyLocationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded on every start, even one that only joins a pending request, so stopSelf in
        // finish covers the newest start id.
        lastStartId = startId;
        // A start that arrives while waiting only joins; its caller gets the same single
        // broadcast.
        if (!waiting) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                List<String> providers = locationManager.getProviders(true);
                Location best = null;
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // Newest by fix time across providers, e.g. a GPS fix from 5 minutes ago beats
                    // a network fix from 10 minutes ago.
                    if (location != null && (best == null || location.getTime() > best.getTime()))
                        best = location;
                }
                // With no enabled provider no fix can come, so the answer is null at once instead
                // of after the timeout.
                if (best != null || providers.isEmpty()) {
                    finish(best);
                } else {
                    waiting = true;
                    for (String provider : providers)
                        locationManager.requestLocationUpdates(provider, 0, 0, this);
                    handler.postDelayed(timeout, TIMEOUT_MS);
                }
            } catch (SecurityException e) {
                // No location permission.
                finish(null);
            }
        }
        // The system does not restart the service after killing it, and the request is not
        // repeated.
        return START_NOT_STICKY;
    }

    private void finish(Location location) {
        waiting = false;
        // Clearing the timeout and the updates here keeps a late fix or the timeout from sending a
        // second answer.
        handler.removeCallbacks(timeout);
        // locationManager is set here, since finish is only reached after onStartCommand assigns
        // it.
        locationManager.removeUpdates(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(Constants.LocalBroadcast.MY_LOCATION_FOUND).putExtra(Constants.Bundles.MY_LOCATION, location));
        // Stops only when no newer start request is pending.
        stopSelf(lastStartId);
    }

    @Override
    public void onLocationChanged(Location location) {
        finish(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

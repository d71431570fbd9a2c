/*
 * Shows the drivers closest to a location as map markers and keeps them fresh by polling.
 * updateDrivers stores the location and starts a GetClosestDriversTask. onPostExecute moves, adds
 * or removes markers, then posts getDriversRunnable to the handler, which starts the next task for
 * the same location and so closes the loop. stopAllProcess breaks the loop by setting
 * stopRefreshing, stopping the current task and removing any pending run. Markers stay on the map
 * until clearMarkers or the next update removes them.
 */
package com.evsatix.icabbi.fragments.newbooking;

import android.os.Handler;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.animations.MarkerAnimation;
import com.evsatix.icabbi.entities.ClosestDriver;
import com.evsatix.icabbi.fragments.MapFragment;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.GetClosestDriversTask;
import com.evsatix.icabbi.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NBClosestDriversController extends CustomAsyncTaskAssistant<GetClosestDriversTask> {

    /**
     * Delay in milliseconds between the end of one fetch and the start of the next, so a refresh
     * happens about every 5 seconds plus the request time.
     */
    private static final int REFRESH_MILLIS = 5000;

    private MapFragment mapFragment;

    private GetClosestDriversTask gcdTask;
    /**
     * One marker per driver, keyed by driver id.
     */
    private Map<Long, Marker> markerMap;
    /**
     * Keyed by the marker's own id string, so each marker reuses one animation across updates.
     */
    private Map<String, MarkerAnimation> animationMap;
    /**
     * new Handler() binds to the looper of the constructing thread, so the refresh runnable runs
     * on that thread.
     */
    private Handler handler;

    private boolean stopRefreshing;
    private double latitude;
    private double longitude;
    private Runnable getDriversRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again when the runnable fires, because stopAllProcess may have been called
            // after the run was posted.
            if (!stopRefreshing) {
                gcdTask = AsyncTaskUtil.stopAndStartAsyncTask(
                        gcdTask,
                        new GetClosestDriversTask(
                                NBClosestDriversController.this,
                                mapFragment.getActivity(),
                                latitude,
                                longitude)
                );
            }
        }
    };

    public NBClosestDriversController(MapFragment mapFragment) {
        this.stopRefreshing = false;
        handler = new Handler();
        this.mapFragment = mapFragment;
        this.markerMap = new HashMap<>();
        this.animationMap = new HashMap<>();
    }

    public void updateDrivers(double lat, double lon) {
        latitude = lat;
        longitude = lon;
        // Stops the old task and any pending refresh for the previous location. The flag is reset
        // afterwards because stopAllProcess sets it.
        stopAllProcess();
        stopRefreshing = false;
        gcdTask = AsyncTaskUtil.stopAndStartAsyncTask(
                gcdTask,
                new GetClosestDriversTask(
                        this,
                        mapFragment.getActivity(),
                        lat,
                        lon)
        );
    }

    /**
     * Removes every marker from the map and empties markerMap; animationMap entries are left as
     * they are.
     */
    public void clearMarkers() {
        if (!Util.isMapEmptyOrNull(markerMap)) {
            for (Marker marker : markerMap.values()) {
                marker.remove();
            }
            markerMap.clear();
        }
    }

    /**
     * Compares the new driver list with the current markers. A known driver's marker is animated
     * to its new bearing and position, a new driver gets a marker, and markers for drivers no
     * longer listed are removed with their animations. A null or empty list clears all markers.
     */
    public void updateMarkers(List<ClosestDriver> drivers) {
        if (Util.isListEmptyOrNull(drivers)) {
            clearMarkers();
        } else {
            List<Long> driverIds = new ArrayList<>();
            for (ClosestDriver driver : drivers) {
                driverIds.add(driver.getDriverId());
                Marker marker = markerMap.get(driver.getDriverId());
                if (marker != null) {
                    MarkerAnimation animation = animationMap.get(marker.getId());
                    // The first move of a marker creates its animation; later moves reuse it
                    // through prepare.
                    if (animation == null) {
                        animation = new MarkerAnimation(marker,
                                (float) driver.getBearing(),
                                driver.getLat(),
                                driver.getLng());
                        animationMap.put(marker.getId(), animation);
                    } else {
                        animation.prepare((float) driver.getBearing(), driver.getLat(), driver.getLng());
                    }
                    animation.startAnimation();
                } else {
                    marker = mapFragment.addMarker(new LatLng(driver.getLat(), driver.getLng()), getPinResource(driver));
                    // If addMarker returns null, the driver gets no entry and is added again on
                    // the next update.
                    if (marker != null) {
                        // A centre anchor makes the pin rotate to the bearing around its middle.
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setRotation((float) driver.getBearing());
                        markerMap.put(driver.getDriverId(), marker);
                    }
                }
            }

            // removing vehicles that are not available now

            List<Long> markersForRemove = null;
            if (!Util.isMapEmptyOrNull(markerMap)) {
                for (Long id : markerMap.keySet()) {
                    if (!driverIds.contains(id)) {
                        // Created only once there is something to remove.
                        if (markersForRemove == null) {
                            markersForRemove = new ArrayList<>();
                        }
                        Marker marker = markerMap.get(id);
                        animationMap.remove(marker.getId());
                        marker.remove();
                        markersForRemove.add(id);
                    }
                }
                if (!Util.isListEmptyOrNull(markersForRemove)) {
                    // Entries are removed after the loop, because removing from markerMap while
                    // iterating its keySet would throw ConcurrentModificationException.
                    for (Long id : markersForRemove) {
                        markerMap.remove(id);
                    }
                }
            }
        }
    }

    private int getPinResource(ClosestDriver driver) {
        int result;
        // "LIMO" gets the limo pin; any other type gets the taxi pin.
        switch (driver.getTypeRaw()) {
            case "LIMO":
                result = R.drawable.pin_limo;
                break;
            default:
                result = R.drawable.pin_taxi;
                break;
        }
        return result;
    }

    public void stopAllProcess() {
        stopRefreshing = true;
        AsyncTaskUtil.stopAsyncTask(gcdTask);
        handler.removeCallbacks(getDriversRunnable);
    }

    @Override
    public void onPostExecute(GetClosestDriversTask asyncTask) {
        if (asyncTask.isSuccess()) {
            updateMarkers(asyncTask.getClosestDrivers());
        }
        // The next fetch is scheduled only after a result arrives, so fetches never overlap; a
        // failed fetch is still followed by another.
        if (!stopRefreshing) {
            handler.postDelayed(getDriversRunnable, REFRESH_MILLIS);
        }
    }
}

/*
 * Turns a free-text term into up to five CustomAddress results, biased toward a box around
 * Constants.CENTER_LOCATION. With a connected GoogleApiClient it builds one address per Places
 * autocomplete prediction, then fetches the places by ID and fills the addresses in
 * parsePlacesBuffer. When Places is unavailable or returns nothing, searchViaGeocoder tries the
 * bounded platform Geocoder and then the web geocode search. The box is kept in static fields
 * shared by all instances and set only by calculateBiasing, so that method must run before
 * searches are biased.
 */
package com.evsatix.icabbi.tasks.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.util.AddressUtil;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AddressSearchStringTask extends CustomAsyncTask {

    protected Context context;
    protected String searchTerm;
    protected List<CustomAddress> googleAddresses;
    private Geocoder geocoder;
    /**
     * Until calculateBiasing runs, this is null and the four corner values are 0.0.
     */
    private static LatLngBounds latLngBounds;
    private static double LOWER_LEFT_LATITUDE;
    private static double LOWER_LEFT_LONGITUDE;
    private static double UPPER_RIGHT_LATITUDE;
    private static double UPPER_RIGHT_LONGITUDE;
    protected static final int ITEMS_LIMIT = 5;

    /**
     * Converts a radius in kilometers to degrees, treating one degree of latitude as 111.03 km and
     * one degree of longitude as 85.39 km.
     */
    public static void calculateBiasing(Context context) {
        double centerLatitude = Constants.CENTER_LOCATION.latitude;
        double centerLongitude = Constants.CENTER_LOCATION.longitude;
        double radius = 5d;

        try {
            // If the resource string is not a number, the 5 km default is kept.
            radius = Double.valueOf(context.getString(R.string.default_search_address_radius_in_km));
        } catch (Exception e) {
            LogUtil.e(AddressSearchStringTask.class, e.getMessage());
        }

        // Example: a radius of 5 gives dY ≈ 0.04503 and dX ≈ 0.05855, so the box spans about
        // 0.0901 degrees of latitude and 0.1171 of longitude.
        double dY = radius / 111.03d;
        double dX = radius / 85.39d;
        LOWER_LEFT_LATITUDE = centerLatitude - dY;
        LOWER_LEFT_LONGITUDE = centerLongitude - dX;
        UPPER_RIGHT_LATITUDE = centerLatitude + dY;
        UPPER_RIGHT_LONGITUDE = centerLongitude + dX;

        latLngBounds = new LatLngBounds(new LatLng(LOWER_LEFT_LATITUDE, LOWER_LEFT_LONGITUDE), new LatLng(UPPER_RIGHT_LATITUDE, UPPER_RIGHT_LONGITUDE));
    }

    private GoogleApiClient mGoogleApiClient;

    public AddressSearchStringTask(CustomAsyncTaskAssistant ata, Context context, String searchTerm, GoogleApiClient mGoogleApiClient) {
        super(ata);
        this.context = context;
        this.searchTerm = searchTerm;
        this.mGoogleApiClient = mGoogleApiClient;
        geocoder = new Geocoder(context, Locale.US);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected Void doInBackground(Void... params) {
        // An empty term skips every lookup, and googleAddresses stays null.
        if (!StringUtil.isEmpty(searchTerm)) {
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                PendingResult<AutocompletePredictionBuffer> result = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, searchTerm, latLngBounds, null);
                // Each Places request waits at most 250 ms for its result.
                AutocompletePredictionBuffer autocompletePredictions = result.await(250, TimeUnit.MILLISECONDS);

                if (autocompletePredictions.getStatus().isSuccess() && autocompletePredictions.getCount() > 0) {
                    // Only the first ITEMS_LIMIT predictions are used: 8 predictions give an array
                    // of 5 IDs.
                    String[] placesIDs = new String[Math.min(autocompletePredictions.getCount(), ITEMS_LIMIT)];
                    googleAddresses = new ArrayList<>();
                    for (int i = 0; i < placesIDs.length; i++) {
                        AutocompletePrediction acPrediction = autocompletePredictions.get(i);
                        placesIDs[i] = acPrediction.getPlaceId();
                        // Each address starts with only the prediction texts and place ID;
                        // parsePlacesBuffer fills in the rest by matching this ID.
                        googleAddresses.add(new CustomAddress(acPrediction.getFullText(null).toString(), acPrediction.getPlaceId(), acPrediction.getPrimaryText(null).toString(), acPrediction.getSecondaryText(null).toString()));
                    }

                    PendingResult<PlaceBuffer> placeBufferPendingResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placesIDs);
                    PlaceBuffer placeBuffer = placeBufferPendingResult.await(250, TimeUnit.MILLISECONDS);
                    if (placeBuffer.getStatus().isSuccess() && placeBuffer.getCount() > 0) {
                        parsePlacesBuffer(placeBuffer);
                    } else {
                        // Released here because parsePlacesBuffer, which releases the buffer on
                        // the success path, is skipped; the geocoder fallback then replaces the
                        // prediction-based list.
                        placeBuffer.release();
                        searchViaGeocoder();
                    }
                } else {
                    searchViaGeocoder();
                }
                // Released on both the success and fallback paths, after the prediction data has
                // been copied into googleAddresses.
                autocompletePredictions.release();
            } else {
                searchViaGeocoder();
            }
        }
        return null;
    }

    /**
     * Fills googleAddresses from the platform Geocoder limited to the bias box. If that throws or
     * finds nothing, it uses the web geocode search in AddressWebSearchStringTask.
     */
    private void searchViaGeocoder(){
        try {
            googleAddresses = AddressUtil.convertAddressesToCustomAddresses(
                    geocoder.getFromLocationName(searchTerm, ITEMS_LIMIT, LOWER_LEFT_LATITUDE, LOWER_LEFT_LONGITUDE, UPPER_RIGHT_LATITUDE, UPPER_RIGHT_LONGITUDE)
            );
        } catch (Exception e) {
            LogUtil.e(getClass(), e.getMessage(), e);
        }
        if (Util.isListEmptyOrNull(googleAddresses)) {
            googleAddresses = AddressWebSearchStringTask.getAddressesFromWs(searchTerm);
        }
    }

    public List<CustomAddress> getGoogleAddresses() {
        return googleAddresses;
    }

    public void parsePlacesBuffer(PlaceBuffer places) {
        for (int i = 0; i < places.getCount(); i++) {
            Place place = places.get(i);

            // Finds the address built from the same prediction by matching place IDs, and stops at
            // the first match.
            for (CustomAddress customAddress : googleAddresses) {
                if (place.getId().equals(customAddress.getGooglePlaceId())) {

                    // When the Place alone cannot populate the address, its coordinates are
                    // reverse-geocoded and the first platform result is used. An I/O failure
                    // leaves the address as it was built from the prediction.
                    if (!AddressUtil.populateCustomAddressWithAddressData(customAddress, place)) {
                        try {
                            List<Address> addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                            if (!Util.isListEmptyOrNull(addresses)) {
                                AddressUtil.populateCustomAddressWithAddressData(customAddress, addresses.get(0));
                            }
                        } catch (IOException e) {
                            LogUtil.e(getClass(), e.getMessage(), e);
                        }
                    }

                    break;
                }
            }
        }

        places.release();
    }
}

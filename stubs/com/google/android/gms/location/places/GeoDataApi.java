// Stand-in for Google Play Services' GeoDataApi (not served here), handing on to the platform
// Geocoder of the client's Context. Each prediction is a Geocoder result; its place id (the
// result's coordinates) finds the same result again in getPlaceById. Calls fail when the client
// is not connected or the Geocoder throws.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GeoDataApi {

    private static final int MAX_RESULTS = 5;
    private static final Map<String, Address> FOUND = new ConcurrentHashMap<>();

    GeoDataApi() {
    }

    /**
     * The filter argument is ignored here, unlike Play Services, which applies it; the lookup runs
     * at once on the calling thread.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        boolean success = client.isConnected();
        if (success) {
            try {
                Geocoder geocoder = new Geocoder(client.getContext());
                List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                        : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude, bounds.southwest.longitude,
                        bounds.northeast.latitude, bounds.northeast.longitude);
                for (Address address : addresses) {
                    // Place ids are the coordinates to seven decimals, not Google place ids, so
                    // two results at one point share an id and the later one replaces the first.
                    String id = String.format(Locale.US, "%.7f,%.7f", address.getLatitude(), address.getLongitude());
                    FOUND.put(id, address);
                    predictions.add(new AutocompletePrediction(id, text(address)));
                }
            } catch (Exception e) {
                success = false;
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(success), predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places = new ArrayList<>();
        if (client.isConnected()) {
            for (String id : placeIds) {
                // Only ids returned by earlier predictions in this process resolve; any other id
                // is skipped without an error.
                Address address = FOUND.get(id);
                if (address != null) {
                    places.add(new Place(id, new LatLng(address.getLatitude(), address.getLongitude()), text(address)));
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(new Status(client.isConnected()), places));
    }

    private static String text(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }
        return text.toString();
    }
}

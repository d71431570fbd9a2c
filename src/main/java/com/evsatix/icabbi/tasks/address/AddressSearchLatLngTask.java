/*
 * Reverse-geocodes one LatLng into CustomAddress results. doInBackground asks the platform
 * Geocoder first and falls back to a web geocode request when that yields nothing. It then drops
 * every result more than 100 meters from the requested point, and getAddressList and
 * getFirstAddress read what is left.
 */
package com.evsatix.icabbi.tasks.address;

import android.content.Context;
import android.location.Geocoder;

import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.http.HttpHelper;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.util.AddressUtil;
import com.evsatix.icabbi.util.DistanceUtil;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.Util;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AddressSearchLatLngTask extends CustomAsyncTask {

    private Context context;
    private LatLng latLng;
    private List<CustomAddress> addressList;

    /**
     * Result count requested from the Geocoder; the web fallback does not use it.
     */
    private final static int ITEMS_TO_LOAD = 1;
    private static final double MAX_ACCEPTABLE_DIFFERENCE_METERS = 100d;


    public AddressSearchLatLngTask(CustomAsyncTaskAssistant ata, Context context, LatLng latLng) {
        super(ata);
        this.context = context;
        this.latLng = latLng;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (latLng != null) {
            double lat = latLng.latitude;
            double lng = latLng.longitude;

            // Reset so that a Geocoder exception is handled like an empty result and triggers the
            // web fallback.
            addressList = null;
            try {
                Geocoder geocoder = new Geocoder(context, Locale.US);
                addressList = AddressUtil.convertAddressesToCustomAddresses(geocoder.getFromLocation(lat, lng, ITEMS_TO_LOAD));
            } catch (Exception e) {
                LogUtil.e(getClass(), e.getMessage(), e);
            }
            if (Util.isListEmptyOrNull(addressList)) {
                addressList = getAddressForLocationFromWs(lat, lng);
            }

            // Do a compare to make sure that the address found is realistic.
            if(!Util.isListEmptyOrNull(addressList)) {
                for (int i = 0; i < addressList.size(); i++) {
                    CustomAddress address = addressList.get(i);
                    double distanceInMeters = DistanceUtil.calculateDistance(lat, lng, address.getLatitude(), address.getLongitude(), DistanceUtil.DistanceUnit.METER);
                    if (distanceInMeters > MAX_ACCEPTABLE_DIFFERENCE_METERS) {
                        // Stepping i back after a removal keeps the next entry from being skipped.
                        // With distances [40, 250, 80], index 1 is removed, i goes back to 0 and
                        // then to 1, which now holds the 80 m entry.
                        addressList.remove(i);
                        i--;
                    }
                }
            }
        }
        return null;
    }

    private List<CustomAddress> getAddressForLocationFromWs(double lat, double lng) {
        // Stays null if the request or the JSON parsing fails, which leaves the caller with no
        // result.
        List<CustomAddress> customAddresses = null;

        try {
            String latLong = lat + "," + lng;
            // Example: lat 1.5 and lng -2.25 append "?latlng=1.5,-2.25&sensor=true" to the GEOCODE
            // URL.
            String url = String.format(HttpHelper.Url.GEOCODE + "?latlng=%1$s&sensor=true", latLong);
            HttpResponse response = HttpProcessor.initialize(url).get();
            JSONObject json = new JSONObject(response.getBody());

            customAddresses = AddressUtil.getCustomAddressesFromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customAddresses;
    }

    public List<CustomAddress> getAddressList() {
        return addressList;
    }

    public CustomAddress getFirstAddress() {
        // Null when nothing was found, including when the distance check removed every result.
        return (!Util.isListEmptyOrNull(addressList)) ? addressList.get(0) : null;
    }
}

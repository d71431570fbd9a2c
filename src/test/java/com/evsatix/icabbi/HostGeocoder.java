/*
 * A Robolectric shadow of Geocoder that answers reverse lookups and name lookups from the static
 * ADDRESSES list. It hands the results to the listener before the call returns, and an empty list
 * when nothing matches. AppHost.setUp clears the list and refills it for each test.
 */
package com.evsatix.icabbi;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder for runs under Robolectric (whose own one can't be given data for names, and
 * waits out a timeout on them): answers from the addresses the run puts in ADDRESSES.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /**
     * Shared by every Geocoder instance and every test in the JVM, so each run must reset it. Its
     * order decides which entries are kept when maxResults is small.
     */
    public static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        // Reports the geocoder as available, so any caller that checks isPresent goes on to
        // geocode.
        return true;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            // Matches within 0.01 degrees on both axes, about 1.1 km of latitude. For example,
            // 40.765,-73.99 is 0.0068 and 0.0047 degrees from the setUp address, so it finds it.
            if (Math.abs(address.getLatitude() - latitude) < 0.01 && Math.abs(address.getLongitude() - longitude) < 0.01 && found.size() < maxResults) {
                found.add(address);
            }
        }
        listener.onGeocode(found);
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                       double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            // Case-insensitive substring test on the first address line, and the bounding box is
            // ignored. For example, "broadway" finds "1540 Broadway, New York…" whatever bounds
            // are passed.
            if (address.getAddressLine(0).toLowerCase(Locale.US).contains(locationName.toLowerCase(Locale.US)) && found.size() < maxResults) {
                found.add(address);
            }
        }
        listener.onGeocode(found);
    }
}

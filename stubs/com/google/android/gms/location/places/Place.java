// Stand-in for Google Play Services' Place (not served here): a place found by the platform
// Geocoder, its address the Address lines joined by ", ".
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    private final String id;
    private final LatLng latLng;
    private final CharSequence address;

    Place(String id, LatLng latLng, CharSequence address) {
        this.id = id;
        this.latLng = latLng;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public CharSequence getAddress() {
        return address;
    }
}

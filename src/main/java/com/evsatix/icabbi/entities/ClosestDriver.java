package com.evsatix.icabbi.entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A driver's position near the pickup, or the assigned driver's position in a booking. "type" is
 * expected to be non-null.
 */
public class ClosestDriver implements Serializable {

    @SerializedName("driverId") private long driverId;
    @SerializedName("lat") private double lat;
    @SerializedName("lng") private double lng;
    @SerializedName("bearing") private double bearing;
    /**
     * Minutes to the pickup.
     */
    @SerializedName("eta") private int eta;
    @SerializedName("vehicleRef") private String vehicleRef;
    /**
     * Kept as the server's string.
     */
    @SerializedName("type") private String typeRaw;

    public long getDriverId() {
        return driverId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Built on each call, since LatLng is not Serializable.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public double getBearing() {
        return bearing;
    }

    public int getEta() {
        return eta;
    }

    public String getVehicleRef() {
        return vehicleRef;
    }

    public String getTypeRaw() {
        return typeRaw;
    }
}

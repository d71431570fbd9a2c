/*
 * Carries a coordinate, and optionally a vehicle count, as the body of a closest-drivers request.
 */
package com.evsatix.icabbi.entities.requestparams;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClosestDriversRequestParams implements Serializable {

    @SerializedName(value = "lat")
    private double lat;
    /**
     * Sent under the JSON key "long", not under the Java field name.
     */
    @SerializedName(value = "long")
    private double lng;
    /**
     * With no SerializedName, Gson uses the field name as the key; while it is null, as after the
     * two-argument constructor, Gson's default settings leave it out.
     */
    private Integer numberOfVehicles;

    public ClosestDriversRequestParams(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public ClosestDriversRequestParams(double lat, double lng, Integer numberOfVehicles) {
        this.lat = lat;
        this.lng = lng;
        this.numberOfVehicles = numberOfVehicles;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Integer getNumberOfVehicles() {
        return numberOfVehicles;
    }

    public void setNumberOfVehicles(Integer numberOfVehicles) {
        this.numberOfVehicles = numberOfVehicles;
    }
}

/*
 * Gives Gson a target for a response whose "result" member is a list of ClosestDriver entries,
 * returned as the list Gson built.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.ClosestDriver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClosestDriversResponse extends Response {

    @SerializedName("result")
    private List<ClosestDriver> closestDrivers;

    public List<ClosestDriver> getClosestDrivers() {
        return closestDrivers;
    }
}

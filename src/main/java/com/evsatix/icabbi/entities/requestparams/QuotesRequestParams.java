/*
 * Carries the pickup and dropoff addresses plus timing as the body of a quotes request. Addresses
 * are stored as the clone their class returns, with the formatted address assembled on that stored
 * object. The pickup time can be given as a Date, which is formatted here, or as a ready string.
 */
package com.evsatix.icabbi.entities.requestparams;

import com.evsatix.icabbi.entities.CustomAddress;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuotesRequestParams implements Serializable {

    /**
     * Has no zone or offset, so the formatted time is in the default time zone of the device; a
     * quarter past two in the afternoon ends in "T14:15:00".
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    @SerializedName("pickup")
    private CustomAddress pickup;
    @SerializedName("dropoff")
    private CustomAddress dropOff;
    @SerializedName("rideNow")
    private boolean rideNow;
    @SerializedName("pickupDatetime")
    private String pickupDateTime;

    /**
     * A null date is ignored and keeps any earlier value, unlike the String overload, which stores
     * null as it is.
     */
    public void setPickupDateTime(Date pickupDateTime){
        if(pickupDateTime != null)
            this.pickupDateTime = new SimpleDateFormat(DATE_FORMAT).format(pickupDateTime);
    }

    public CustomAddress getPickup() {
        return pickup;
    }

    /**
     * Assembles the formatted address on the object returned by getCustomAddressClone, not on the
     * argument; a null argument throws NullPointerException.
     */
    public void setPickup(CustomAddress pickup) {
        this.pickup = pickup.getCustomAddressClone();
        this.pickup.assembleFormattedAddress();
    }

    public CustomAddress getDropOff() {
        return dropOff;
    }

    public void setDropOff(CustomAddress dropOff) {
        this.dropOff = dropOff.getCustomAddressClone();
        this.dropOff.assembleFormattedAddress();
    }

    public boolean isRideNow() {
        return rideNow;
    }

    public void setRideNow(boolean rideNow) {
        this.rideNow = rideNow;
    }

    public String getPickupDateTime() {
        return pickupDateTime;
    }

    public void setPickupDateTime(String pickupDateTime) {
        this.pickupDateTime = pickupDateTime;
    }
}

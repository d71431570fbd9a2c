/*
 * Builds a saved address from an existing CustomAddress by copying its location fields and tagging
 * it as home, work or other, optionally with a user-chosen name. The type is stored twice: as text
 * under the JSON key addressType, and as an enum resolved lazily from that text.
 */
package com.evsatix.icabbi.entities;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FavoriteAddress extends CustomAddress{

    @SerializedName("addressType") private String typeRaw;
    @SerializedName("name") private String name;
    /**
     * Has no JSON key, so after deserialization it stays null until getType fills it.
     */
    private FavoriteAddressType faType;

    /**
     * The type must not be null, since its rawValue is read here; the name stays null with this
     * constructor.
     */
    public FavoriteAddress(@NonNull CustomAddress address, FavoriteAddressType type){
        super();
        id = address.getId();
        landmark = address.getLandmark();
        streetNumber = address.getStreetNumber();
        street = address.getStreet();
        postalCode = address.getPostalCode();
        city = address.getCity();
        state = address.getState();
        country = address.getCountry();
        latitude = address.getLatitude();
        longitude = address.getLongitude();
        googlePlaceId = address.getGooglePlaceId();
        typeRaw = type.rawValue;
        faType = type;
    }

    /**
     * Performs the same copy as the two-argument constructor and adds a display name.
     */
    public FavoriteAddress(@NonNull CustomAddress address, FavoriteAddressType type, String name){
        super();
        id = address.getId();
        landmark = address.getLandmark();
        streetNumber = address.getStreetNumber();
        street = address.getStreet();
        postalCode = address.getPostalCode();
        city = address.getCity();
        state = address.getState();
        country = address.getCountry();
        latitude = address.getLatitude();
        longitude = address.getLongitude();
        googlePlaceId = address.getGooglePlaceId();
        typeRaw = type.rawValue;
        faType = type;
        this.name = name;
    }

    /**
     * Addresses read from JSON arrive with only typeRaw set. Missing or unrecognized text resolves
     * to OTHER, so this never returns null.
     */
    public FavoriteAddressType getType(){
        if(faType == null){
            faType = FavoriteAddressType.getType(typeRaw);
        }

        return faType;
    }

    public String getTypeRaw() {
        return typeRaw;
    }

    public void setTypeRaw(String typeRaw) {
        this.typeRaw = typeRaw;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name = name;
    }
}

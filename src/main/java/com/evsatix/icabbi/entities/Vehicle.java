/*
 * Describes a vehicle type read from JSON, with a display name and an optional list of
 * sub-vehicles that is set from outside.
 */
package com.evsatix.icabbi.entities;

import android.content.Context;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.helper.TranslationsHelper;
import com.evsatix.icabbi.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Vehicle implements Serializable {

    private static final String ANY_VEHICLE_NAME = "Any Vehicle";

    @SerializedName("id")
    protected int id;
    @SerializedName("name")
    protected String name;
    @SerializedName("type")
    protected String typeRaw;

    /**
     * Being transient, this list is skipped by Java serialization and by Gson's default settings,
     * so it is empty (null) after either round trip.
     */
    private transient List<Vehicle> subVehicles;

    /**
     * Matches on id and raw type together, so the same id under two types counts as two vehicles.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Vehicle)
            return id == ((Vehicle) o).getId() && StringUtil.compare(typeRaw, ((Vehicle) o).getTypeRaw());
        else
            return super.equals(o);
    }

    /**
     * Uses only the id. Vehicles that are equal always share an id, so this stays consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the exact name "Any Vehicle", in any letter case, maps to the localized resource; all
     * other names go through TranslationsHelper.
     */
    public String getName(Context context){
        return ANY_VEHICLE_NAME.equalsIgnoreCase(name) ? context.getString(R.string.any_vehicle) : TranslationsHelper.translateVehicleName(context, name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeRaw() {
        return typeRaw;
    }

    public void setTypeRaw(String typeRaw) {
        this.typeRaw = typeRaw;
    }
    public List<Vehicle> getSubVehicles() {
        return subVehicles;
    }

    public void setSubVehicles(List<Vehicle> subVehicles) {
        this.subVehicles = subVehicles;
    }
}

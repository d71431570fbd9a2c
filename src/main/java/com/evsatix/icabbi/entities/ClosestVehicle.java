package com.evsatix.icabbi.entities;

import android.content.Context;

import com.evsatix.icabbi.R;

public class ClosestVehicle extends Vehicle {

    /**
     * The id -200 marks the closest-vehicle entry in the picker.
     */
    public ClosestVehicle(Context context){
        super();
        // Reserved id for the "closest vehicle" option
        id = -200;
        name = context.getString(R.string.closest);
        typeRaw = "CLOSEST";
    }
}

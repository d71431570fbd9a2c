/*
 * Groups vehicles into sets keyed by their type string, built on a HashMap so sets can be filled
 * one vehicle at a time.
 */
package com.evsatix.icabbi.entities;

import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class VehicleGroups extends HashMap<String, HashSet<Vehicle>> implements Serializable {

    public VehicleGroups() {
    }

    public VehicleGroups(int capacity) {
        super(capacity);
    }

    public VehicleGroups(int capacity, float loadFactor) {
        super(capacity, loadFactor);
    }

    public VehicleGroups(Map<? extends String, ? extends HashSet<Vehicle>> m) {
        super(m);
    }

    /**
     * Copies each entry over by reference, so the new map and the source share the same sets; a
     * map that Util.isMapEmptyOrNull reports as empty leaves this one empty.
     */
    public VehicleGroups(HashMap<String, HashSet<Vehicle>> vehicleGroupsHashMap ){
        if(!Util.isMapEmptyOrNull(vehicleGroupsHashMap)){
            for(String key : vehicleGroupsHashMap.keySet()){
                this.put(key, vehicleGroupsHashMap.get(key));
            }
        }
    }

    /**
     * Skips an empty type or a null vehicle, and creates the set for a type the first time it is
     * used. A duplicate vehicle, same id and type, is not added twice.
     */
    public void put(String vehicleType, Vehicle vehicle){
        if(!StringUtil.isEmpty(vehicleType) && vehicle != null){
            HashSet<Vehicle> vhs =  get(vehicleType);
            if(vhs == null) {
                vhs = new HashSet<>();
                this.put(vehicleType, vhs);
            }
            vhs.add(vehicle);
        }
    }

    /**
     * Keys on the vehicle's own type without checking it, so a vehicle with a null type is grouped
     * under the HashMap's null key.
     */
    public void put(Vehicle vehicle){
        if(vehicle != null){
            HashSet<Vehicle> vhs =  get(vehicle.getTypeRaw());
            if(vhs == null) {
                vhs = new HashSet<>();
                this.put(vehicle.getTypeRaw(), vhs);
            }
            vhs.add(vehicle);
        }
    }


}

/*
 * Names the three kinds of saved address by their JSON text.
 */
package com.evsatix.icabbi.entities;

public enum FavoriteAddressType {

    HOME("HOME"),
    WORK("WORK"),
    OTHER("OTHER");

    public final String rawValue;

    FavoriteAddressType(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Matches ignoring case; null or any unmatched text returns OTHER rather than null.
     */
    public static final FavoriteAddressType getType(String rawType){
        for(FavoriteAddressType type : FavoriteAddressType.values()){
            if(type.rawValue.equalsIgnoreCase(rawType)){
                return type;
            }
        }

        return OTHER;
    }
}

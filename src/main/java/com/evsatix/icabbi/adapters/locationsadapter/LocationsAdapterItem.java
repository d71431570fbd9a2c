/*
 * Serializable row model pairing a row type with either an address or a label string, and turning
 * it into the text the adapters display. The constructor is package-private, so rows come from the
 * helper's build methods, which set the field each type reads.
 */
package com.evsatix.icabbi.adapters.locationsadapter;

import android.content.Context;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.util.StringUtil;

import java.io.Serializable;

public class LocationsAdapterItem implements Serializable {

    private LocationAdapterItemType type;

    private CustomAddress address;

    private String label;

    LocationsAdapterItem(LocationAdapterItemType type) {
        this.type = type;
    }


    /**
     * HOME and WORK with a null address show the prompt to add one instead of the saved-location
     * title. OTHER_FAVORITE casts the address to FavoriteAddress, so it needs an item from
     * buildFavoriteItem; both it and ADDRESS need a non-null address.
     */
    public String getText(Context context) {
        String text;
        switch (type) {
            case CURRENT_LOCATION:
                text = context.getString(R.string.fpl_use_current_location);
                break;
            case HOME:
                text = address != null ?
                        context.getString(R.string.fpl_home_location) :
                        context.getString(R.string.fpl_add_home_location);
                break;
            case WORK:
                text = address != null ?
                        context.getString(R.string.fpl_work_location) :
                        context.getString(R.string.fpl_add_work_location);
                break;
            case OTHER_FAVORITE:
                text = ((FavoriteAddress)address).getName();
                break;
            case ADDRESS:
                text = address.toString();
                break;
            case LABEL:
                text = label;
                break;
            default:
                text = null;
        }
        return text;
    }

    /**
     * Returns null for CURRENT_LOCATION, ADDRESS and LABEL, and for favorites without an address;
     * the adapter hides the subtext line on null.
     */
    public String getSubText(Context context) {
        String subText = null;
        switch (type) {
            case HOME:
            case WORK:
            case OTHER_FAVORITE:
                if (address != null) {
                    subText = address.toString();
                }
                break;
        }
        return subText;
    }

    /**
     * Prefers a non-empty favorite name and falls back to the address's toString for plain
     * addresses or unnamed favorites.
     */
    private String getTextIfFavorite(CustomAddress address) {
        return address instanceof FavoriteAddress ?
        (!StringUtil.isEmpty(((FavoriteAddress)address).getName()) ?
                ((FavoriteAddress)address).getName() : address.toString()) :
                address.toString();
    }

    public LocationAdapterItemType getType() {
        return type;
    }

    public void setType(LocationAdapterItemType type) {
        this.type = type;
    }

    public CustomAddress getAddress() {
        return address;
    }

    public void setAddress(CustomAddress address) {
        this.address = address;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

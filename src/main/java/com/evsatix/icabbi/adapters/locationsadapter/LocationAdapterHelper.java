/*
 * Builds the flat list of rows shown by the location adapters: section labels, the
 * current-location row, home and work rows, other favorites, and address rows. buildItems fills
 * one list only by inserting at index 0, so the section added last appears first. Each add method
 * walks its input backwards so that, after prepending, the entries keep their given order, then
 * puts its label above them. The resulting order is Google, recent, current location, home, work,
 * then the favorites label and the other favorites. The small build methods only tag a new item
 * with its type and attach an address or a label.
 */
package com.evsatix.icabbi.adapters.locationsadapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapterHelper {

    public static LocationsAdapterItem buildCurrentLocationItem() {
        return new LocationsAdapterItem(LocationAdapterItemType.CURRENT_LOCATION);
    }

    /**
     * The address may be null, in which case the row shows the prompt to add a home address
     * instead (see LocationsAdapterItem.getText).
     */
    public static LocationsAdapterItem buildHomeItem(FavoriteAddress address) {
        LocationsAdapterItem item = new LocationsAdapterItem(LocationAdapterItemType.HOME);
        item.setAddress(address);
        return item;
    }

    public static LocationsAdapterItem buildWorkItem(FavoriteAddress address) {
        LocationsAdapterItem item = new LocationsAdapterItem(LocationAdapterItemType.WORK);
        item.setAddress(address);
        return item;
    }

    public static LocationsAdapterItem buildFavoriteItem(FavoriteAddress address) {
        LocationsAdapterItem item = new LocationsAdapterItem(LocationAdapterItemType.OTHER_FAVORITE);
        item.setAddress(address);
        return item;
    }

    public static LocationsAdapterItem buildAddressItem(CustomAddress address) {
        LocationsAdapterItem item = new LocationsAdapterItem(LocationAdapterItemType.ADDRESS);
        item.setAddress(address);
        return item;
    }

    public static LocationsAdapterItem buildLabelItem(String label) {
        LocationsAdapterItem item = new LocationsAdapterItem(LocationAdapterItemType.LABEL);
        item.setLabel(label);
        return item;
    }

    /**
     * The Context is used only to read and uppercase the section titles. With one favorite F, no
     * recents, one Google result G and showCurrentLocation true, the result is [GOOGLE, G,
     * current, home, work, FAVORITES, F].
     */
    public static List<LocationsAdapterItem> buildItems(Context context, boolean showCurrentLocation,
                                                        List<FavoriteAddress> favoriteAddresses,
                                                        List<CustomAddress> recentAddresses,
                                                        List<CustomAddress> googleAddresses) {

        List<LocationsAdapterItem> items = new ArrayList<>();

        // Passing true always adds the home and work rows, with a null address when the list holds
        // none, so they render their add prompts.
        addFavoriteAddresses(items, context, favoriteAddresses, true);

        // Runs after the favorites so it lands just above home and work; the later prepends push
        // it below the Google and recent sections.
        addCurrentAddress(items, showCurrentLocation);

        addRecentAddresses(items, context, recentAddresses);

        addGoogleAddresses(items, context, googleAddresses);

        return items;
    }

    public static void addCurrentAddress(@NonNull List<LocationsAdapterItem> items, boolean addCurrentAddress) {
        if (addCurrentAddress) {
            items.add(0, buildCurrentLocationItem());
        }
    }

    public static void addGoogleAddresses(@NonNull List<LocationsAdapterItem> items, Context context,
                                          List<CustomAddress> googleAddresses) {
        if (!Util.isListEmptyOrNull(googleAddresses)) {
            // Iterating from the last element while inserting at 0 keeps the results in their
            // given order: [a, b] becomes [a, b, ...existing rows].
            for (int i = googleAddresses.size() - 1; i > -1; i--) {
                CustomAddress googleAddress = googleAddresses.get(i);
                items.add(0, buildAddressItem(googleAddress));
            }
            // The label goes in last so it sits above its results; an empty or null list adds
            // neither results nor label.
            items.add(0, buildLabelItem(context.getString(R.string.google).toUpperCase()));
        }
    }

    public static void addRecentAddresses(@NonNull List<LocationsAdapterItem> items,
                                          Context context,
                                          List<CustomAddress> recentAddresses) {
        if (!Util.isListEmptyOrNull(recentAddresses)) {
            // Same backward prepend as the Google section, so recents keep their order and an
            // empty list adds no label.
            for (int i = recentAddresses.size() - 1; i > -1; i--) {
                CustomAddress recentAddress = recentAddresses.get(i);
                items.add(0, buildAddressItem(recentAddress));
            }
            items.add(0, buildLabelItem(context.getString(R.string.recent).toUpperCase()));
        }
    }

    public static void addFavoriteAddresses(@NonNull List<LocationsAdapterItem> items,
                                            Context context,
                                            List<FavoriteAddress> addresses,
                                            boolean addHomeAndWorkEvenIfNull) {
        // HOME and WORK entries are held back because they are placed above the label after the
        // loop rather than among the other favorites.
        FavoriteAddress home = null;
        FavoriteAddress work = null;
        if (!Util.isListEmptyOrNull(addresses)) {
            // Walking backwards means that when several entries share the HOME (or WORK) type, the
            // one nearest the front is assigned last and wins: for [HOME a, HOME b], home ends as
            // a.
            for (int i = addresses.size() - 1; i > -1; i--) {
                FavoriteAddress address = addresses.get(i);
                if (address.getType() == FavoriteAddressType.OTHER) {
                    items.add(0, buildFavoriteItem(address));
                } else if (address.getType() == FavoriteAddressType.WORK) {
                    work = address;
                } else if (address.getType() == FavoriteAddressType.HOME) {
                    home = address;
                }
            }
        }


        // Unlike the other sections, the favorites label is added even when the list is empty or
        // null.
        items.add(0, buildLabelItem(context.getString(R.string.favorites).toUpperCase()));

        // Work is inserted before home so home ends up first: [home, work, FAVORITES, ...]. With
        // the flag false, a missing home or work gets no row at all.
        if (work != null || addHomeAndWorkEvenIfNull) {
            items.add(0, buildWorkItem(work));
        }
        if (home != null || addHomeAndWorkEvenIfNull) {
            items.add(0, buildHomeItem(home));
        }
    }

    /**
     * Adds only the OTHER favorites under their label, leaving home and work out entirely.
     */
    public static void addOnlyFavoriteAddresses(@NonNull List<LocationsAdapterItem> items,
                                                Context context,
                                                List<FavoriteAddress> addresses) {
        if (!Util.isListEmptyOrNull(addresses)) {
            for (int i = addresses.size() - 1; i > -1; i--) {
                FavoriteAddress address = addresses.get(i);
                if (address.getType() == FavoriteAddressType.OTHER) {
                    items.add(0, buildFavoriteItem(address));
                }
            }

            // The label is added whenever the list is non-empty, even if none of its entries has
            // type OTHER.
            items.add(0, buildLabelItem(context.getString(R.string.favorites).toUpperCase()));
        }
    }

}

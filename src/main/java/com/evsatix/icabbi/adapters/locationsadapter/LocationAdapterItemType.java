/*
 * Lists the kinds of location rows, each paired with the layout to inflate and the icon to show;
 * the adapters pass a constant's ordinal as the RecyclerView view type and map it back through
 * values().
 */
package com.evsatix.icabbi.adapters.locationsadapter;

import com.evsatix.icabbi.R;

public enum LocationAdapterItemType {

    CURRENT_LOCATION(R.layout.item_location, R.drawable.ic_current_location),
    HOME(R.layout.item_location, R.drawable.ic_home),
    WORK(R.layout.item_location, R.drawable.ic_work),
    OTHER_FAVORITE(R.layout.item_location, R.drawable.ic_favorite),
    ADDRESS(R.layout.item_location, R.drawable.ic_location),
    /**
     * Labels use their own layout and no icon; the adapters never read iconRes for them.
     */
    LABEL(R.layout.item_location_label, 0);

    public final int layoutRes;
    public final int iconRes;

    LocationAdapterItemType(int layoutRes, int iconRes) {
        this.layoutRes = layoutRes;
        this.iconRes = iconRes;
    }
}

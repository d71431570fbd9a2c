package com.evsatix.icabbi.navigationdrawer;

/**
 * Callback interface, used to connect the Navigation Drawer fragment with its activity.
 */
public interface NavigationDrawerCallback {

    /**
     * This method will be invoked when an item in the Navigation Drawer is selected
     * by the user.
     *
     * @param id  the id of the item that was selected.
     */
    void onNavigationDrawerItemSelected(int id);
}

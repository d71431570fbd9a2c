/*
 * Opens and closes the start-edge drawer of a DrawerLayout from the toolbar's navigation button or
 * the home menu item; both call the same toggle. The open, close and state callbacks of
 * DrawerLayout.DrawerListener are empty, so a subclass can override only the events it needs.
 */
package com.evsatix.icabbi.navigationdrawer;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private float slideOffset;
    private final DrawerLayout mDrawerLayout;

    /**
     * Creates a new instance with the specified parameters.
     *
     * @param toolbar    The {@link android.support.v7.widget.Toolbar}
     *                   from your activity's layout.
     * @param drawerLayout The DrawerLayout containing your primary contents.
     */
    public ActionBarDrawerToggle(Toolbar toolbar, DrawerLayout drawerLayout) {
        // With a null toolbar no click listener is set, so only onOptionsItemSelected can toggle
        // the drawer.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }

        mDrawerLayout = drawerLayout;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Returns true only for the home id, which leaves every other item to the activity's own
        // handling.
        if (item != null && item.getItemId() == android.R.id.home) {
            toggle();
            handled = true;
        }

        return handled;
    }

    private void toggle() {
        // isDrawerVisible is true while the drawer is even partly shown, so a tap during a slide
        // closes it rather than opening it.
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        this.slideOffset = slideOffset;
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}

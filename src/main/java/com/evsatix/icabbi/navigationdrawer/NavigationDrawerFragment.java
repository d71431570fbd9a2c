/*
 * Shows the navigation drawer's menu items and turns a tap on any of them into a delayed callback
 * to the host activity, which must implement NavigationDrawerCallback. The host calls setup to
 * hand over the DrawerLayout and toolbar. From then on, drawer slides move and shrink the main
 * content, and selecting an item closes the drawer before notifying the host. Each resume
 * refreshes the profile title from the stored user and restarts a task that loads active bookings;
 * its result reaches the My Rides item through an inner assistant. The selected id survives
 * recreation through the saved instance state.
 */
package com.evsatix.icabbi.navigationdrawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.MyRidesNavigationItem;
import com.evsatix.icabbi.customviews.NavigationItemView;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.GetBookingsTask;

/**
 * Fragment used to manage interactions with and presentation of the navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    private static final String CURRENT_NAVIGATION_ID = "current_navigation_id";

    /**
     * Delay before the callback is notified of the selected item.
     */
    private static final int OPEN_ITEM_DELAY = 250;

    /**
     * Fraction the main content shrinks by at full slide: the scale goes from 1 at offset 0 to 0.8
     * at offset 1.
     */
    private static final float SCALE_DOWN_BY = 0.2f;

    private NavigationDrawerCallback mCallback;
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    private View mFragmentContainerView;
    private View mainContent;
    private DrawerLayout mDrawerLayout;
    /**
     * Kept so that a refresh or onDestroy can pass the previous bookings task to AsyncTaskUtil;
     * the assistant receives each task's result.
     */
    private GetBookingsTask getActiveRidesTask;
    private GetBookingsAssistant getRidesAssistant = new GetBookingsAssistant();
    /**
     * Defaults to 0 when there is no saved state, and the selectItem call in onCreateView still
     * passes that 0 to the callback.
     */
    private int currentNavigationId;
    private NavigationItemView profileView;
    private MyRidesNavigationItem myRidesView;
    /**
     * Horizontal distance, in pixels, that the main content travels when the drawer is fully open.
     */
    private int drawerWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentNavigationId = savedInstanceState.getInt(CURRENT_NAVIGATION_ID);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails here with a clear message if the host does not implement the
            // callback, instead of failing at the first item tap.
            mCallback = (NavigationDrawerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        profileView = (NavigationItemView) view.findViewById(R.id.fnd_profile);
        myRidesView = (MyRidesNavigationItem) view.findViewById(R.id.fnd_my_rides);
        addClickListeners(view);
        // Re-sends the current or restored id to the activity. If setup has not run yet,
        // mDrawerLayout is null, so no drawer is closed, but the delayed callback is still posted.
        selectItem(currentNavigationId);

        drawerWidth = getResources().getDimensionPixelOffset(R.dimen.fnd_min_width);

        return view;
    }

    private void addClickListeners(View view) {
        profileView.setOnClickListener(this);
        myRidesView.setOnClickListener(this);
        view.findViewById(R.id.fnd_new_booking).setOnClickListener(this);
        view.findViewById(R.id.fnd_history).setOnClickListener(this);
        view.findViewById(R.id.fnd_support).setOnClickListener(this);
        view.findViewById(R.id.fnd_log_out).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
    }

    public void updateContent() {
        // Hands the previous task and a new ACTIVE-status GetBookingsTask to AsyncTaskUtil and
        // keeps the task it returns, so onDestroy acts on the latest one.
        getActiveRidesTask = AsyncTaskUtil.stopAndStartAsyncTask(getActiveRidesTask, new GetBookingsTask(getRidesAssistant, getActivity(), BookingStatus.ACTIVE));
        User user = PrefsManager.UserSession.getUser(getActivity());
        // Without a stored user, the generic profile label is shown.
        if (user != null) {
            profileView.setTitle(user.toString());
        } else {
            profileView.setTitle(getString(R.string.nd_profile));
        }
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The fragment's container view is the drawer child used by openDrawer, closeDrawer,
        // selectItem and isDrawerOpen.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        if ("taxiHochelaga".contentEquals("Britelift")) {
            mDrawerLayout.setScrimColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        }
        mainContent = getActivity().findViewById(R.id.am_main_content);

        // The anonymous subclass supplies the drawer listener behaviour, while the base class
        // handles the toolbar button.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(toolbar, mDrawerLayout) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity would
                // be null, so the menu is invalidated only while the fragment is added.
                if (isAdded())
                    getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // With drawerWidth 300 px and slideOffset 0.5, the content moves to x 150 and
                // scales to 0.9; fully open, it sits at 300 with scale 0.8. Pivot 0 keeps the left
                // edge at the translated x while the rest shrinks toward it.
                mainContent.setX(drawerWidth * slideOffset);
                mainContent.setPivotX(0);
                mainContent.setScaleX(1 - SCALE_DOWN_BY * slideOffset);
                mainContent.setScaleY(1 - SCALE_DOWN_BY * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (isAdded())
                    getActivity().invalidateOptionsMenu();
            }
        };
        // Without this registration, the slide and open/close overrides above never run.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onDestroy() {
        // Passes the last bookings task to AsyncTaskUtil before the fragment goes away.
        AsyncTaskUtil.stopAsyncTask(getActiveRidesTask);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Closing the drawer first and posting the callback OPEN_ITEM_DELAY ms later lets the close
     * animation start before the activity reacts. The runnable reads currentNavigationId when it
     * runs, so two quick taps both deliver the later id.
     */
    public void selectItem(int id) {
        currentNavigationId = id;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        handler.postDelayed(selectItem, OPEN_ITEM_DELAY);
    }

    private Runnable selectItem = new Runnable() {
        @Override
        public void run() {
            // mCallback is null after onDetach, so a callback that was posted just before
            // detaching is dropped.
            if (mCallback != null) {
                mCallback.onNavigationDrawerItemSelected(currentNavigationId);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * posted runnables run on that thread.
     */
    private Handler handler = new Handler();

    public boolean isDrawerOpen() {
        // Returns false before setup, while there is no DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this value, so the same item is selected again after recreation.
        outState.putInt(CURRENT_NAVIGATION_ID, currentNavigationId);
    }

    @Override
    public void onClick(View v) {
        // Each clickable item's view id is the navigation id passed to the activity.
        selectItem(v.getId());
    }

    /**
     * Receives bookings task results on completion; a failed task leaves the My Rides item
     * unchanged.
     */
    private class GetBookingsAssistant extends CustomAsyncTaskAssistant<GetBookingsTask> {

        @Override
        public void onPostExecute(GetBookingsTask cat) {
            if (cat.isSuccess()) {
                // This fragment only starts ACTIVE tasks; any other status is treated as upcoming
                // rides.
                if (cat.getBookingStatus() == BookingStatus.ACTIVE) {
                    myRidesView.setActiveRides(cat.getBookings());
                } else {
					myRidesView.setUpcomingRides(cat.getBookings());
                }
            }
        }
    }
}

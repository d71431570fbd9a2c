/*
 * A navigation drawer item with two sections, active rides and upcoming rides. Each section is a
 * vertical RecyclerView backed by its own NavRidesAdapter, inside a container view. The setters
 * show a section only for a non-empty list and size its list to at most three rows. removeRide
 * updates whichever section matches the booking's status.
 */
package com.evsatix.icabbi.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.NavRidesAdapter;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.Util;

import java.util.List;

public class MyRidesNavigationItem extends NavigationItemView {

    /**
     * More bookings than this do not make a list taller.
     */
    private static final int MAX_RIDES_VISIBLE = 3;
    /**
     * Pixel height of one row plus its bottom margin.
     */
    private int rideItemHeight;
    private View activeRidesContainer;
    private RecyclerView activeRidesRecyclerView;
    private View upcomingRidesContainer;
    private RecyclerView upcomingRidesRecyclerView;
    private NavRidesAdapter activeRidesAdapter;
    private NavRidesAdapter upcomingRidesAdapter;

    public MyRidesNavigationItem(Context context) {
        this(context, null);
    }

    public MyRidesNavigationItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRidesNavigationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delegates to the superclass constructor annotated for Lollipop.
     */
    public MyRidesNavigationItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // Runs from the superclass constructor, after super.init has inflated the layout from the
        // overridden getLayoutId, so the ids below exist. The fields set here have no
        // initializers, so these values are not overwritten afterwards.
        super.init(attrs);
        // For example, a 60-pixel row with an 8-pixel margin gives 68.
        rideItemHeight = ResourcesUtil.getInstance(getContext()).getDimensionPixelSize(R.dimen.inmr_height) +
                ResourcesUtil.getInstance(getContext()).getDimensionPixelSize(R.dimen.inmr_bottom_margin);
        setupActiveRides();
        setupUpcomingRides();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_navigation_my_rides;
    }

    private void setupActiveRides() {
        activeRidesContainer = findViewById(R.id.inmr_active_container);
        activeRidesRecyclerView = (RecyclerView) findViewById(R.id.inmr_active_rides_recycler_view);
        activeRidesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no rides; the setters fill it later.
        activeRidesAdapter = new NavRidesAdapter(null);
        activeRidesRecyclerView.setAdapter(activeRidesAdapter);
    }

    private void setupUpcomingRides() {
        upcomingRidesContainer = findViewById(R.id.inmr_upcoming_container);
        upcomingRidesRecyclerView = (RecyclerView) findViewById(R.id.inmr_upcoming_rides_recycler_view);
        upcomingRidesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        upcomingRidesAdapter = new NavRidesAdapter(null);
        upcomingRidesRecyclerView.setAdapter(upcomingRidesAdapter);
    }

    /**
     * Height is set before the rides are handed over. A null or empty list clears the adapter and
     * hides the section.
     */
    public void setActiveRides(List<Booking> bookings) {
        if (!Util.isListEmptyOrNull(bookings)) {
            setupHeight(activeRidesRecyclerView, bookings.size());
            activeRidesAdapter.setRides(bookings);
            activeRidesContainer.setVisibility(VISIBLE);
        } else {
            activeRidesAdapter.setRides(null);
            activeRidesContainer.setVisibility(GONE);
        }
    }

    public void setUpcomingRides(List<Booking> bookings) {
        if (!Util.isListEmptyOrNull(bookings)) {
            setupHeight(upcomingRidesRecyclerView, bookings.size());
            upcomingRidesAdapter.setRides(bookings);
            upcomingRidesContainer.setVisibility(VISIBLE);
        } else {
            upcomingRidesAdapter.setRides(null);
            upcomingRidesContainer.setVisibility(GONE);
        }
    }

    /**
     * A status that is neither UPCOMING nor ACTIVE changes nothing.
     */
    public void removeRide(Booking booking) {
        if (booking.getBookingStatus() == BookingStatus.UPCOMING) {
            upcomingRidesAdapter.removeRide(booking);
            // The height follows the rows left, and an emptied list hides its section.
            setupHeight(upcomingRidesRecyclerView, upcomingRidesAdapter.getItemCount());
            if (upcomingRidesAdapter.getItemCount() == 0) {
                upcomingRidesContainer.setVisibility(GONE);
            }
        } else if (booking.getBookingStatus() == BookingStatus.ACTIVE) {
            activeRidesAdapter.removeRide(booking);
            setupHeight(activeRidesRecyclerView, activeRidesAdapter.getItemCount());
            if (activeRidesAdapter.getItemCount() == 0) {
                activeRidesContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * min(3, size) rows. For example, with 68-pixel rows, 5 bookings give 204 and 0 give 0.
     */
    private void setupHeight(RecyclerView recyclerView, int size) {
        recyclerView.getLayoutParams().height = Math.min(MAX_RIDES_VISIBLE, size) * rideItemHeight;
    }
}

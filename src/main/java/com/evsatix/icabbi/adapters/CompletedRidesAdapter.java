/*
 * Extends the ride list so that tapping the rating bar of a completed, unrated booking opens the
 * rate-ride screen. It runs the parent's binding first and then attaches or clears a touch
 * listener on the rating bar. The result of that screen is delivered to the fragment given here.
 */
package com.evsatix.icabbi.adapters;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.helper.Constants;

import java.io.Serializable;
import java.util.List;

public class CompletedRidesAdapter extends RidesAdapter {

    private Fragment fragment;

    public CompletedRidesAdapter(Fragment fragment, List<Booking> bookings) {
        super(bookings);
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RidesAdapterViewHolders.RideViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Booking booking = bookings.get(position);
        // The casts below require the parent adapter to have created a CompletedRideViewHolder for
        // every completed booking.
        if (booking.getBookingStatus() == BookingStatus.COMPLETED) {
            ((RidesAdapterViewHolders.CompletedRideViewHolder)holder).ratingBar.setTag(booking);
            // A booking counts as rated if its rating is positive or its hasRating flag is set.
            // Only unrated bookings get the listener, and the else branch clears it so a recycled
            // holder does not keep one from an earlier row.
            if (booking.getRating() <= 0 && !booking.isHasRating()) {
                ((RidesAdapterViewHolders.CompletedRideViewHolder)holder).ratingBar.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("booking", (Serializable) v.getTag());
                                    bundle.putBoolean("go_to_main_screen", false);
                                    // RATE_RIDE is the request code the fragment receives in its result.
                                    SecondLevelActivity.startForResult(fragment, Constants.Actions.RATE_RIDE,
                                            SecondLevelContent.RATE_RIDE, bundle);
                                }
                                // Returning true consumes every touch, so the bar never changes
                                // its value; only lifting the finger starts the screen.
                                return true;
                            }
                        });
            } else {
                ((RidesAdapterViewHolders.CompletedRideViewHolder)holder).ratingBar.setOnTouchListener(null);
            }
        }
    }
}

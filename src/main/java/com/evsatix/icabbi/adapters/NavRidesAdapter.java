/*
 * Lists the user's rides in the navigation menu as rows with a date and an address, and opens the
 * track-ride screen for a tapped booking. The booking status serves as the view type, so the
 * choice between a track indicator and an arrow is made once, when a row is created. That choice
 * stays correct because rows are only recycled within the same type. setRides replaces the list,
 * addRides appends to it and removeRide removes one booking with an item-removed notification.
 */
package com.evsatix.icabbi.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavRidesAdapter
        extends RecyclerView.Adapter<NavRidesAdapter.NavRideViewHolder> {

    /**
     * h gives a 1 to 12 hour, so 12:05 PM shows as "12:05 PM". Locale.US keeps month names and
     * AM/PM in English.
     */
    private static final String DATE_FORMAT = "MMM d, h:mm a";

    private List<Booking> bookings;
    /**
     * One formatter per adapter, reused on every bind instead of being built for each row.
     */
    private SimpleDateFormat sdf;

    public NavRidesAdapter(List<Booking> bookings) {
        this.bookings = bookings;
        sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    }

    public void setRides(List<Booking> bookings) {
        this.bookings = bookings;
        notifyDataSetChanged();
    }

    public void addRides(List<Booking> bookings) {
        if (!Util.isListEmptyOrNull(bookings)) {
            // Appending needs a list to add to, so a null list is replaced by a new empty one. A
            // list passed to setRides must support addAll.
            if (this.bookings == null) {
                this.bookings = new ArrayList<>();
            }
            this.bookings.addAll(bookings);
            notifyDataSetChanged();
        }
    }

    public void removeRide(Booking booking) {
        if (!Util.isListEmptyOrNull(bookings) && booking != null) {
            // The position is read before removing, because afterwards indexOf would no longer
            // find the booking.
            int position = bookings.indexOf(booking);
            if (bookings.remove(booking)) {
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (!Util.isListEmptyOrNull(bookings)) {
            return bookings.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The status ordinal is the view type, so RecyclerView reuses a row only for bookings with
        // the same status.
        return bookings.get(position).getBookingStatus().ordinal();
    }

    @Override
    public NavRideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_ride,
                parent,
                false);
        // Active rides show the track view and hide the arrow; all other statuses do the opposite.
        view.findViewById(R.id.inmr_track)
                .setVisibility(viewType == BookingStatus.ACTIVE.ordinal() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.inmr_arrow)
                .setVisibility(viewType == BookingStatus.ACTIVE.ordinal() ? View.GONE : View.VISIBLE);
        view.setOnClickListener(clickListener);
        return new NavRideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavRideViewHolder holder, int position) {
        Booking booking = bookings.get(position);
        // A missing date clears the text, so a recycled row does not keep an earlier booking's
        // date.
        if (booking.getDate() != null) {
            holder.tvDate.setText(sdf.format(booking.getDate()));
        } else {
            holder.tvDate.setText(null);
        }
        holder.tvAddress.setText(booking.getAddressText());
        holder.itemView.setTag(booking);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes on the booking tag set in bind. Taps are ignored when the view's context is
            // not an Activity.
            if (v.getContext() instanceof Activity) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("booking", (Booking) v.getTag());
                SecondLevelActivity.start((Activity) v.getContext(),
                        SecondLevelContent.TRACK_RIDE,
                        bundle);
            }
        }
    };

    /**
     * View holder for each item of the adapter.
     */
    public static class NavRideViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDate;
        public TextView tvAddress;

        public NavRideViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.inmr_date);
            tvAddress = (TextView) itemView.findViewById(R.id.inmr_address);
        }
    }

}

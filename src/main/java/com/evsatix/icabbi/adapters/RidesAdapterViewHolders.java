/*
 * Holds the views of one ride row and fills them from a booking. The base holder looks up the
 * shared views once and fills date, time, pickup, drop-off and company logo. Each subclass takes
 * the action button's click listener and, in its constructor, sets the header background level and
 * rating visibility for its status. Its populateData then stores the booking in the button's tag
 * and fills price and payment its own way. The adapter's click handlers read that tag back to know
 * which booking to act on.
 */
package com.evsatix.icabbi.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.helper.ZoomSingleton;
import com.evsatix.icabbi.util.DateUtil;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.Util;
import com.squareup.picasso.Picasso;

public class RidesAdapterViewHolders {

    public static class RideViewHolder extends RecyclerView.ViewHolder {

        /**
         * Day and time come from the same booking date, formatted with separate patterns into two
         * views.
         */
        private String DATE_PATTERN = "EEE, MMMM d";
        private String TIME_PATTERN = "'@'h:mma";

        TextView tvDate;
        TextView tvTime;
        TextView tvPickup;
        TextView tvDropOff;
        TextView tvPrice;
        TextView tvPayment;
        ImageView ivLogo;
        TextView tvCancel;

        public RideViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once here rather than on every bind, since the holder is reused
            // for many bookings.
            tvDate = (TextView) itemView.findViewById(R.id.ir_date);
            tvTime = (TextView) itemView.findViewById(R.id.ir_time);
            tvPickup = (TextView) itemView.findViewById(R.id.ir_pickup);
            tvDropOff = (TextView) itemView.findViewById(R.id.ir_drop_off);
            tvPrice = (TextView) itemView.findViewById(R.id.ir_price);
            tvPayment = (TextView) itemView.findViewById(R.id.ir_payment);
            ivLogo = (ImageView) itemView.findViewById(R.id.ir_logo);
            tvCancel = (TextView) itemView.findViewById(R.id.ir_cancel);
        }

        public void populateData(Booking booking) {
            tvDate.setText(DateUtil.formatDate(booking.getDate(), DATE_PATTERN));
            tvTime.setText(DateUtil.formatDate(booking.getDate(), TIME_PATTERN));
            tvPickup.setText(booking.getAddressText());
            tvDropOff.setText(booking.getDestinationText(tvDropOff.getContext()));
            // Picasso loads the logo from its URL into the image view without blocking the bind.
            Picasso.with(ivLogo.getContext()).load(booking.getCompanyLogoUrl()).into(ivLogo);
        }
    }

    public static class UpcomingRideViewHolder extends RideViewHolder {

        public UpcomingRideViewHolder(View itemView, View.OnClickListener cancelClickListener) {
            super(itemView);
            tvCancel.setOnClickListener(cancelClickListener);
            itemView.findViewById(R.id.ir_rating).setVisibility(View.GONE);
            // Setting the level lets one background drawable show a per-status variant, with the
            // level taken from an integer resource.
            itemView.findViewById(R.id.ir_header_container).getBackground().setLevel(ResourcesUtil.getInstance(itemView.getContext()).getInteger(R.integer.ride_upcoming));
        }

        @Override
        public void populateData(Booking booking) {
            super.populateData(booking);
            // Tag and visibility are reset on every bind because the holder may last have shown
            // another booking, and the click handler hides the button after use.
            tvCancel.setTag(booking);
            tvCancel.setVisibility(View.VISIBLE);
            // With no priced quote both fields are cleared so text from a previously bound booking
            // does not linger.
            if (booking.getQuote().hasPrice()) {
                tvPrice.setText(booking.getQuote().getPriceString());
                tvPayment.setText(booking.getQuote().getTypeLabel(tvPayment.getContext()));
            } else {
                tvPrice.setText(null);
                tvPayment.setText(null);
            }
        }
    }

    public static class CompletedRideViewHolder extends RideViewHolder {

        RatingBar ratingBar;

        /**
         * Completed rides show the rating bar and relabel the action button as hide.
         */
        public CompletedRideViewHolder(View itemView, View.OnClickListener hideClickListener) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ir_rating);
            ratingBar.setVisibility(View.VISIBLE);
            tvCancel.setText(R.string.hide_ride);
            tvCancel.setOnClickListener(hideClickListener);
            itemView.findViewById(R.id.ir_header_container).getBackground().setLevel(ResourcesUtil.getInstance(itemView.getContext()).getInteger(R.integer.ride_completed));
        }

        @Override
        public void populateData(Booking booking) {
            super.populateData(booking);
            tvCancel.setTag(booking);
            tvCancel.setVisibility(View.VISIBLE);
            // Price text is built in two steps: the currency sign, then the total rounded by
            // ZoomSingleton appended after it.
            tvPrice.setText(Util.getCurrencySign(booking.getCurrency()));
            tvPrice.append(ZoomSingleton.getInstance().getRoundedPrice(booking.getTotal()));
            // Payment text is the prefix string followed by the raw payment type.
            tvPayment.setText(itemView.getContext().getString(R.string.frides_completed_payment_prefix));
            tvPayment.append(booking.getPaymentTypeRaw());
            ratingBar.setRating(booking.getRating());
        }
    }

    /**
     * Uses the hide label and listener like completed rides and hides the rating, but fills price
     * and payment from the quote as upcoming rides do.
     */
    public static class CanceledRideViewHolder extends RideViewHolder {
        public CanceledRideViewHolder(View itemView, View.OnClickListener hideClickListener) {
            super(itemView);
            tvCancel.setText(R.string.hide_ride);
            itemView.findViewById(R.id.ir_rating).setVisibility(View.GONE);
            tvCancel.setOnClickListener(hideClickListener);
            itemView.findViewById(R.id.ir_header_container).getBackground().setLevel(ResourcesUtil.getInstance(itemView.getContext()).getInteger(R.integer.ride_canceled));
        }

        @Override
        public void populateData(Booking booking) {
            super.populateData(booking);
            tvCancel.setTag(booking);
            tvCancel.setVisibility(View.VISIBLE);
            if (booking.getQuote().hasPrice()) {
                tvPrice.setText(booking.getQuote().getPriceString());
                tvPayment.setText(booking.getQuote().getTypeLabel(tvPayment.getContext()));
            } else {
                tvPrice.setText(null);
                tvPayment.setText(null);
            }
        }
    }
}

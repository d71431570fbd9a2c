/*
 * Thank-you screen for a booking made for later. It inflates its own stub and fills it with the
 * pickup, drop-off, pickup time, company, vehicle type, logo and price from the booking and its
 * quote. The price block appears only when the quote has a price. Cancel and back handling come
 * from ThankYouFragment.
 */
package com.evsatix.icabbi.fragments;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class ThankYouLaterFragment extends ThankYouFragment {

    /**
     * hh gives hours 01-12 and the format uses the default locale, so 12:30 PM prints as "12:30
     * PM".
     */
    private static final String DATE_PATTERN = "EEE, d MMM, yyyy '@' hh:mm a";

    /**
     * Runs inside the base onCreateView after booking is set. The booking's quote and vehicle must
     * be non-null, since they are read without checks.
     */
    @Override
    protected void setupLayout(View view) {

        ((ViewStub) view.findViewById(R.id.fty_stub_later)).inflate();

        ((TextView) view.findViewById(R.id.fty_pick_up)).setText(booking.getAddressText());

        ((TextView) view.findViewById(R.id.fty_drop_off)).setText(booking.getDestinationText(view.getContext()));

	    ((TextView) view.findViewById(R.id.fty_pick_up_time)).setText(new SimpleDateFormat(DATE_PATTERN).format(booking.getDate()));

        ((TextView) view.findViewById(R.id.fty_company_name)).setText(booking.getCompanyName());

        ((TextView) view.findViewById(R.id.fty_vehicle_type)).setText(booking.getQuote().getVehicle().getName(getActivity()));

        // Loads the logo into this stub's own image view, separate from the main logo set by the
        // base.
        Picasso.with(getActivity().getApplicationContext()).load(booking.getCompanyLogoUrl()).into((ImageView) view.findViewById(R.id.fty_company_logo));

        // GONE removes the price block from the layout when the quote has no price.
        if(booking.getQuote().hasPrice()){
            view.findViewById(R.id.fty_price_container).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fty_price)).setText(booking.getQuote().getPriceString());
            ((TextView) view.findViewById(R.id.fty_price_description)).setText(booking.getQuote().getTypeLabel(view.getContext()));
        } else {
            view.findViewById(R.id.fty_price_container).setVisibility(View.GONE);
        }
    }


}

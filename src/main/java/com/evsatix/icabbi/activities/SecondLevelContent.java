/*
 * Lists the screens SecondLevelActivity can show and maps each one to a new fragment instance. The
 * constant travels to the activity as a serializable intent extra, and getFragment turns it back
 * into a fragment in onCreate.
 */
package com.evsatix.icabbi.activities;

import android.app.Fragment;

import com.evsatix.icabbi.fragments.AddCreditCardFragment;
import com.evsatix.icabbi.fragments.BookingOverviewFragment;
import com.evsatix.icabbi.fragments.EditProfileFragment;
import com.evsatix.icabbi.fragments.FavoriteAddressesFragment;
import com.evsatix.icabbi.fragments.PaymentOptionsFragment;
import com.evsatix.icabbi.fragments.PickGoogleAddressFragment;
import com.evsatix.icabbi.fragments.PickLocationFragment;
import com.evsatix.icabbi.fragments.ProfileHomeWorkFragment;
import com.evsatix.icabbi.fragments.RateRideFragment;
import com.evsatix.icabbi.fragments.RidesFragment;
import com.evsatix.icabbi.fragments.ThankYouAsapFragment;
import com.evsatix.icabbi.fragments.ThankYouLaterFragment;
import com.evsatix.icabbi.fragments.TrackRideFragment;

public enum SecondLevelContent {

    /**
     * Constants pass through intents by name, as Java serializes enums that way, so reordering
     * them is harmless but renaming changes what a receiver gets.
     */
    PICK_LOCATION,
    PICK_GOOGLE_LOCATION,
    TRACK_RIDE,
    THANK_YOU_ASAP,
    THANK_YOU_LATER,
    RIDES,
    RATE_RIDE,
    PAYMENT_OPTIONS,
    ADD_CREDIT_CARD,
    EDIT_PROFILE,
    FAVORITE_ADDRESSES,
    HOME_WORK_ADDRESSES,
    BOOKING_OVERVIEW;

    /**
     * Returns a fresh fragment on every call, so state never carries over between launches. Every
     * current constant has a case and therefore a non-null result. A new constant without a case
     * here would yield null, which SecondLevelActivity.onCreate then calls methods on.
     */
    public static Fragment getFragment(SecondLevelContent type) {
        Fragment result = null;
        switch (type) {
            case PICK_LOCATION:
                result = new PickLocationFragment();
                break;
            case PICK_GOOGLE_LOCATION:
                result = new PickGoogleAddressFragment();
                break;
            case TRACK_RIDE:
                result = new TrackRideFragment();
                break;
            case THANK_YOU_ASAP:
                result = new ThankYouAsapFragment();
                break;
            case THANK_YOU_LATER:
                result = new ThankYouLaterFragment();
                break;
            case RIDES:
                result = new RidesFragment();
                break;
            case RATE_RIDE:
                result = new RateRideFragment();
                break;
            case PAYMENT_OPTIONS:
                result = new PaymentOptionsFragment();
                break;
            case ADD_CREDIT_CARD:
                result = new AddCreditCardFragment();
                break;
            case EDIT_PROFILE:
                result = new EditProfileFragment();
                break;
            case FAVORITE_ADDRESSES:
                result = new FavoriteAddressesFragment();
                break;
            case HOME_WORK_ADDRESSES:
                result = new ProfileHomeWorkFragment();
                break;
            case BOOKING_OVERVIEW:
                result = new BookingOverviewFragment();
                break;
        }
        return result;
    }
}

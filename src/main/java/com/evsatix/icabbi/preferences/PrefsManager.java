/*
 * Groups typed static accessors over the shared PreferencesUtil store. UserSession keeps the login
 * flag, the auth token, the signed-in User as Gson JSON and the tenant flags; Rides keeps a list
 * of booking ids not to track. Every call goes through PreferencesUtil.getInstance, and each write
 * commits on its own, so a multi-key update such as login or logout is a series of separate
 * commits rather than one unit. Booleans read false and strings read null when their key has never
 * been written.
 */
package com.evsatix.icabbi.preferences;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.TenantSettings;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrefsManager {

    public static final class UserSession {
        /**
         * These key strings identify the persisted values, so renaming one leaves data saved under
         * the old name unread.
         */
        private static final String LOGGED_IN = "user_logged_in";
        private static final String TOKEN_VALUE = "user_token_value";
        private static final String TOKEN_TYPE = "user_token_type";
        private static final String USER = "user_user";

        private static final String DISABLE_CLOSEST_VEHICLE = "disable_closest_vehicle";
        private static final String DROPOFF_MUST_BE_INCLUDED = "dropoff_must_be_included";
        private static final String SHOW_CANCELED_JOBS = "show_canceled_jobs";
        private static final String ALLOW_CASH_PAYMENT = "allow_cash_payment";
        private static final String ALLOW_CREDIT_CARD_PAYMENT = "allow_credit_card_payment";

        public static String getTokenValue(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesString(TOKEN_VALUE);
        }

        public static void setTokenValue(Context context, String value) {
            PreferencesUtil.getInstance(context).writeToPreferences(TOKEN_VALUE, value);
        }

        public static String getTokenType(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesString(TOKEN_TYPE);
        }

        public static void setTokenType(Context context, String value) {
            PreferencesUtil.getInstance(context).writeToPreferences(TOKEN_TYPE, value);
        }

        /**
         * isUserLoggedIn reads only the flag written here, not the token values.
         */
        public static void setUserLoggedIn(Context context, String tokenValue, String tokenType) {
            PreferencesUtil.getInstance(context).writeToPreferences(LOGGED_IN, true);
            PreferencesUtil.getInstance(context).writeToPreferences(TOKEN_VALUE, tokenValue);
            PreferencesUtil.getInstance(context).writeToPreferences(TOKEN_TYPE, tokenType);
        }

        /**
         * getUser reverses this with Gson, so the stored JSON follows the User class's field
         * layout, and changing those fields changes what previously saved JSON parses into.
         */
        public static void updateLoggedInUser(Context context, User user) {
            Gson gson = new Gson();
            PreferencesUtil.getInstance(context).writeToPreferences(USER, gson.toJson(user));
        }

        public static boolean isUserLoggedIn(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesBoolean(LOGGED_IN);
        }

        /**
         * Clears the session by overwriting keys with false and empty strings rather than removing
         * them, so getTokenValue returns an empty string instead of null after logout.
         */
        public static void logoutUser(Context context) {
            PreferencesUtil.getInstance(context).writeToPreferences(LOGGED_IN, false);
            PreferencesUtil.getInstance(context).writeToPreferences(TOKEN_VALUE, "");
            PreferencesUtil.getInstance(context).writeToPreferences(TOKEN_TYPE, "");
            PreferencesUtil.getInstance(context).writeToPreferences(USER, "");
        }

        /**
         * Parse failures are logged and yield null. A never-stored user also yields null, because
         * the stored string is null. Callers such as the navigation drawer treat null as no user.
         */
        public static User getUser(Context context) {
            String userJson = PreferencesUtil.getInstance(context).readPreferencesString(USER);
            User user = null;
            try {
                Gson gson = new Gson();
                user = gson.fromJson(userJson, User.class);
            } catch (Exception e) {
                LogUtil.e(User.class, e.getMessage(), e);
            }
            return user;
        }

        /**
         * Copies five flags from TenantSettings. Until this runs, each matching is-method returns
         * false, because readPreferencesBoolean defaults to false.
         */
        public static void setTenantSettings(Context context, TenantSettings tenantSettings) {
            PreferencesUtil.getInstance(context).writeToPreferences(DISABLE_CLOSEST_VEHICLE, tenantSettings.isDisableClosestAvailabeleCar());
            PreferencesUtil.getInstance(context).writeToPreferences(SHOW_CANCELED_JOBS, tenantSettings.isShowCanceledJobsOnBookingHistory());
            PreferencesUtil.getInstance(context).writeToPreferences(DROPOFF_MUST_BE_INCLUDED, tenantSettings.isDropoffMustBeDefined());
            PreferencesUtil.getInstance(context).writeToPreferences(ALLOW_CASH_PAYMENT, tenantSettings.isAllowCashPayment());
            PreferencesUtil.getInstance(context).writeToPreferences(ALLOW_CREDIT_CARD_PAYMENT, tenantSettings.isAllowCreditCardPayment());
        }

        public static boolean isDisableClosestVehicle(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesBoolean(DISABLE_CLOSEST_VEHICLE);
        }

        public static boolean isShowCanceledJobs(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesBoolean(SHOW_CANCELED_JOBS);
        }

        public static boolean isDropoffMustBeIncluded(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesBoolean(DROPOFF_MUST_BE_INCLUDED);
        }

        public static boolean isAllowCashPayment(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesBoolean(ALLOW_CASH_PAYMENT);
        }

        public static boolean isAllowCreditCardPayment(Context context) {
            return PreferencesUtil.getInstance(context).readPreferencesBoolean(ALLOW_CREDIT_CARD_PAYMENT);
        }
    }

    public static final class Rides {
        /**
         * Ids are stored as one string with a comma before and after every id, for example
         * ",42,7,", so removal can match a whole id between commas.
         */
        private static final String DO_NOT_TRACK_BOOKINGS = "do_not_track_bookings";

        public static void addADoNotTrackBooking(Context context, Booking booking) {
            // A null booking is ignored and nothing is written.
            if (booking != null) {
                String doNotTrackBookingsConcatenated = PreferencesUtil.getInstance(context).readPreferencesString(DO_NOT_TRACK_BOOKINGS);
                // The first add creates ",42,"; later adds append the id and a comma, so adding 7
                // gives ",42,7,". An id added twice is stored twice.
                if (doNotTrackBookingsConcatenated == null) {
                    doNotTrackBookingsConcatenated = "," + booking.getId() + ",";
                } else {
                    doNotTrackBookingsConcatenated += booking.getId() + ",";
                }
                PreferencesUtil.getInstance(context).writeToPreferences(DO_NOT_TRACK_BOOKINGS, doNotTrackBookingsConcatenated);
            }
        }

        public static List<String> getDoNotTrackRBookingsIds(Context context) {
            List<String> doNotTrackRidesIds;
            String doNotTrackBookingsConcatenated = PreferencesUtil.getInstance(context).readPreferencesString(DO_NOT_TRACK_BOOKINGS);
            // Splitting ",42,7," on commas yields "", "42", "7": String.split keeps the leading
            // empty element but drops trailing ones. The result is either fixed-size from
            // Arrays.asList or the immutable empty list, so callers cannot add to it.
            if (!StringUtil.isEmpty(doNotTrackBookingsConcatenated)) {
                doNotTrackRidesIds = Arrays.asList(doNotTrackBookingsConcatenated.split(","));
            } else {
                doNotTrackRidesIds = Collections.emptyList();
            }
            return doNotTrackRidesIds;
        }

        public static void removeADoNotTrackBooking(Context context, String rideId) {
            if (!StringUtil.isEmpty(rideId)) {
                String doNotTrackBookingsConcatenated = PreferencesUtil.getInstance(context).readPreferencesString(DO_NOT_TRACK_BOOKINGS);
                if (!StringUtil.isEmpty(doNotTrackBookingsConcatenated)) {
                    // Matching ",42," rather than "42" keeps a removal of id 4 from touching 42.
                    // Replacing the match with one comma keeps the delimiters, so removing 42 from
                    // ",42,7," leaves ",7,". Removing the last id leaves ",", which split turns
                    // into an empty list.
                    doNotTrackBookingsConcatenated = doNotTrackBookingsConcatenated.replace("," + rideId + ",", ",");
                    PreferencesUtil.getInstance(context).writeToPreferences(DO_NOT_TRACK_BOOKINGS, doNotTrackBookingsConcatenated);
                }
            }
        }
    }
}

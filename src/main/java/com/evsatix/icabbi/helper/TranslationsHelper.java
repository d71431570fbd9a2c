/*
 * Maps known English server messages and vehicle names to localized string resources. Both static
 * maps are filled once in the static block. translate and translateVehicleName each scan their own
 * map for a case-insensitive whole-text match, returning the resource string, or the label
 * unchanged when nothing matches.
 */
package com.evsatix.icabbi.helper;

import android.content.Context;

import com.evsatix.icabbi.R;

import java.util.HashMap;
import java.util.Map;

public class TranslationsHelper {

    private static final Map<String, Integer> TRANSLATIONS_MAP;
    private static final Map<String, Integer> TRANSLATIONS_VEHICLES;

    static {
        TRANSLATIONS_MAP = new HashMap<>();
        TRANSLATIONS_MAP.put("Searching for closest driver", R.string.ws_searching_for_driver);
        TRANSLATIONS_MAP.put("Driver information updating", R.string.ws_driver_info_updating);
        TRANSLATIONS_MAP.put("Booking canceled", R.string.ws_booking_canceled);
        TRANSLATIONS_MAP.put("Please call us to cancel this booking as the passenger is marked as on board", R.string.ws_call_to_cancel);
        TRANSLATIONS_MAP.put("You already have active booking. Please cancel it before booking another", R.string.ws_booking_already_active);
        TRANSLATIONS_MAP.put("As advised", R.string.ws_as_advice);
        TRANSLATIONS_MAP.put("We sent you a message less than 60 seconds ago. Please try later", R.string.ws_sms_delay);
        // Two differently worded texts share ws_sms_delay, so both forms of the message translate
        // to the same string.
        TRANSLATIONS_MAP.put("We sent you message less than 60 seconds ago. Plese try later", R.string.ws_sms_delay);
        TRANSLATIONS_MAP.put("Dropoff must be defined", R.string.ws_dropoff_necessary);
        TRANSLATIONS_MAP.put("A route cannot be determined", R.string.ws_root_cannot_be_determined);
        TRANSLATIONS_MAP.put("Please wait, your booking is being processed", R.string.ws_processing_booking);
        TRANSLATIONS_MAP.put("Your booking has been cancelled", R.string.ws_booking_has_been_canceled);

        // Vehicle names sit in a separate map, so translate never converts them and
        // translateVehicleName never converts messages.
        TRANSLATIONS_VEHICLES = new HashMap<>();
        TRANSLATIONS_VEHICLES.put("Closest car", R.string.ws_vehicle_closest_car);
        TRANSLATIONS_VEHICLES.put("Regular 6 seater", R.string.ws_vehicle_regular_6_seater);
    }

    /**
     * Scans the keys rather than calling get because matching ignores case, e.g. "booking
     * canceled" still yields ws_booking_canceled; a label that merely contains a key is returned
     * as passed. label must not be null, since equalsIgnoreCase is called on it.
     */
    public static String translate(Context context, String label){
        for (String key : TRANSLATIONS_MAP.keySet()) {
            if(label.equalsIgnoreCase(key)){
                label = context.getString(TRANSLATIONS_MAP.get(key));
                break;
            }
        }

        return label;
    }

    /**
     * Same case-insensitive scan as translate, over the vehicle map only.
     */
    public static String translateVehicleName(Context context, String label){
        for (String key : TRANSLATIONS_VEHICLES.keySet()) {
            if(label.equalsIgnoreCase(key)){
                label = context.getString(TRANSLATIONS_VEHICLES.get(key));
                break;
            }
        }

        return label;
    }
}

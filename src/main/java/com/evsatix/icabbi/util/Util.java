/*
 * Static helpers for UI and device state. They check threads, test collections for null or empty,
 * hide the keyboard and map currency codes, card types and vehicle names to symbols or drawable
 * IDs. They also convert dp to px and report whether location is switched on. The methods share no
 * state. Text checks go through StringUtil.isEmpty, so the literal "null" counts as blank.
 */
package com.evsatix.icabbi.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CreditCard;

import java.util.List;
import java.util.Map;

public class Util {


    /**
     * True only on the thread that owns the main Looper.
     */
    public static final boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isListEmptyOrNull(List<?> list){
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmptyOrNull(Object[] array){
        return (array == null || array.length <= 0);
    }

    public static boolean isMapEmptyOrNull(Map<?, ?> map){
        return (map == null || map.isEmpty());
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs a focused view's
     * window token.
     */
    public static void closeSoftKeyboard(Activity activity){
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gets the currency sign.
     *
     * @param currency The currency code.
     * @return The currency sign.
     */
    public static String getCurrencySign(String currency){
        // The code match ignores case, and USD and CAD share the dollar sign. Any other code, or a
        // null or blank one, is returned unchanged.
        if (!StringUtil.isEmpty(currency)) {
            switch (currency.toUpperCase()) {
                case "USD":
                case "CAD":
                    return "$";
                case "GBP":
                    return "\u00A3";
                case "EUR":
                    return "\u20ac";
                default:
                    return currency;
            }
        }return currency;
    }

    /**
     * Gets the credit card icon.
     *
     * @param card The credit card.
     * @return The resource ID of the card icon.
     */
    public static int getCreditCardIcon(CreditCard card){
        // card must be non-null. Type names match ignoring case, with two accepted spellings each
        // for Mastercard and JCB; unknown or blank types keep the placeholder icon.
        int cardIcon = R.drawable.ic_card_place_holder;
        if(!StringUtil.isEmpty(card.getCardType())){
            String cardType = card.getCardType();
            if("American Express".equalsIgnoreCase(cardType)){
                cardIcon = R.drawable.ic_card_amex;
            }else if("mastercard".equalsIgnoreCase(cardType) || "master card".equalsIgnoreCase(cardType)){
                cardIcon = R.drawable.ic_card_mastercard;
            }else if("Visa".equalsIgnoreCase(cardType)){
                cardIcon = R.drawable.ic_card_visa;
            }else if("Discover".equalsIgnoreCase(cardType)){
                cardIcon = R.drawable.ic_card_discover;
            }else if("Diners".equalsIgnoreCase(cardType)){
                cardIcon = R.drawable.ic_card_diners;
            }else if("JCB".equalsIgnoreCase(cardType) || "JSB".equalsIgnoreCase(cardType)){
                cardIcon = R.drawable.ic_card_jcb;
            }
        }

        return cardIcon;
    }

    /**
     * Shorthand for the non-activated icon.
     */
    public static int getVehicleDrawable(String vehicle){
        return getVehicleDrawable(vehicle, false);
    }

    /**
     * isActivated selects the _black variant. LIMO, unknown names and null all fall to the sedan
     * icons, and Wheelchair shares the taxi icons; every branch replaces the initial value.
     */
    public static int getVehicleDrawable(String vehicle, boolean isActivated){
        int drawableId = R.drawable.ic_vehicle_sedan_black;
        if("SEDAN".equalsIgnoreCase(vehicle)){
            drawableId = (isActivated) ? R.drawable.ic_vehicle_sedan_black : R.drawable.ic_vehicle_sedan;
        }else if("SUV".equalsIgnoreCase(vehicle)){
            drawableId = (isActivated) ? R.drawable.ic_vehicle_suv_black : R.drawable.ic_vehicle_suv;
        }else if("VAN".equalsIgnoreCase(vehicle)){
            drawableId = (isActivated) ? R.drawable.ic_vehicle_van_black : R.drawable.ic_vehicle_van;
        }else if("TAXI XL".equalsIgnoreCase(vehicle)){
            drawableId = (isActivated) ? R.drawable.ic_vehicle_taxi_xl_black : R.drawable.ic_vehicle_taxi_xl;
        }else if("TAXI".equalsIgnoreCase(vehicle) || "Wheelchair".equalsIgnoreCase(vehicle)){
            drawableId = (isActivated) ? R.drawable.ic_vehicle_taxi_black : R.drawable.ic_vehicle_taxi;
        }else if("LIMO".equalsIgnoreCase(vehicle)){
            drawableId = (isActivated) ? R.drawable.ic_vehicle_sedan_black : R.drawable.ic_vehicle_sedan;
        }else if("CLOSEST".equalsIgnoreCase(vehicle)){
            drawableId = (isActivated) ? R.drawable.ic_vehicle_closest_black : R.drawable.ic_vehicle_closest;
        }else{
            drawableId = (isActivated) ? R.drawable.ic_vehicle_sedan_black : R.drawable.ic_vehicle_sedan;
        }

        return drawableId;
    }

    /**
     * Converts density pixel to pixel.
     * @param dpValue The density pixel value.
     * @return The pixel.
     */
    public static int dpToPx(int dpValue){
        // Uses the system display metrics rather than a context's, and the cast truncates: at
        // density 2.625, 10 dp is 26.25 and becomes 26 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int)(dpValue * displayMetrics.density);
    }

    /**
     * Converts pixel to density pixel.
     * @param pxValue The pixel value.
     * @return The density pixel.
     */
    public static int pxToDp(int pxValue){
        // Also truncates: at density 2.625, 100 px is about 38.1 and returns 38 dp, and 38 dp
        // converts back to only 99 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int)(pxValue / displayMetrics.density);
    }

    /**
     * Verify if the location it's enabled on the gps menu
     *
     * @param context The activity context
     * @return true if the location it's enabled otherwise false
     */
    public static boolean isLocationEnabled(Context context) {
        boolean isEnabled = true;

        // From KitKat on, any LOCATION_MODE other than OFF counts as enabled; a missing setting is
        // logged and reported as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;

            } catch (Settings.SettingNotFoundException e) {
                isEnabled = false;
                LogUtil.e(Util.class, e.getLocalizedMessage());
            }
        } else {
            // Older releases expose a list of allowed providers instead; a blank list, or the text
            // "null", means location is off.
            String locationProviders = Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !StringUtil.isEmpty(locationProviders);
        }

        return isEnabled;
    }
}

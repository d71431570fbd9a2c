/*
 * Loads the country-code list from the "CountryCodes" asset, parsed as JSON with Gson, and looks
 * up one entry by its code. getCountryCodes builds the list that findCountryCode then searches.
 */
package com.evsatix.icabbi.util;

import android.content.res.AssetManager;

import com.evsatix.icabbi.entities.CountryCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CountryCodesUtil {

    private static final String COUNTRY_CODES_FILE = "CountryCodes";

    /**
     * Returns a list of country codes.
     *
     * @param asset
     * @return
     */
    public static List<CountryCode> getCountryCodes(AssetManager asset) {
        List<CountryCode> countryCodes;
        try {
            InputStream is = asset.open(COUNTRY_CODES_FILE);
            int size = is.available();
            byte[] buffer = new byte[size];
            // The whole asset is read into one buffer sized by available(), then decoded as UTF-8
            // before parsing.
            is.read(buffer);
            is.close();

            // The anonymous TypeToken subclass keeps the generic ArrayList<CountryCode> type,
            // which erasure would otherwise lose, so Gson builds CountryCode elements.
            Type type = new TypeToken<ArrayList<CountryCode>>() {
            }.getType();
            String countryCodesJson = new String(buffer, "UTF-8");
            Gson gson = new Gson();
            countryCodes = gson.fromJson(countryCodesJson, type);
        } catch (Exception ex) {
            // Any failure, from opening the asset to parsing it, gives null rather than an empty
            // list.
            countryCodes = null;
            LogUtil.e(CountryCodesUtil.class, ex.getMessage(), ex);
        }
        return countryCodes;
    }

    /**
     * The match ignores case, so "ie" finds code "IE", and the first matching entry wins. The
     * result is null for a null or empty list or when nothing matches.
     */
    public static CountryCode findCountryCode(List<CountryCode> countryCodes, String deviceLocale) {
        if(!Util.isListEmptyOrNull(countryCodes)) {
            for(CountryCode countryCode : countryCodes) {
                if(countryCode.getCode().equalsIgnoreCase(deviceLocale)) {
                    return countryCode;
                }
            }
        }
        return null;
    }

}

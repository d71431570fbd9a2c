/*
 * Supplies the shared pieces that requests are built from: a query-string builder for GET, a
 * file-extension MIME lookup for multipart parts, fixed header pairs, two default header lists and
 * the endpoint URLs. HttpClient calls addParamsToGetURL and getMimeType while it builds a request,
 * and callers can hand the header lists to HttpProcessor.addHeaders. The helpers are static and
 * keep no state; the endpoint constants are fixed once when Url is loaded.
 */
package com.evsatix.icabbi.http;

import android.content.Context;
import android.support.v4.util.Pair;
import android.webkit.MimeTypeMap;

import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HttpHelper {

    public static final String MIME_TEXT_HTML = "text/html";

    /**
     * Appends the parameters in reverse list order, joining each key and value exactly as given,
     * with no encoding. Example: URL "u" with [(a,1),(b,2)] gives "u?b=2&a=1". A null or empty
     * list returns the URL unchanged, and a list holding only null pairs gives the URL plus a bare
     * question mark.
     */
    public static final String addParamsToGetURL(String url, List<Pair<String, String>> params) {
        String finalUrl = "";
        if (!Util.isListEmptyOrNull(params)) {
            finalUrl += "?";
            for (int i = params.size() - 1; i > -1; i--) {
                Pair<String, String> param = params.get(i);
                if (param != null) {
                    String paramString = param.first + "=" + param.second;
                    // A length of 1 means only the question mark is present so far, so the first
                    // pair gets no ampersand.
                    if (finalUrl.length() > 1) {
                        finalUrl += "&" + paramString;
                    } else {
                        finalUrl += paramString;
                    }
                }
            }
        }
        return url + finalUrl;
    }

    /**
     * The extension comes from the path text alone through Android's MimeTypeMap; the file itself
     * is never read.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static Pair<String, String> getContentTypeHeader() {
        return new Pair<>("Content-Type", "application/json");
    }

    public static Pair<String, String> getAppNameHeader() {
        return new Pair<>("application-name", "Example Cab");
    }

    public static Pair<String, String> getAppVersionHeader() {
        return new Pair<>("application-version", ".5");
    }

    public static Pair<String, String> getClientTypeHeader() {
        return new Pair<>("client-type", "Android");
    }

    public static Pair<String, String> getAppKeyHeader() {
        return new Pair<>("application-key", "YOUR_APPLICATION_KEY");
    }

    /**
     * Any French default locale, such as "fr" or "fr_FR", maps to fr-CA; every other locale, such
     * as "de_DE", falls back to en-GB.
     */
    public static Pair<String, String> getLanguageHeader() {
        String selectedLanguage = Locale.getDefault().toString();
        if ("fr".equals(selectedLanguage) || selectedLanguage.startsWith("fr_")) {
            selectedLanguage = "fr-CA";
        } else {
            selectedLanguage = "en-GB";
        }
        return new Pair<>("zoom-language", selectedLanguage);
    }

    /**
     * Arrays.asList returns a fixed-size list.
     */
    public static List<Pair<String, String>> getDefaultHeaders() {
        // When this list goes through HttpProcessor.addHeaders, that method and HttpClient each
        // reverse it, so the headers go out in the order listed here.
        return Arrays.asList(
                HttpHelper.getContentTypeHeader(),
                HttpHelper.getAppNameHeader(),
                HttpHelper.getAppVersionHeader(),
                HttpHelper.getAppKeyHeader(),
                HttpHelper.getClientTypeHeader(),
                HttpHelper.getLanguageHeader());
    }

    /**
     * This is the same as getDefaultHeaders() plus the Authorization header built from the stored
     * session token.
     */
    public static List<Pair<String, String>> getDefaultHeaders(Context context) {
        return Arrays.asList(
                HttpHelper.getContentTypeHeader(),
                HttpHelper.getAppNameHeader(),
                HttpHelper.getAppVersionHeader(),
                HttpHelper.getAppKeyHeader(),
                HttpHelper.getClientTypeHeader(),
                HttpHelper.getLanguageHeader(),
                HttpHelper.getTokenHeader(context));
    }

    /**
     * The token type and token value are joined by one space and read from preferences on each
     * call, so a stored token that has changed is picked up by the next header built.
     */
    public static Pair<String, String> getTokenHeader(Context context) {
        return new Pair<>("Authorization",
                PrefsManager.UserSession.getTokenType(context)
                        + " "
                        + PrefsManager.UserSession.getTokenValue(context));
    }

    /**
     * Holds the endpoint URLs as constants, computed once when this nested class loads.
     */
    public static class Url {

        private static final String PRODUCTION_ENDPOINT = "https://api.example";

        private static final String STAGE_ENDPOINT = "http://stage.example";

        /**
         * Every endpoint below is built from this at class load; the system property
         * "icabbi.base_url" (read once) points the app at another server, such as stage.
         */
        public static final String BASE_URL = System.getProperty("icabbi.base_url", PRODUCTION_ENDPOINT);

        /**
         * Each path is appended directly to BASE_URL, so the base must not end with a slash.
         */
        public static final String LOGIN = BASE_URL + "/Token";

        public static final String REGISTER = BASE_URL + "/api/Account/Register";

        public static final String TENANT_SETTINGS = BASE_URL + "/api/Tenants/Settings";

        public static final String CHANGE_PASSWORD = BASE_URL + "/api/Account/ChangePassword";

        public static final String SEND_SMS_CODE = BASE_URL + "/api/Account/SendSmsCode";

        public static final String LOGIN_USING_SMS_CODE = BASE_URL + "/api/Account/LoginUsingSmsCode";

        public static final String LOGOUT = BASE_URL + "/api/Account/Logout";

        public static final String RESET_PASSWORD = BASE_URL + "/api/PasswordReset";

        public static final String FAVORITE_ADDRESSES = BASE_URL + "/api/FavoriteAddress";

        public static final String QUOTES = BASE_URL + "/api/quotes";

        public static final String BOOKING = BASE_URL + "/api/Booking";

        public static final String BOOKING_CANCEL = BASE_URL + "/api/booking/cancel";

        public static final String CLOSEST_DRIVERS = BASE_URL + "/api/ClosestDriverPositions";

        public static final String BOOKING_HIDE = BASE_URL + "/api/booking/hide";

        public static final String RATE_RIDE = BASE_URL + "/api/RideRatings";

        public static final String CREDIT_CARD = BASE_URL + "/api/TaxiMarketplaceCreditCard";

        public static final String ACCOUNT = BASE_URL + "/api/Account";

        public static final String TRACK_BOOKING = BASE_URL + "/api/booking/track";

        public static final String TRACK_BOOKING_URL = BASE_URL + "/api/booking/trackurl";

        /**
         * Uses its own system property for the geocoding host, independent of BASE_URL, and
         * defaults to the Google Maps Geocoding API.
         */
        public static final String GEOCODE = System.getProperty("icabbi.geocode_url", "https://maps.googleapis.com") + "/maps/api/geocode/json";
    }
}

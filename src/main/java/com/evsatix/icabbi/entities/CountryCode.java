package com.evsatix.icabbi.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the bundled country list, e.g. {"name":"United States","dial_code":"+1","code":"US"};
 * the name is not read.
 */
public class CountryCode {

    /**
     * Gson skips "name", as there is no field for it.
     */
    @SerializedName("dial_code") private String dialCode;
    @SerializedName("code") private String code;

    /**
     * ISO 3166 alpha-2 code, e.g. "US".
     */
    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    /**
     * E.g. "US (+1)": the only digits in it are the dial code's.
     */
    @Override
    public String toString() {
        // A missing code or dial code prints as "null".
        return code + " (" + dialCode + ")";
    }
}

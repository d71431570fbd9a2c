package com.evsatix.icabbi.util;

import android.text.TextUtils;

import com.evsatix.icabbi.entities.CreditCardType;

import java.util.Calendar;

public class CreditCardUtil {

    /**
     * Guesses the card brand from its leading digits only, checking longer prefixes only after
     * shorter ones fail. Each step needs the input to be digits, since Integer.valueOf throws on
     * anything else.
     */
    public static CreditCardType predictType(String ccNumber) {
        if (TextUtils.isEmpty(ccNumber)) {
            return CreditCardType.UNKNOWN;
        }
        // check for Visa
        if (ccNumber.startsWith("4")) {
            return CreditCardType.VISA;
        }

        // need at least 2 digits to check for the rest
        if (ccNumber.length() < 2) {
            return CreditCardType.UNKNOWN;
        }

        int prefix = Integer.valueOf(ccNumber.substring(0, 2));

        // Check for Amex
        if (prefix == 34 || prefix == 37) {

            return CreditCardType.AMEX;

        }

        // check for Diners
        if (prefix == 36 || prefix == 38 || prefix == 39) {

            return CreditCardType.DINERS;

        }

        // check for MasterCard
        if (isBetween(prefix, 50, 55)) {

            return CreditCardType.MASTER;

        }

        // check for Discover
        if (prefix == 65) {

            return CreditCardType.DISCOVER;

        }

        // need at least 3 digits to check for the rest
        if (ccNumber.length() < 3) {

            return CreditCardType.UNKNOWN;

        }

        prefix = Integer.valueOf(ccNumber.substring(0, 3));

        // Check for Diners
        if (isBetween(prefix, 300, 305) || prefix == 309) {

            return CreditCardType.DINERS;

        }

        // Check for Discover
        if (isBetween(prefix, 644, 649)) {

            return CreditCardType.DISCOVER;

        }

        // need at lease 4 digits to check for the rest
        if (ccNumber.length() < 4) {

            return CreditCardType.UNKNOWN;

        }

        prefix = Integer.valueOf(ccNumber.substring(0, 4));

        // check for JCB
        if (isBetween(prefix, 3528, 3589)) {

            return CreditCardType.JCB;

        }

        // Check for Discover
        if (prefix == 6011) {

            return CreditCardType.DISCOVER;

        }

        // need at lease 6 digits to check for the rest
        if (ccNumber.length() < 6) {

            return CreditCardType.UNKNOWN;

        }

        prefix = Integer.valueOf(ccNumber.substring(0, 6));

        // Check for Discover
        if (isBetween(prefix, 622126, 622925)) {

            return CreditCardType.DISCOVER;

        }

        return CreditCardType.UNKNOWN;

    }

    /**
     * Inclusive on both ends: isBetween(55, 50, 55) is true.
     */
    private static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    /**
     * Parses "MM/YY" and returns {month, four-digit year}. Returns null when the input is empty,
     * has no single "/", is not numeric, or is already past.
     */
    public static int[] getDates(String inputFieldDate) {
        int month, year, thisMonth, thisYear;
        int[] dates = null;

        if (!TextUtils.isEmpty(inputFieldDate) && inputFieldDate.contains("/")) {

            String[] str = inputFieldDate.split("/");
            if (str == null || str.length != 2) {
                return dates;
            }

            try {

                month = Integer.valueOf(str[0]);

                year = Integer.valueOf(str[1]);

            } catch (NumberFormatException nfe) {

                LogUtil.e(CreditCardUtil.class,nfe.getLocalizedMessage());
                return dates;

            }

            // Calendar.MONTH counts from 0, so it is moved to count from 1 like the entered month.
            thisMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            thisYear = Calendar.getInstance().get(Calendar.YEAR);

            // Adjust the century to the year: only a year more than 50 behind this one is in the
            // next century, so a year just gone stays past.
            if (thisYear % 100 - year > 50) {
                year += (thisYear / 100 + 1) * 100;
            } else {
                year += (thisYear / 100) * 100;
            }

            if (thisYear < year || (thisYear == year && thisMonth <= month)) {
                dates = new int[] { month, year };
            }

        }
        return dates;

    }

    /**
     * Needs at least 3 characters, all numeric. Leading zeros are lost by the integer conversion,
     * so "012" becomes 12.
     */
    public static Integer getCVC(String inputFieldCVC) {
        Integer cvc = null;
        if (!TextUtils.isEmpty(inputFieldCVC) && inputFieldCVC.length() >= 3) {
            try {
                cvc = Integer.valueOf(inputFieldCVC);
            } catch (NumberFormatException nfe) {

                LogUtil.e(CreditCardUtil.class,nfe.getLocalizedMessage());

            }

        }
        return cvc;

    }

}

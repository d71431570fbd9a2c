/*
 * Pairs each card brand with its display name, icon, number pattern and a length, and detects a
 * brand either from its name or from a card number. UNKNOWN has no pattern and is the result
 * whenever no brand fits.
 */
package com.evsatix.icabbi.entities;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.evsatix.icabbi.R;

public enum  CreditCardType {

    AMEX("American Express", R.drawable.ic_card_amex, "^3[47][0-9]{13}$", 17),
    DINERS("Diners Club", R.drawable.ic_card_diners, "^3(?:0[0-5]|[68][0-9])[0-9]{11}$", 19),
    DISCOVER("Discover", R.drawable.ic_card_discover, "^6(?:011|5[0-9]{2})[0-9]{12}$", 19),
    JCB("JCB", R.drawable.ic_card_jcb, "^(?:2131|1800|35\\d{3})\\d{11}$", 19),
    MASTER("MasterCard", R.drawable.ic_card_mastercard, "^5[1-5][0-9]{14}$", 19),
    VISA("Visa", R.drawable.ic_card_visa, "^4[0-9]{12}(?:[0-9]{3})?$", 19),
    UNKNOWN("", R.drawable.ic_card_place_holder, null, 19);

    public final String rawValue;
    @DrawableRes public final int iconRes;
    public final String regex;
    public final int maxLength;

    CreditCardType(String value, @DrawableRes int iconRes, String regex, int maxLength) {
        this.rawValue = value;
        this.iconRes = iconRes;
        this.regex = regex;
        this.maxLength = maxLength;
    }

    /**
     * Matches the display name exactly and case-sensitively, so "Visa" gives VISA but "visa" gives
     * UNKNOWN; null or empty input also gives UNKNOWN.
     */
    public static CreditCardType getTypeByRawValue(String rawValue){
        if(!TextUtils.isEmpty(rawValue)){
            for(CreditCardType type : CreditCardType.values()){
                if(type.rawValue.equals(rawValue)){
                    return type;
                }
            }
        }

        return CreditCardType.UNKNOWN;
    }

    /**
     * Tries each pattern in declaration order and returns the first one that matches the whole
     * string; UNKNOWN is skipped because it has no pattern. The number must be bare digits:
     * "4123456789012345" has 16 digits starting with 4 and matches VISA, while the same digits
     * with spaces match nothing and give UNKNOWN.
     */
    public static CreditCardType getTypeByRegex(String cardNumber){
        if(!TextUtils.isEmpty(cardNumber)){
            for(CreditCardType type : CreditCardType.values()){
                if(!TextUtils.isEmpty(type.regex) && cardNumber.matches(type.regex)){
                    return type;
                }
            }
            return UNKNOWN;
        }

        return CreditCardType.UNKNOWN;
    }
}

/*
 * Single process-wide instance that formats prices to two decimal places, rounding up, with its
 * DecimalFormat created on demand and held only weakly.
 */
package com.evsatix.icabbi.helper;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ZoomSingleton {

    private WeakReference<DecimalFormat> wrDecimalFormat;

    private static ZoomSingleton instance = new ZoomSingleton();

    public static ZoomSingleton getInstance(){
        return instance;
    }

    private ZoomSingleton(){
        // Do nothing , just initialized the instance
    }

    public String getRoundedPrice(double price) {
        // The weak reference lets the garbage collector drop the formatter, which is rebuilt here
        // whenever the reference is missing or cleared.
        DecimalFormat decimalFormat = wrDecimalFormat == null ? null : wrDecimalFormat.get();
        if (decimalFormat == null) {
            // CEILING rounds toward positive infinity, so 12.341 gives "12.35" and -1.239 gives
            // "-1.23"; the # pattern drops a zero integer part, so 0.5 gives ".50".
            decimalFormat = new DecimalFormat("#.00");
            decimalFormat.setRoundingMode(RoundingMode.CEILING);
            wrDecimalFormat = new WeakReference<>(decimalFormat);
        }
        return decimalFormat.format(price);
    }
}

/*
 * Orders quotes by ascending ETA, nearest first.
 */
package com.evsatix.icabbi.helper;

import com.evsatix.icabbi.entities.Quote;

import java.util.Comparator;

public class QuoteClosestSorter implements Comparator<Quote> {

    public static final int NO_ETA = 1000000;

    @Override
    public int compare(Quote lhs, Quote rhs) {
        // A missing ETA counts as NO_ETA, so such quotes go after any smaller ETA, and two missing
        // ones compare equal.
        int etaLeft = lhs.getEta() != null ? lhs.getEta() : NO_ETA;
        int etaRight = rhs.getEta() != null ? rhs.getEta() : NO_ETA;

        return etaLeft < etaRight ? -1 : etaLeft == etaRight ? 0 : 1;
    }

}

/*
 * Lists the ways quotes can be sorted, each paired with the string resource used as its label.
 */
package com.evsatix.icabbi.entities;

import com.evsatix.icabbi.R;

public enum  QuotesSorter{
    CLOSEST(R.string.fnb_ab_filter_closest),
    BEST_RATED(R.string.fnb_ab_filter_rating),
    CHEAPEST(R.string.fnb_ab_filter_cheapest);

    public final int text;

    QuotesSorter(int text) {
        this.text = text;
    }

}

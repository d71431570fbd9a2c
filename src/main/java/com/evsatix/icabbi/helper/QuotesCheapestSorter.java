package com.evsatix.icabbi.helper;

import com.evsatix.icabbi.entities.Quote;

import java.util.Comparator;

/**
 * Orders Quote objects from the cheapest to the most expensive. Quotes without
 * a price (zero) are placed after the priced ones.
 */
public class QuotesCheapestSorter implements Comparator<Quote> {

    @Override
    public int compare(Quote lhs, Quote rhs) {
        // Fixed quotes compare by price and estimates by their minimum price.
        double oneQuotePriceMin = lhs.isFixedPrice() ? lhs.getPrice() : lhs.getPriceMin();
        double twoQuotePriceMin = rhs.isFixedPrice() ? rhs.getPrice() : rhs.getPriceMin();

        // A price of zero counts as no price, so these quotes sort after all priced quotes.
        if(oneQuotePriceMin == 0 && twoQuotePriceMin == 0){
            return 0;
        }
        else if(oneQuotePriceMin == 0){
            return 1;
        } else if (twoQuotePriceMin != 0){
            return oneQuotePriceMin < twoQuotePriceMin ? -1 : oneQuotePriceMin == twoQuotePriceMin ? 0 : 1;
        } else {
            return -1;
        }
    }
}

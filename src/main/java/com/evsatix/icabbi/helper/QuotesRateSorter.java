/*
 * Orders quotes by their company's rating, highest first, with equal ratings compared as equal.
 */
package com.evsatix.icabbi.helper;

import com.evsatix.icabbi.entities.Quote;

import java.util.Comparator;

public class QuotesRateSorter implements Comparator<Quote> {

    @Override
    public int compare(Quote lhs, Quote rhs) {
        // Both quotes need a company, since getRating is called on it directly.
        double ratingOne = lhs.getCompany().getRating();
        double ratingTwo = rhs.getCompany().getRating();

        return ratingOne > ratingTwo ? -1 : ratingOne == ratingTwo ? 0 : 1;
    }
}

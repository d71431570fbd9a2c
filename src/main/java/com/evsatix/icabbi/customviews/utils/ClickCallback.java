package com.evsatix.icabbi.customviews.utils;

/**
 * A version of OnClickListener that has a parameter.
 */
public interface ClickCallback {

    /**
     * Defines a common callback for when a view is clicked.
     *
     * @param tag object.
     */
    void onClick(Object tag);
}

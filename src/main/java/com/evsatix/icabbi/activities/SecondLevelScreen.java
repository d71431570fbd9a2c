/*
 * Lets a fragment shown by SecondLevelActivity hide the toolbar and consume back presses.
 */
package com.evsatix.icabbi.activities;

public interface SecondLevelScreen {

    boolean useToolbarVisible();

    boolean onBackPressed();
}

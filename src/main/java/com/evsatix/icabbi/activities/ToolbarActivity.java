package com.evsatix.icabbi.activities;

import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Toolbar access for hosted fragments, which check for it with instanceof.
 */
public interface ToolbarActivity {

    Toolbar getToolbar();

    void setToolbarTitle(String title);

    void setToolbarTitle(@StringRes int titleRes);

    /**
     * Shows the text action in the toolbar; the listener runs when it is clicked.
     */
    void setToolbarAction(String action, View.OnClickListener actionToPerform);

    /**
     * Shows or hides the toolbar's progress indicator.
     */
    void showHideProgress(boolean show);

    /**
     * Shows or hides the action set by setToolbarAction.
     */
    void showHideAction(boolean show);
}

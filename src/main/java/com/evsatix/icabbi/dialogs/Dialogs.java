package com.evsatix.icabbi.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

/**
 * Builds the app's common dialogs; callers show them.
 */
public class Dialogs {

    /**
     * A spinner with a message; cancelable unless the caller says otherwise.
     */
    public static Dialog buildProgressDialog(Context context, @StringRes int message) {
        ProgressDialog dialog = new ProgressDialog(context);
        // The message is resolved once, when the dialog is built.
        dialog.setMessage(context.getString(message));
        return dialog;
    }

    /**
     * A yes/no question: yes runs the given listener, no only closes the dialog.
     */
    public static AlertDialog buildActionDialog(Context context, String message, DialogInterface.OnClickListener onYes, String yes, String no) {
        // Created, not shown; the null listener on no just dismisses.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yes, onYes)
                .setNegativeButton(no, null)
                .create();
    }

    public static AlertDialog buildActionDialog(Context context, @StringRes int message, DialogInterface.OnClickListener onYes, @StringRes int yes, @StringRes int no) {
        // Resolves the three resources with the given context, then builds as above.
        return buildActionDialog(context, context.getString(message), onYes, context.getString(yes), context.getString(no));
    }
}

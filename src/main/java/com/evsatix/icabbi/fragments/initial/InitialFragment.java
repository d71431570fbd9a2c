/*
 * Keeps at most one short toast on screen for the sign-in and sign-up screens. Each showToast call
 * cancels the previous toast before showing its own, so a new message replaces the old one instead
 * of queuing behind it.
 */
package com.evsatix.icabbi.fragments.initial;

import android.app.Fragment;
import android.widget.Toast;

/**
 * Base of the sign-in and sign-up screens hosted by InitialActivity.
 */
public class InitialFragment extends Fragment {

    private Toast toast;

    protected void showToast(int resText) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getActivity(), resText, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}

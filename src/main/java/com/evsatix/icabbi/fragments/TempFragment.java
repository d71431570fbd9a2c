/*
 * Placeholder screen that builds its whole view in code: a full-size, centred text view in the
 * Maven Pro font at 25sp, showing a fixed notice.
 */
package com.evsatix.icabbi.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;

public class TempFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes its context from container, so the fragment must be added with a parent view.
        CustomFontTextView textView = new CustomFontTextView(container.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setFont(CustomFontTextView.Font.MAVEN_PRO, Typeface.NORMAL);
        // Uses sp units, so the text follows the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        textView.setText("Needs to be implemented!");
        return textView;
    }
}

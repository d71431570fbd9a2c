package com.evsatix.icabbi.customviews.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;

/**
 * EditText that can take one of the app's bundled fonts, see CustomFontTextView.Font.
 */
public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context) {
        super(context);
    }

    public void setFont(CustomFontTextView.Font font, int style) {
        // A new typeface is read from assets on each call; the style only chooses the file.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font.getFontName(style)));
    }
}

package com.evsatix.icabbi.customviews.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can take one of the app's bundled fonts from assets/fonts.
 */
public class CustomFontTextView extends TextView {

    /**
     * The bundled font families; each maps a Typeface style to a file in assets/fonts.
     */
    public enum Font {
        /**
         * Both families share the same bold file.
         */
        MAVEN_PRO("MavenPro-Regular.ttf", "MavenPro-Bold.ttf"),
        MAVEN_PRO_MEDIUM("MavenPro-Medium.ttf", "MavenPro-Bold.ttf");

        private final String regular;
        private final String bold;

        Font(String regular, String bold) {
            this.regular = regular;
            this.bold = bold;
        }

        /**
         * File name inside assets/fonts: the bold face for Typeface.BOLD or BOLD_ITALIC, else the
         * regular one (there are no italic faces).
         */
        public String getFontName(int style) {
            // A bit test: BOLD is 1 and BOLD_ITALIC is 3, so both pick bold; ITALIC (2) picks
            // regular.
            return (style & Typeface.BOLD) != 0 ? bold : regular;
        }
    }

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(Font font, int style) {
        // Reads the file from assets on each call; the style does nothing beyond choosing the
        // file.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font.getFontName(style)));
    }
}

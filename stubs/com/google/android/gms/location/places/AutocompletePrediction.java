// Stand-in for Google Play Services' AutocompletePrediction (not served here): the full text is
// split at its first ", " into primary and secondary text. Styles are not applied.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        int comma = fullText.indexOf(", ");
        return comma < 0 ? fullText : fullText.substring(0, comma);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        int comma = fullText.indexOf(", ");
        return comma < 0 ? "" : fullText.substring(comma + 2);
    }
}

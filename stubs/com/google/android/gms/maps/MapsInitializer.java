// Stand-in for Google Play Services' MapsInitializer (not served here): there is nothing to
// set up, so it always reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}

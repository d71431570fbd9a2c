// Stand-in for Fabric (not served here): the crash reporting service can't be had, so starting
// kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Returns nothing; Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}

// Stand-in for Google Play Services' UiSettings (not served here): there are no map controls.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

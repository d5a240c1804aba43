/*
 * Stand-in for Google Play services' maps UiSettings: keeps the zoom settings it is given.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled;
    private boolean mZoomGesturesEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoomGesturesEnabled;
    }
}

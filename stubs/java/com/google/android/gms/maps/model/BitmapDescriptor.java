/*
 * Stand-in for Google Play services' maps BitmapDescriptor: names the drawable of a marker icon.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}

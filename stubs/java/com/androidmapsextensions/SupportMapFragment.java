/*
 * Stand-in for android-maps-extensions' SupportMapFragment (Google Maps). It draws no map: its view
 * is a plain empty View, and each view it makes comes with a fresh GoogleMap stand-in that keeps
 * what the app gives it.
 */
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap();
        return new View(inflater.getContext());
    }

    /** Null until the fragment's view has been made. */
    public GoogleMap getExtendedMap() {
        return mMap;
    }
}

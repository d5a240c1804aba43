/*
 * Stand-in for android-maps-extensions' GoogleMap. It draws nothing: it keeps the clustering
 * settings, map type, UI settings, markers and the last camera move so that a run can read them back.
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private ClusteringSettings mClustering;
    private int mMapType = MAP_TYPE_NORMAL;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera;

    public void setClustering(ClusteringSettings settings) {
        mClustering = settings;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public ClusteringSettings getClustering() {
        return mClustering;
    }

    public int getMapType() {
        return mMapType;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    /** The last camera move, or null. */
    public CameraUpdate getCamera() {
        return mCamera;
    }
}

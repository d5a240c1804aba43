/*
 * Stand-in for android-maps-extensions' ClusteringSettings: keeps the values it is given.
 */
package com.androidmapsextensions;

public class ClusteringSettings {

    private boolean mEnabled;
    private boolean mAddMarkersDynamically;
    /**
     * Starts at 0 in this stub; the library's default cluster size is 180.
     */
    private double mClusterSize;

    public ClusteringSettings enabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        mAddMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings clusterSize(double clusterSize) {
        mClusterSize = clusterSize;
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isAddMarkersDynamically() {
        return mAddMarkersDynamically;
    }

    public double getClusterSize() {
        return mClusterSize;
    }
}

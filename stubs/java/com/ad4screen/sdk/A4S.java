/*
 * Stand-in for the Ad4Screen (A4S) push and in-app message SDK. It sends nothing: one instance per
 * application keeps what the app gives it (do-not-track, view names, device-info bundles, lock
 * flags, started activities) so that a run or a test can read it back.
 */
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class A4S {

    private static A4S sInstance;

    private final Context mAppContext;
    private Boolean mDoNotTrack;
    private String mView;
    private final List<String> mViews = new ArrayList<>();
    private final List<Bundle> mDeviceInfos = new ArrayList<>();
    private boolean mPushNotificationLocked;
    private boolean mInAppDisplayLocked;
    private final List<Activity> mStartedActivities = new ArrayList<>();

    private A4S(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * The instance of the given context's application; a new application gets a new instance.
     */
    public static synchronized A4S get(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new A4S(app);
        }
        return sInstance;
    }

    public static void setDoNotTrackEnabled(Context context, boolean enabled) {
        get(context).mDoNotTrack = enabled;
    }

    /** Null resets the current view; every value is also kept in order in getViews(). */
    public void setView(String view) {
        mView = view;
        mViews.add(view);
    }

    public void updateDeviceInfo(Bundle info) {
        mDeviceInfos.add(info);
    }

    public void setPushNotificationLocked(boolean locked) {
        mPushNotificationLocked = locked;
    }

    public void setInAppDisplayLocked(boolean locked) {
        mInAppDisplayLocked = locked;
    }

    public void startActivity(Activity activity) {
        mStartedActivities.add(activity);
    }

    public void stopActivity(Activity activity) {
        mStartedActivities.remove(activity);
    }

    /** Null until setDoNotTrackEnabled has been called. */
    public Boolean getDoNotTrack() {
        return mDoNotTrack;
    }

    public String getView() {
        return mView;
    }

    public List<String> getViews() {
        return mViews;
    }

    public List<Bundle> getDeviceInfos() {
        return mDeviceInfos;
    }

    public boolean isPushNotificationLocked() {
        return mPushNotificationLocked;
    }

    public boolean isInAppDisplayLocked() {
        return mInAppDisplayLocked;
    }

    /** Activities started and not stopped yet. */
    public List<Activity> getStartedActivities() {
        return mStartedActivities;
    }
}

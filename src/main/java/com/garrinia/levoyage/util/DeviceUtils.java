package com.garrinia.levoyage.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.garrinia.levoyage.VPVApplication;

/**
 * Facts about the device and the installed app.
 */
public class DeviceUtils {

    static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * A tablet is a large or extra-large screen, the same test as the "-large" resource
     * qualifier of the tablet layouts.
     */
    public static boolean isTablet(Context pContext) {
        int size = pContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * versionName of the manifest, or "" if the package cannot be read.
     */
    public static String getVersionName() {
        Context context = VPVApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWarn(TAG, "Version name not found");
            return "";
        }
    }

    /**
     * Converts density-independent pixels to pixels for this screen; 10 dp gives 20 px at density 2.
     */
    public static float dipToPx(Context pContext, float pDip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDip, pContext.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context pContext) {
        return pContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context pContext) {
        return pContext.getResources().getDisplayMetrics().heightPixels;
    }
}

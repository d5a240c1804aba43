/*
 * Wraps calls whose form depends on the running Android version. It loads drawables through the
 * support library, sets a view background with whichever setter the API level offers, and answers
 * yes or no checks of the SDK level.
 */
package com.garrinia.levoyage.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

/**
 * Calls whose API changed between Android versions.
 */
public class CompatibilityUtils {

    /**
     * A new Drawable for the resource, without a theme; callers mutate() it before changing it.
     */
    public static Drawable getDrawable(Resources pResources, int pDrawableId) {
        return ResourcesCompat.getDrawable(pResources, pDrawableId, null);
    }

    public static class Ui {

        @SuppressWarnings("deprecation")
        public static void setBackground(View pView, Drawable pDrawable) {
            // setBackground exists only from API 16 (Jelly Bean). Older devices have just the
            // deprecated setBackgroundDrawable, which is why the warning is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pView.setBackground(pDrawable);
            } else {
                pView.setBackgroundDrawable(pDrawable);
            }
        }
    }

    public static class Version {

        public static boolean hasIceCreamSandwich() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        }

        public static boolean hasMarshmallow() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }
    }
}

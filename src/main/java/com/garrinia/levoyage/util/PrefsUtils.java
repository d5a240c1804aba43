/*
 * Reads and writes app settings in one private SharedPreferences file named "APPLICATION_DATA": a
 * favorite check time, the chosen culture, a server time lag, and a tracking status with its date.
 * init must be called with a context before any other method, since getPrefs dereferences the
 * stored context. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.garrinia.levoyage.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class PrefsUtils {

    static final String TAG = PrefsUtils.class.getSimpleName();
    static final boolean DEBUG = false;
    /**
     * Set by init, and null until then.
     */
    static Context sApplicationContext;

    public static void init(Context appContext) {
        sApplicationContext = appContext;
    }


    public static SharedPreferences getPrefs() {
        SharedPreferences prefs = sApplicationContext.getSharedPreferences("APPLICATION_DATA", Context.MODE_PRIVATE);
        return prefs;
    }


    public static void setFavoriteLastCheck() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        // Stored as epoch milliseconds. getFavoriteLastCheck returns 0 when it was never set.
        edit.putLong("FAVORITE_LAST_CHECK_TIME", new Date().getTime());
        edit.apply();
    }

    public static long getFavoriteLastCheck() {
        return getPrefs().getLong("FAVORITE_LAST_CHECK_TIME", 0L);
    }

    public static void setCurrentCulture(String pCulture) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("CULTURE", pCulture);
        edit.apply();
    }

    public static String getCurrentCulture() {
        SharedPreferences prefs = getPrefs();
        // Without a stored culture, the current full locale, such as "fr-FR", is returned but not
        // saved.
        return prefs.getString("CULTURE", LocaleUtils.getFullLocale());
    }

    public static void updateServerLag(long pServerLag) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("DATE_LAG", pServerLag);
        edit.apply();
    }

    public static long getServerLag() {
        SharedPreferences prefs = getPrefs();
        // With no stored lag, the default is the current epoch time in milliseconds, not 0.
        return prefs.getLong("DATE_LAG", new Date().getTime());
    }

    public static int getTrackingStatus() {
        // Defaults to TrackingUtils.TRACKING_UNKNOWN until setTrackingStatus runs.
        return getPrefs().getInt("TRACKING_STATUS", TrackingUtils.TRACKING_UNKNOWN);
    }

    public static void setTrackingStatus(int pStatus) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("TRACKING_STATUS", pStatus);
        edit.apply();
    }

    public static long getTrackingDate() {
        return getPrefs().getLong("TRACKING_DATE", 0L);
    }

    public static void updateTrackingDate(long pDate) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("TRACKING_DATE", pDate);
        edit.apply();
    }

}

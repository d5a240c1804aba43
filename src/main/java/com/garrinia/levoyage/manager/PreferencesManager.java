package com.garrinia.levoyage.manager;

import android.content.SharedPreferences;

import com.garrinia.levoyage.util.PrefsUtils;

/**
 * Flags of the menu kept in the application preferences.
 */
public class PreferencesManager {

    static final String MENU_ICON_APP_CLICKED = "MENU_ICON_APP_CLICKED";

    /**
     * True once the user has confirmed opening the companion app from the menu.
     */
    public static boolean isMenuIconAppClicked() {
        return PrefsUtils.getPrefs().getBoolean(MENU_ICON_APP_CLICKED, false);
    }

    public static void setMenuIconAppClicked(boolean pClicked) {
        SharedPreferences.Editor edit = PrefsUtils.getPrefs().edit();
        edit.putBoolean(MENU_ICON_APP_CLICKED, pClicked);
        edit.apply();
    }
}

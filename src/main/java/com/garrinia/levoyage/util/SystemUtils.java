package com.garrinia.levoyage.util;

import android.content.Context;

/**
 * System state checks used by the services before they send a request.
 */
public class SystemUtils {

    /**
     * Same answer as NetworkUtils.isOnline: false for a null context or no active network.
     */
    public static boolean isOnline(Context pContext) {
        return NetworkUtils.isOnline(pContext);
    }
}

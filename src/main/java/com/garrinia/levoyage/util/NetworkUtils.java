/*
 * Reports whether an active network is connected or connecting. It returns false for a null
 * context, a missing connectivity service or no active network.
 */
package com.garrinia.levoyage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context pContext) {
        boolean isOnline = false;

        if (pContext != null) {
            Object oService = pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (oService instanceof ConnectivityManager) {
                ConnectivityManager connectivityManager = (ConnectivityManager) oService;
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // Connecting counts as online, so a link still being set up already returns true.
                isOnline = activeNetworkInfo != null
                        && activeNetworkInfo.isConnectedOrConnecting();
            }
        }

        return isOnline;
    }

}

/*
 * Checks Android runtime permissions and requests those that are missing.
 * setPermissionsListToRequest filters a list down to the denied ones, and requestPermissions asks
 * only when that list is non-empty.
 */
package com.garrinia.levoyage.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    /**
     * Three states: null below Marshmallow, where no runtime check is made; true when granted;
     * false when denied.
     */
    public static Boolean checkPermissionState(Context pContext, String pPermission) {

        Boolean permissionState = null;

        if (CompatibilityUtils.Version.hasMarshmallow()) {
            int hasPermission = ContextCompat.checkSelfPermission(pContext, pPermission);

            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                permissionState = true;
            }

            if (hasPermission == PackageManager.PERMISSION_DENIED) {
                permissionState = false;
            }
        }

        return permissionState;
    }

    public static List<String> setPermissionsListToRequest(Context pContext, List<String> pPermissions) {
        List<String> requestedPermissions = new ArrayList<>();

        if (pPermissions != null) {
            for (String permission : pPermissions) {
                Boolean permissionState = checkPermissionState(pContext, permission);

                // Skips granted permissions and the null state. Below Marshmallow every state is
                // null, so the result is always empty there and no request follows.
                if (permissionState != null && !permissionState) {
                    requestedPermissions.add(permission);
                }
            }
        }

        return requestedPermissions;
    }

    public static void requestPermissions(Activity activityContext, List<String> pPermissions, int pRequestId) {
        // A null or empty list issues no request at all.
        if (pPermissions != null && !pPermissions.isEmpty()) {
            // The request id is passed back with the user's answer to the activity's permission
            // result callback.
            ActivityCompat.requestPermissions(activityContext, pPermissions.toArray(new String[pPermissions.size()]), pRequestId);
        }
    }

}

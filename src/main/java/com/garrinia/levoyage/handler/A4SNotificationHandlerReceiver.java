/*
 * Turns a clicked-notification broadcast into in-app navigation. onReceive filters on one action
 * string, then handlePushCustomParameters reads the "p" extra and an optional operation id, maps
 * them to an appvp URI, and starts IntentFilterActivity with that URI as an ACTION_VIEW intent.
 * Unknown or missing codes start nothing.
 */
package com.garrinia.levoyage.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrinia.levoyage.ui.activity.IntentFilterActivity;

public class A4SNotificationHandlerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The action is compared case-insensitively, and any other broadcast is ignored.
        if ("com.ad4screen.sdk.intent.action.CLICKED".equalsIgnoreCase(action)) {
            final Bundle bundle = intent.getExtras();
            handlePushCustomParameters(context, bundle);
        }
    }

    private void handlePushCustomParameters(final Context context, final Bundle bundle) {
        if (null == bundle) {
            return;
        }
        // Codes "1" to "6" each select one destination; a missing code returns without starting
        // anything.
        String myCustomParam = bundle.getString("p");
        if (null == myCustomParam) {
            //Do nothing by default or log an error
            return;
        } else {
            String operationId = null;
            // The key is matched case-insensitively, so "operationId" and "OPERATIONID" both
            // match, and the first matching key found ends the search.
            for (String bundleKey : bundle.keySet()) {
                if (bundleKey.equalsIgnoreCase("operationid")) {
                    operationId = bundle.getString(bundleKey);
                    break;
                }
            }
            Uri data = null;
            if (myCustomParam.equals("1")) {
                data = Uri.parse("appvp://accueil");
            } else if (myCustomParam.equals("2") && operationId != null) {
                data = Uri.parse("appvp://operation/" + operationId);
            } else if (myCustomParam.equals("3")) {
                data = Uri.parse("appvp://account");
            } else if (myCustomParam.equals("4")) {
                data = Uri.parse("appvp://favorites");
            } else if (myCustomParam.equals("5")) {
                data = Uri.parse("appvp://orders");
            } else if (myCustomParam.equals("6")) {
                data = Uri.parse("appvp://adresses");
            }
            if (data != null) {
                Intent newIntent = new Intent(context.getApplicationContext(), IntentFilterActivity.class);
                newIntent.setAction(Intent.ACTION_VIEW);
                newIntent.setData(data);
                // Required because the context comes from a receiver, not an activity, so the new
                // activity must start in a task of its own.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }

        }
    }
}

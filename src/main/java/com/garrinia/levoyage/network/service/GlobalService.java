/*
 * Fetches app-wide settings: general parameters for a culture, and share links. Both calls use a
 * fixed front-services host instead of the application data host. When offline they report a
 * NoConnectionError at once, and otherwise they queue a GsonRequest with no body under the
 * requestable's tag. The parameters call sets a retry count and sends no authentication headers,
 * while the share-links call adds them.
 */
package com.garrinia.levoyage.network.service;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.network.GsonRequest;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.result.ParametersResult;
import com.garrinia.levoyage.network.result.ShareLinksResult;
import com.garrinia.levoyage.util.NetworkUtils;

import java.util.Locale;

public class GlobalService {
    static final boolean DEBUG = false;

    /** Get general parameters. */
    public static void getGeneralParameters(String pCulture, String pLastModification, Response.Listener<ParametersResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();

        // Offline: the error listener fires synchronously and nothing is queued.
        if(!NetworkUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();
            int lDeviceId = lApplication.getDeviceId();

            String lUrl = String.format(Locale.ENGLISH, "%s/2.0/vpv/Parameters/%d/%s/%s", "https://api.example/frontservices", lDeviceId, pCulture, pLastModification);
            GsonRequest<ParametersResult> lRequest = new GsonRequest<ParametersResult>(lUrl, null, pOnSuccess, pOnError, ParametersResult.class);
            // The retry count is set to 1 only here; getShareLinks keeps whatever default
            // GsonRequest has.
            lRequest.setRetryCount(1);
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Get share links. */
    public static void getShareLinks(Response.Listener<ShareLinksResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();

        if(!NetworkUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();

            // The default Locale has no effect, since the only argument is a %s string.
            String lUrl = String.format(Locale.getDefault(), "%s/2.0/vpv/GetShareLinks", "https://api.example/frontservices");

            GsonRequest<ShareLinksResult> lRequest = new GsonRequest<ShareLinksResult>(lUrl, null, pOnSuccess, pOnError, ShareLinksResult.class);
            // Unlike the parameters call, this one carries authentication headers.
            lRequest.addAuthenticationHeaders();
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }
}

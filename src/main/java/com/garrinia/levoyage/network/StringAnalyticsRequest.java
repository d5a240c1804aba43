/*
 * Volley GET request for analytics URLs where only the hit matters. It sends image Accept headers
 * and the User-Agent, discards the response body and makes a single attempt at low priority. The
 * URL-only constructor supplies listeners that ignore success and log errors, so callers can
 * simply queue it.
 */
package com.garrinia.levoyage.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garrinia.levoyage.util.LogUtils;

import java.util.Map;

/**
 * Make a String request to the server (for Analytics)
 */
public class StringAnalyticsRequest extends StringRequest {
    private static final String TAG = StringAnalyticsRequest.class.getSimpleName();

    public StringAnalyticsRequest(String pUrl) {
        // A StringRequest built from a URL alone uses GET.
        super(pUrl, new DummySuccessCallback(), new DummyErrorCallback());
        setRetryPolicy(buildRetryPolicy()); // build retry policy
    }

    public StringAnalyticsRequest(String pUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(pUrl, listener, errorListener);
        setRetryPolicy(buildRetryPolicy()); // build retry policy
    }

    @Override
    public Priority getPriority() {
        // LOW lets Volley's priority queue dispatch these after NORMAL and higher requests that
        // are waiting at the same time.
        return Priority.LOW;
    }

    ///////////////////////////////////   Add headers  /////////////////////////////////////////////
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HeaderUtils.getWebAnalyticsHeaders();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Default success and  error ///////////////////////////////
    //////////////////////// Needed for use only url without getting response ///////////////////////

    private static class DummySuccessCallback implements Response.Listener<String> {
        @Override
        public void onResponse(String pResponse) {
        }
    }

    private static class DummyErrorCallback implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors are only logged; nothing is retried or reported further.
            LogUtils.logError(TAG, "onErrorResponse : %s", error.getMessage());
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// Response parsing /////////////////////////////////////////

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is ignored and an empty string is delivered; the null cache entry means nothing
        // is written to Volley's cache.
        return Response.success("", null);

    }

    /**
     * request to Ws must wait max 2.5 seconds for response and do not retry
     *
     * @return default retry policy
     */
    private DefaultRetryPolicy buildRetryPolicy() {
        // One attempt with a 2500 ms timeout; with zero retries the backoff multiplier has no
        // effect.
        return new DefaultRetryPolicy(2500, 0, 0.0f);
    }


}

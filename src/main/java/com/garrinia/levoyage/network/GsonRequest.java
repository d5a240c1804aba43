/*
 * Volley request that turns a JSON response body into an instance of a given class with Gson,
 * filling only @Expose fields. The short constructors pick GET when the body is null and POST
 * otherwise. Caching is on only when an expiry timestamp is passed, and that timestamp becomes the
 * cache entry's ttl. getHeaders picks one of three header sets, using flags that
 * addAuthenticationHeaders or addOrchestraAuthenticationHeaders must set before Volley sends the
 * request.
 */
package com.garrinia.levoyage.network;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.TrackingUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Make a GSON-format request to the server
 *
 * @param <T> JSON type of response expected
 */
public class GsonRequest<T> extends JsonRequest<T> {
    static final String TAG = GsonRequest.class.getSimpleName();
    static final boolean DEBUG = false;

    private final Gson mReader = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private Class<T> mResultClass;
    private boolean mMustAuthenticate = false;
    private boolean mMustAuthenticateOrchestra = false;
    private Priority mPriority = Priority.NORMAL;// by default
    /**
     * Absolute epoch time in milliseconds at which a cached response expires; null turns caching
     * off.
     */
    private Long mExpireTimestamp; // Null by default.
    /**
     * Number of retries after the first attempt; setRetryCount rebuilds the policy from it.
     */
    private int mRetryCount = 0;

    public GsonRequest(String pUrl, String pRequestBody, Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Class<T> pResultClass) {
        // Example: a null body gives a GET with NORMAL priority and no caching; any non-null body,
        // even an empty one, gives a POST.
        this(pRequestBody == null ? Method.GET : Method.POST, pUrl, pRequestBody, listener, errorListener, pResultClass, Priority.NORMAL, null);
    }

    public GsonRequest(String pUrl, String pRequestBody, Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Class<T> pResultClass, Priority pPriority, Long pExpireTimestamp) {
        this(pRequestBody == null ? Method.GET : Method.POST, pUrl, pRequestBody, listener, errorListener, pResultClass, pPriority, pExpireTimestamp);
    }

    public GsonRequest(int method, String pUrl, String pRequestBody, Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Class<T> pResultClass, Priority pPriority, Long pExpireTimestamp) {
        super(method, pUrl, pRequestBody, listener, errorListener);
        mResultClass = pResultClass;
        mExpireTimestamp = pExpireTimestamp;
        mPriority = pPriority;
        setRetryPolicy(buildRetryPolicy()); // build retry policy
        setShouldCache(mExpireTimestamp != null); // cache only if ttl defined
    }

    public GsonRequest(int method, String pUrl, String pRequestBody, Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Class<T> pResultClass) {
        super(method, pUrl, pRequestBody, listener, errorListener);
        mResultClass = pResultClass;
        setRetryPolicy(buildRetryPolicy());
        // mExpireTimestamp is still null in this constructor, so these requests are not cached,
        // and priority stays NORMAL.
        setShouldCache(mExpireTimestamp != null);
    }

    public void setRetryCount(int pRetryCount) {
        // DefaultRetryPolicy takes its retry count when it is built, so a new policy must be set
        // for the changed count to take effect.
        this.mRetryCount = pRetryCount;
        setRetryPolicy(buildRetryPolicy());
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // build result object
            String json = new String(response.data, "UTF-8");

            // Only @Expose fields are filled from the JSON; all other fields keep their defaults.
            Gson localGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            T objectToReturn = localGson.fromJson(json, mResultClass);

            // build cache entry
            Cache.Entry cache = null;
            if (shouldCache()) { // if cache activated (based on mExpireTimestamp presence)
                // The constructors enable caching only with a timestamp, so the header-based
                // branch runs only when caching was switched on later through setShouldCache.
                if (mExpireTimestamp != null) {
                    cache = buildCacheEntry(response, mExpireTimestamp); // use mExpireTimestamp
                } else {
                    cache = HttpHeaderParser.parseCacheHeaders(response); // use default
                }
            }

            return Response.success(objectToReturn, cache);

        } catch (Exception je) {
            TrackingUtils.logException(new Exception("Impossible to parse network response", je));
            return Response.error(new ParseError(je));

        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Each delivered error is logged before the error listener sees it.
        TrackingUtils.logException(new Exception("Volley deliver error", error));
        super.deliverError(error);
    }

    private static Cache.Entry buildCacheEntry(NetworkResponse response, Long pExpireTimestamp) {
        Map<String, String> headers = response.headers;

        String serverDateString = headers.get("Date");
        // Without a Date header, serverDate stays 0.
        Long serverDate = 0L;
        if (serverDateString != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(serverDateString);
        }

        Cache.Entry cacheEntry = new Cache.Entry();
        cacheEntry.data = response.data;
        cacheEntry.etag = headers.get("ETag");
        cacheEntry.ttl = pExpireTimestamp;
        // With softTtl equal to ttl, the entry is served without a refresh until the timestamp
        // passes and is refetched after that. Example: a timestamp one hour ahead keeps the cached
        // body for that hour.
        cacheEntry.softTtl = cacheEntry.ttl;
        cacheEntry.serverDate = serverDate;
        cacheEntry.responseHeaders = headers;

        LogUtils.logDebug(TAG, "Using cache entry with ttl : %s ", new Date(cacheEntry.ttl).toString());

        return cacheEntry;
    }

    public void addAuthenticationHeaders() {
        mMustAuthenticate = true;
    }

    public void addOrchestraAuthenticationHeaders() {
        mMustAuthenticateOrchestra = true;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = null;
        // Signed member headers win when both flags are set; any method other than GET is signed
        // as POST.
        if (mMustAuthenticate) {
            // Get headers with accurate User-Agent from headerUtils
            headers = HeaderUtils.getHeaders(this.getUrl(), this.getMethod() == Method.GET ? "GET" : "POST");
        } else if (mMustAuthenticateOrchestra) {
            headers = new HashMap<>();
            headers.put("User-Agent", HeaderUtils.getUserAgent());
            String authString;
            try {
                byte[] data = "ORCHESTRA_USER:ORCHESTRA_PASSWORD".getBytes("UTF-8");
                // NO_WRAP keeps a line break out of the header value.
                authString = Base64.encodeToString(data, Base64.NO_WRAP);
                headers.put("Authorization", "Basic " + authString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        } else {
            // Requests without authentication still send the app's User-Agent.
            headers = new HashMap<>();
            headers.put("User-Agent", HeaderUtils.getUserAgent());
        }
        return headers;
    }

    /**
     * request to Ws must wait max 15 seconds for response and the number of retry depends on custom param
     *
     * @return default retry policy
     */
    private DefaultRetryPolicy buildRetryPolicy() {
        // A backoff multiplier of 0 keeps the 15000 ms timeout for every attempt; there are 1 +
        // mRetryCount attempts in all.
        return new DefaultRetryPolicy(15000, mRetryCount, 0.0f);
    }

}

package com.garrinia.levoyage;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.PrefsUtils;
import com.garrinia.levoyage.util.TrackingUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Application class: starts the preferences, the database, the image loader and the tracking, and
 * holds the Volley request queue shared by every screen.
 */
public class VPVApplication extends Application {

    static final String TAG = VPVApplication.class.getSimpleName();

    /**
     * Device ids sent in the Parameters, Operations and Orders URLs.
     */
    static final int DEVICE_ID_PHONE = 7;
    static final int DEVICE_ID_TABLET = 3;

    /**
     * System property naming a server that replaces the app's fixed hosts, e.g.
     * "http://127.0.0.1:54321". Without it every URL is called as written.
     */
    static final String SERVER_PROPERTY = "levoyage.server";

    /**
     * The fixed hosts named in the code (scheme and host, no path).
     */
    static final String[] FIXED_HOSTS = {
            "https://api.example",
            "https://large-screen.example",
            "https://small-screen.example",
            "http://tracker.example"
    };

    private static Context sAppContext;

    private RequestQueue mRequestQueue;

    /**
     * Action to run once the member has logged in (set by a deep link that needs a member).
     */
    public AfterLoginActionCallback mAfterLoginCallback;

    public interface AfterLoginActionCallback {
        void doAction(Context pContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();

        PrefsUtils.init(this);
        ActiveAndroid.initialize(this);
        ImageLoaderUtils.initImageLoader(this);
        // Reads the tracking status from the preferences, so it comes after PrefsUtils.init.
        TrackingUtils.init(this);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static VPVApplication getApplicationFromContext(Context pContext) {
        return (VPVApplication) pContext.getApplicationContext();
    }

    /**
     * Host of the member web services, as stored from the last Parameters answer (null before).
     */
    public String getDataHost() {
        return ParametersDataSource.getDataHostUrl();
    }

    public int getDeviceId() {
        return DeviceUtils.isTablet(this) ? DEVICE_ID_TABLET : DEVICE_ID_PHONE;
    }

    /**
     * Runs and clears the pending after-login action.
     *
     * @return true if an action was pending
     */
    public boolean checkLoginActionCallback() {
        if (mAfterLoginCallback != null) {
            AfterLoginActionCallback callback = mAfterLoginCallback;
            // Cleared first, so the action runs only once even if it leads to another login.
            mAfterLoginCallback = null;
            callback.doAction(this);
            return true;
        }
        return false;
    }

    // ****************************************************************************************************
    // VOLLEY
    // ****************************************************************************************************

    /**
     * Built on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String server = System.getProperty(SERVER_PROPERTY);
            HurlStack stack;
            if (TextUtils.isEmpty(server)) {
                stack = new HurlStack();
            } else {
                final String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
                stack = new HurlStack() {
                    @Override
                    protected HttpURLConnection createConnection(URL url) throws IOException {
                        return super.createConnection(redirectFixedHost(url, base));
                    }
                };
            }
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    /**
     * A URL on one of the fixed hosts goes to pServer with the same path and query; any other URL
     * is kept.
     */
    static URL redirectFixedHost(URL pUrl, String pServer) throws IOException {
        String schemeAndHost = pUrl.getProtocol() + "://" + pUrl.getHost();
        for (String host : FIXED_HOSTS) {
            if (host.equalsIgnoreCase(schemeAndHost)) {
                return new URL(pServer + pUrl.getFile());
            }
        }
        return pUrl;
    }

    public <T> void addToRequestQueue(Request<T> pRequest, String pTag) {
        pRequest.setTag(TextUtils.isEmpty(pTag) ? TAG : pTag);
        getRequestQueue().add(pRequest);
    }

    public void cancelAllRequestByTag(String pTag) {
        if (mRequestQueue != null && pTag != null) {
            mRequestQueue.cancelAll(pTag);
        }
    }

    public void cancelAllRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}

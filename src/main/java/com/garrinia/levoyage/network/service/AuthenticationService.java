/*
 * Sends account calls to the application's data host: validating credentials with a token, a
 * password reminder, and sending or changing the activation mail. Each public method gets a
 * Context from the Requestable and, when offline, reports a NoConnectionError through the error
 * listener without queueing anything. Otherwise it fills a small param object, turns it into a
 * JSON body with a default Gson, and builds a GsonRequest typed to the expected result. That
 * request goes into the application's queue under the requestable's tag. Results arrive later
 * through the listeners, and none of these requests adds authentication headers.
 */
package com.garrinia.levoyage.network.service;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.network.GsonRequest;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.result.ValidateResult;
import com.garrinia.levoyage.network.result.WsMsgResult;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.NetworkUtils;
import com.garrinia.levoyage.util.SystemUtils;

import java.util.Locale;

public class AuthenticationService {
    static final String TAG = AuthenticationService.class.getSimpleName();
    static final boolean DEBUG = false;

    /** Validate the authentication token. */
    public static void validate(String pEmail, String pPassword, String pAuthenticationToken, Response.Listener<ValidateResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        // validate checks connectivity with NetworkUtils while the other methods here use
        // SystemUtils; either way, the offline error is delivered synchronously before this method
        // returns.
        Context lContext = pRequestable.getRequestContext();
        if (!NetworkUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            // A default Gson leaves out null fields, so a null email, password or token is absent
            // from the JSON body rather than sent as null.
            ValidateParam lParam = new ValidateParam();
            lParam.email = pEmail;
            lParam.password = pPassword;
            lParam.token = pAuthenticationToken;

            // The application context must be a VPVApplication; any other type makes this cast
            // throw ClassCastException.
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();
            // No Locale is given, but the only argument is a string: a data host "H" yields
            // "H/2.0/vpv/Validate".
            String lUrl = String.format("%s/2.0/vpv/Validate", lApplication.getDataHost());

            Gson lGson = new Gson();
            String lContent = lGson.toJson(lParam);

            GsonRequest<ValidateResult> lRequest = new GsonRequest<ValidateResult>(lUrl, lContent, pOnSuccess, pOnError, ValidateResult.class);
            // The tag groups this request with the caller's other requests in the Volley queue, so
            // they can be cancelled together.
            VPVApplication.getApplicationFromContext(lContext).addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Send a password reminder. */
    public static void remindPassword(String pEmail, Response.Listener<WsMsgResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();

        // Offline: the error listener runs at once on the calling thread and nothing is queued.
        if (!SystemUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();


            RemindPasswordParam lParam = new RemindPasswordParam();
            lParam.email = pEmail;

            Gson lGson = new Gson();
            String lContent = lGson.toJson(lParam);

            String lUrl = String.format("%s/2.0/vpv/RemindPassword", lApplication.getDataHost());
            GsonRequest<WsMsgResult> lRequest = new GsonRequest<WsMsgResult>(lUrl, lContent, pOnSuccess, pOnError, WsMsgResult.class);
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());

            // Logged only after queueing; Locale.ENGLISH fixes the format, and the class prints as
            // "class " followed by its full name.
            LogUtils.logDebug("WS", String.format(Locale.ENGLISH, "Fetching %s on %s", WsMsgResult.class.toString(), lUrl));

        }
    }

    /**
     * Serialized as a single "email" key; renaming the field changes the JSON the server receives.
     */
    static final class RemindPasswordParam {
        public String email;
    }

    public static void sendActivationMail(String pEmail, Response.Listener<WsMsgResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();

        // Same offline rule as the other methods: a synchronous NoConnectionError and no request.
        if (!SystemUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();


            SendActivationMailParam lParam = new SendActivationMailParam();
            lParam.email = pEmail;

            Gson lGson = new Gson();
            String lContent = lGson.toJson(lParam);

            String lUrl = String.format("%s/2.0/vpv/SendActivationMail", lApplication.getDataHost());
            GsonRequest<WsMsgResult> lRequest = new GsonRequest<WsMsgResult>(lUrl, lContent, pOnSuccess, pOnError, WsMsgResult.class);
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    static final class SendActivationMailParam {
        public String email;
    }

    /**
     * The body carries both addresses, under the keys "oldEmail" and "newEmail".
     */
    public static void changeActivationMail(String pOldEmail, String pNewEmail, Response.Listener<WsMsgResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();

        if (!SystemUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();

            ChangeActivationMailParam lParam = new ChangeActivationMailParam();
            lParam.oldEmail = pOldEmail;
            lParam.newEmail = pNewEmail;

            String lUrl = String.format("%s/2.0/vpv/ChangeActivationMail", lApplication.getDataHost());

            Gson lGson = new Gson();
            String lContent = lGson.toJson(lParam);

            GsonRequest<WsMsgResult> lRequest = new GsonRequest<WsMsgResult>(lUrl, lContent, pOnSuccess, pOnError, WsMsgResult.class);
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());

            // Here the format and its arguments go to LogUtils.logDebug separately, leaving the
            // formatting to that method.
            LogUtils.logDebug("WS", "Fetching %s on %s", WsMsgResult.class.toString(), lUrl);
        }
    }

    /**
     * Field names are the JSON keys of the validate body, so renaming any of them changes the wire
     * format.
     */
    static final class ValidateParam {
        public String email;
        public String token;
        public String password;
    }

    static final class ChangeActivationMailParam {
        public String oldEmail;
        public String newEmail;
    }

}

/*
 * Handles member accounts: sign-up, reading the profile, updating email and password, and listing
 * orders, all on the application's data host. Each method fails at once with a NoConnectionError
 * when offline; otherwise it builds a GsonRequest and queues it under the requestable's tag.
 * subscribe is the only call that sets POST explicitly, serializes nulls and adds no
 * authentication headers. getProfile, updateInfo and getOrders all add authentication headers, and
 * only updateInfo also sends a JSON body.
 */
package com.garrinia.levoyage.network.service;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.network.GsonRequest;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.result.GetOrdersResult;
import com.garrinia.levoyage.network.result.GetProfileResult;
import com.garrinia.levoyage.network.result.SubscribeResult;
import com.garrinia.levoyage.network.result.UpdateInfoResult;
import com.garrinia.levoyage.util.SystemUtils;

import java.util.Locale;

/**
 * Service used to manage members: sign-up, profile, account info and orders.
 */
public class MemberService {
    static final boolean DEBUG = false;

    /**
     * Subscribe a user that has no account yet.
     */
    public static void subscribe(int pSiteId, int pCivility,
                                 String pFirstName, String pLastName, String pBirthdayDate,
                                 String pEmail, String pPassword,
                                 boolean pCrmOptIn,
                                 Response.Listener<SubscribeResult> pOnSuccess, Response.ErrorListener pOnError,
                                 Requestable pRequestable) {

        // Offline: the error listener is called synchronously, before this method returns, and
        // nothing is sent.
        Context lContext = pRequestable.getRequestContext();

        if (!SystemUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();

            // The int and boolean fields are always serialized, so an unset site id or civility
            // would go out as 0 and opt-in as false.
            SubscribeParam lParam = new SubscribeParam();
            lParam.siteId = pSiteId;
            lParam.civility = pCivility;
            lParam.firstName = pFirstName;
            lParam.lastName = pLastName;
            lParam.birthdayDate = pBirthdayDate;
            lParam.email = pEmail;
            lParam.password = pPassword;
            lParam.crmOptIn = pCrmOptIn;

            String lUrl = String.format("%s/2.0/vpv/Subscribe", lApplication.getDataHost());

            // serializeNulls keeps null fields in the body, so a null birthday date is sent as
            // "birthdayDate": null instead of being dropped as plain Gson does in updateInfo.
            Gson lGson = new GsonBuilder().serializeNulls().create();
            String lJson = lGson.toJson(lParam);

            // POST is requested explicitly here, unlike the other calls, which use the constructor
            // without a method.
            GsonRequest<SubscribeResult> lRequest = new GsonRequest<>(Request.Method.POST, lUrl, lJson, pOnSuccess, pOnError, SubscribeResult.class);
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /**
     * The field names are the JSON keys of the sign-up body.
     */
    static class SubscribeParam {
        public int siteId;
        public String firstName;
        public String lastName;
        public int civility;
        public String email;
        public String password;
        public String birthdayDate;
        public boolean crmOptIn;
    }


    /**
     * Takes no parameters of its own: the member comes from the authentication headers, and the
     * request has no body.
     */
    public static void getProfile(Response.Listener<GetProfileResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();

        if (!SystemUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();

            String lUrl = String.format(Locale.ENGLISH, "%s/2.0/vpv/GetProfile", lApplication.getDataHost());

            GsonRequest<GetProfileResult> lRequest = new GsonRequest<GetProfileResult>(lUrl, null, pOnSuccess, pOnError, GetProfileResult.class);

            lRequest.addAuthenticationHeaders();
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    public static void updateInfo(String pEmail, String pOldPassword, String pNewPassword, Response.Listener<UpdateInfoResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();

        if (!SystemUtils.isOnline(lContext)){
            pOnError.onErrorResponse(new NoConnectionError());

        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();

            // The email and both passwords go in the body, while the authentication headers
            // identify the member.
            UpdateInfoParam lParam = new UpdateInfoParam();
            lParam.email = pEmail;
            lParam.oldPassword = pOldPassword;
            lParam.newPassword = pNewPassword;

            String lUrl = String.format("%s/2.0/vpv/UpdateInfo", lApplication.getDataHost());

            // A plain Gson drops null fields, so a null new password is missing from the body
            // rather than sent as null.
            Gson lGson = new Gson();
            String lContent = lGson.toJson(lParam);

            GsonRequest<UpdateInfoResult> lRequest = new GsonRequest<UpdateInfoResult>(lUrl, lContent, pOnSuccess, pOnError, UpdateInfoResult.class);
            lRequest.addAuthenticationHeaders();
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Get Orders from server. */
    public static void getOrders(Response.Listener<GetOrdersResult> pOnSuccess, Response.ErrorListener pOnError, Requestable pRequestable) {
        Context lContext = pRequestable.getRequestContext();
        if (!SystemUtils.isOnline(lContext)) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            VPVApplication lApplication = (VPVApplication) lContext.getApplicationContext();
            int lDeviceId = lApplication.getDeviceId();

            // The device id goes into the path, and the two last segments are fixed at 1 and 20:
            // device 5 gives "H/2.0/vpv/Orders/5/1/20".
            String lUrl = String.format(Locale.ENGLISH, "%s/2.0/vpv/Orders/%d/1/20", lApplication.getDataHost(), lDeviceId);

            GsonRequest<GetOrdersResult> lRequest = new GsonRequest<GetOrdersResult>(lUrl, null, pOnSuccess, pOnError, GetOrdersResult.class);

            lRequest.addAuthenticationHeaders();
            lApplication.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }


    /**
     * The field names are the JSON keys of the updateInfo body.
     */
    static final class UpdateInfoParam {
        public String email;
        public String oldPassword;
        public String newPassword;
    }
}

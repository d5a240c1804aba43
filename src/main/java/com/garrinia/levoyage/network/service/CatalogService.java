/*
 * Fetches catalog data: the current operations, entry into an operation, its universes, a
 * universe's products, one product and that product's offers. The first two calls go to the
 * application's data host under /2.0/vpv and carry addAuthenticationHeaders. The other four go to
 * one of two fixed hosts, chosen by DeviceUtils.isTablet, under /ws, and carry
 * addOrchestraAuthenticationHeaders. Every request has a null body, with its parameters placed in
 * the URL path or query. As elsewhere, offline calls get an immediate NoConnectionError and queue
 * nothing, and results arrive through the listeners under the requestable's tag.
 */
package com.garrinia.levoyage.network.service;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.network.GsonRequest;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.result.EnterOperationResult;
import com.garrinia.levoyage.network.result.GetOffersByProductId;
import com.garrinia.levoyage.network.result.GetProductByIdResult;
import com.garrinia.levoyage.network.result.OperationsResult;
import com.garrinia.levoyage.network.result.ProductResult;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.LocaleUtils;
import com.garrinia.levoyage.util.SystemUtils;

import java.util.Locale;

/**
 * Service used to get information about all current operations, universes and products.
 */
public class CatalogService {

    /** Get all current operations. */
    public static void getOperations(final Response.Listener<OperationsResult> pOnSuccess, final Response.ErrorListener pOnError, final Requestable pRequestable) {
        // If the device is offline, the error listener is called synchronously and no request is
        // built.
        Context lContext = pRequestable.getRequestContext();
        if (!SystemUtils.isOnline(pRequestable.getRequestContext())) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            final VPVApplication application = (VPVApplication) lContext.getApplicationContext();
            // The device id and site id become path segments: device 3 and site 12 give
            // "H/2.0/vpv/Operations/3/12" for data host "H".
            final int deviceId = application.getDeviceId();
            final int siteId = LocaleUtils.getSiteId();

            // Locale.ENGLISH keeps the %d numbers in ASCII digits whatever the device locale is.
            final String url = String.format(Locale.ENGLISH, "%s/2.0/vpv/Operations/%d/%d", application.getDataHost(), deviceId, siteId);
            // A null content means the request carries no JSON body.
            GsonRequest<OperationsResult> lRequest = new GsonRequest<>(url, null, pOnSuccess, pOnError, OperationsResult.class);

            // Headers are attached before queueing, since the queue may dispatch the request on a
            // worker thread right away.
            lRequest.addAuthenticationHeaders();
            application.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Register the enter on the operation. */
    public static void enterOperation(final int pOperationId, final Response.Listener<EnterOperationResult> pOnSuccess, final Response.ErrorListener pOnError, final Requestable pRequestable) {
        final Context lContext = pRequestable.getRequestContext();
        if (!SystemUtils.isOnline(pRequestable.getRequestContext())) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            final VPVApplication application = (VPVApplication) lContext.getApplicationContext();
            // The operation id goes into the path, so id 42 gives "H/2.0/vpv/enteroperation/42",
            // with the path in lower case unlike the other data-host calls.
            final String lUrl = String.format(Locale.ENGLISH, "%s/2.0/vpv/enteroperation/%d", application.getDataHost(), pOperationId);
            final GsonRequest<EnterOperationResult> lRequest = new GsonRequest<>(lUrl, null, pOnSuccess, pOnError, EnterOperationResult.class);

            lRequest.addAuthenticationHeaders();
            application.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Get all universes for a given operation. */
    public static void getUniversesByOperation(final String pSaleCode, final Response.Listener<UniverseResult> pOnSuccess, final Response.ErrorListener pOnError, final Requestable pRequestable) {
        final Context lContext = pRequestable.getRequestContext();
        if (!SystemUtils.isOnline(pRequestable.getRequestContext())) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            final VPVApplication application = (VPVApplication) lContext.getApplicationContext();
            final String lUrl;
            // Tablets and phones call the same path and differ only in host; the same switch
            // repeats in the three methods below.
            if (DeviceUtils.isTablet(lContext)) {
                // The sale code is inserted as given, without URL encoding, so it must already be
                // valid in a path segment; the default Locale has no effect on %s.
                lUrl = "https://large-screen.example" + String.format(Locale.getDefault(), "/ws/getUniversesByOperation/%s", pSaleCode);
            } else {
                lUrl = "https://small-screen.example" + String.format(Locale.getDefault(), "/ws/getUniversesByOperation/%s", pSaleCode);
            }

            final GsonRequest<UniverseResult> lRequest = new GsonRequest<>(lUrl, null, pOnSuccess, pOnError, UniverseResult.class);

            // Requests to the screen-specific hosts use the Orchestra headers instead of
            // addAuthenticationHeaders.
            lRequest.addOrchestraAuthenticationHeaders();
            application.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Get all products for a given universe. */
    public static void getProductsByUniverse(final String pUniverseId, final Response.Listener<ProductResult> pOnSuccess, final Response.ErrorListener pOnError, final Requestable pRequestable) {
        final Context lContext = pRequestable.getRequestContext();
        if (!SystemUtils.isOnline(pRequestable.getRequestContext())) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            final VPVApplication application = (VPVApplication) lContext.getApplicationContext();
            final String lUrl;
            if (DeviceUtils.isTablet(lContext)) {
                lUrl = "https://large-screen.example" + String.format(Locale.getDefault(), "/ws/getProductsByUniverse/%s", pUniverseId);
            } else {
                lUrl = "https://small-screen.example" + String.format(Locale.getDefault(), "/ws/getProductsByUniverse/%s", pUniverseId);
            }
            final GsonRequest<ProductResult> lRequest = new GsonRequest<>(lUrl, null, pOnSuccess, pOnError, ProductResult.class);

            lRequest.addOrchestraAuthenticationHeaders();
            application.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Get the product for a given id. */
    public static void getProductById(final long pProductId, final String pSaleCode, final Response.Listener<GetProductByIdResult> pOnSuccess, final Response.ErrorListener pOnError, final Requestable pRequestable) {
        final Context lContext = pRequestable.getRequestContext();
        if (!SystemUtils.isOnline(pRequestable.getRequestContext())) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            final VPVApplication application = (VPVApplication) lContext.getApplicationContext();
            final String lUrl;

            if (DeviceUtils.isTablet(lContext)) {
                // The long id goes through %s, so it prints without grouping separators: id 1234
                // and sale "S" give "/ws/getProductById/1234?sale=S".
                lUrl = "https://large-screen.example" + String.format(Locale.getDefault(), "/ws/getProductById/%s"+"?sale=%s", pProductId, pSaleCode);
            } else {
                lUrl = "https://small-screen.example" + String.format(Locale.getDefault(), "/ws/getProductById/%s"+"?sale=%s", pProductId, pSaleCode);
            }

            final GsonRequest<GetProductByIdResult> lRequest = new GsonRequest<>(lUrl, null, pOnSuccess, pOnError, GetProductByIdResult.class);
            lRequest.addOrchestraAuthenticationHeaders();
            application.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }

    /** Get offers for a given product id. */
    public static void getOffersByProductId(final long pProductId, final String pSaleCode, final Response.Listener<GetOffersByProductId> pOnSuccess, final Response.ErrorListener pOnError, final Requestable pRequestable) {
        final Context lContext = pRequestable.getRequestContext();
        if (!SystemUtils.isOnline(pRequestable.getRequestContext())) {
            pOnError.onErrorResponse(new NoConnectionError());
        } else {
            final VPVApplication application = (VPVApplication) lContext.getApplicationContext();
            final String lUrl;

            if (DeviceUtils.isTablet(lContext)) {
                // The id and sale code travel as query parameters: id 1234 and sale "S" give
                // "?pid=1234&sale=S".
                lUrl = "https://large-screen.example" + String.format(Locale.getDefault(), "/ws/getOffersByProductId?pid=%s&sale=%s", pProductId,pSaleCode);
            } else {
                lUrl = "https://small-screen.example" + String.format(Locale.getDefault(), "/ws/getOffersByProductId?pid=%s&sale=%s", pProductId,pSaleCode);
            }

            // The response is parsed into GetOffersByProductId, the result type named for this
            // call.
            final GsonRequest<GetOffersByProductId> lRequest = new GsonRequest<>(lUrl, null, pOnSuccess, pOnError, GetOffersByProductId.class);
            lRequest.addOrchestraAuthenticationHeaders();
            application.addToRequestQueue(lRequest, pRequestable.getRequestTag());
        }
    }
}

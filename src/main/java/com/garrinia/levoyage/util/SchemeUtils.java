/*
 * Turns a slash-separated link path such as "operation/42/all" into in-app navigation. launch
 * matches the first segment case-insensitively and hands off to one handler per screen. Login and
 * subscription navigate at once. The other screens first go through redirectIfNotLogged: their
 * navigation is wrapped in an AfterLoginActionCallback that runs right away when a member is
 * logged in, or else is stored in the application's mAfterLoginCallback while the init screen is
 * shown.
 */
package com.garrinia.levoyage.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garrinia.levoyage.NavigationController;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.activity.HomeActivity;

public class SchemeUtils {

    private static final String TAG = "SchemeUtils";

    /**
     * First-segment values, compared with equalsIgnoreCase in launch, so "Accueil" and "accueil"
     * both open home.
     */
    public static final String ACTION_OPEN_CONNEXION = "connexion";
    public static final String ACTION_OPEN_SUBSCRIPTION = "subscription";
    public static final String ACTION_OPEN_HOME = "accueil";
    public static final String ACTION_OPEN_OPERATION = "operation";
    public static final String ACTION_OPEN_ACCOUNT = "account";
    public static final String ACTION_OPEN_FAVORITES = "favorites";
    public static final String ACTION_OPEN_ORDERS = "orders";
    public static final String ACTION_OPEN_ADRESSES = "adresses";

    /**
     * Third segment of an operation link, compared with equals, so "ALL" does not count as this
     * value.
     */
    public static final String PARAM_OPEN_OPERATION_ALL = "all";

    /**
     * Second segment of an account link, matched by a case-sensitive String switch; any other
     * second segment yields RedirectType.NONE.
     */
    public static final String PARAM_OPEN_ACCOUNT_MODIFICATIONS = "modifications";
    public static final String PARAM_OPEN_ACCOUNT_REFERRAL = "referral";

    /**
     * Returns true once the first segment names a known action, even if the handler then shows the
     * init screen or opens nothing; returns false for a null argument or an unknown segment.
     */
    public static Boolean launch(BaseActivity pActivity, String pUri) {
        Boolean hasHandled = false;
        if ((pUri != null) && (pActivity != null)) {
            // String.split drops trailing empty strings: "" gives [""], which counts as home,
            // while "/" gives an empty array, so nothing is handled and false is returned.
            final String[] params = pUri.split("/");
            if (params.length > 0) {
                hasHandled = true;
                if (params[0].equalsIgnoreCase(ACTION_OPEN_CONNEXION)) {
                    handleLogin(pActivity);
                } else if (params[0].equalsIgnoreCase(ACTION_OPEN_SUBSCRIPTION)) {
                    handleSubscribe(pActivity);
                } else if (params[0].equalsIgnoreCase(ACTION_OPEN_HOME) || TextUtils.isEmpty(params[0])) {
                    handleHome(pActivity);
                } else if (params[0].equalsIgnoreCase(ACTION_OPEN_OPERATION)) {
                    handleOpenOperation(pActivity, params);
                } else if (params[0].equalsIgnoreCase(ACTION_OPEN_ACCOUNT)) {
                    handleOpenAccount(pActivity, params);
                } else if (params[0].equalsIgnoreCase(ACTION_OPEN_FAVORITES)) {
                    handleFavorites(pActivity);
                } else if (params[0].equalsIgnoreCase(ACTION_OPEN_ORDERS)) {
                    handleOpenOrders(pActivity);
                } else if (params[0].equalsIgnoreCase(ACTION_OPEN_ADRESSES)) {
                    handleOpenAddresses(pActivity);
                } else {
                    hasHandled = false;
                }
            }
        }
        return hasHandled;
    }

    /**
     * Returns true when a member is logged in, meaning the caller may navigate now. Otherwise it
     * stores the callback on the application, replacing whatever was there before, shows the init
     * screen and returns false.
     */
    private static Boolean redirectIfNotLogged(final BaseActivity pActivity, VPVApplication.AfterLoginActionCallback callbackOnLogged) {
        Boolean shouldRedirect;
        if (!MemberDataSource.isLogged()) {
            LogUtils.logDebug(TAG, "Member not logged, redirect to login");
            VPVApplication.getApplicationFromContext(pActivity).mAfterLoginCallback = callbackOnLogged;
            NavigationController.showInitScreen(pActivity);
            shouldRedirect = false;
        } else {
            shouldRedirect = true;
        }
        return shouldRedirect;
    }

    /**
     * Login and subscription skip redirectIfNotLogged and navigate whether or not a member is
     * logged in.
     */
    private static void handleLogin(final BaseActivity activity) {
        LogUtils.logDebug(TAG, "handle : login");
        NavigationController.showLogin(activity);
    }

    private static void handleSubscribe(final Activity activity) {
        LogUtils.logDebug(TAG, "handle : subscription");
        NavigationController.showSubscribe(activity);
    }

    private static void handleHome(final BaseActivity activity) {
        LogUtils.logDebug(TAG, "handle : home");
        // Passes a null callback, so a logged-out member only sees the init screen, and the
        // application's stored callback is set to null.
        if ((activity != null) && (redirectIfNotLogged(activity, null))) {
            NavigationController.refreshAndShowOperations(activity);
        }
    }

    private static void handleOpenOperation(final BaseActivity activity, final String[] params) {
        LogUtils.logDebug(TAG, "handle : operation" + (params.length > 1 ? " (" + params[1] + ")" : ""));
        // doAction ignores its Context argument and uses the activity captured here, including
        // when it is invoked from the stored field instead of below.
        VPVApplication.AfterLoginActionCallback callback = new VPVApplication.AfterLoginActionCallback() {
            @Override
            public void doAction(Context pContext) {
                // "operation/42/all" opens operation 42 with the flag true, and "operation/42/ALL"
                // opens it with false. "operation" or "operation/abc" opens nothing, but a
                // logged-out member is still sent to the init screen.
                if ((params.length > 1) && (!TextUtils.isEmpty(params[1]))) {
                    try {
                        long operationId = Long.parseLong(params[1]);
                        NavigationController.refreshAndShowOperationWithId(activity, operationId, (params.length > 2) && (!TextUtils.isEmpty(params[2])) && (params[2].equals(SchemeUtils.PARAM_OPEN_OPERATION_ALL)));
                    } catch (NumberFormatException e) {
                        // Not an operation id: the link opens nothing, as one without an id
                    }
                }
            }
        };
        if ((activity != null) && (redirectIfNotLogged(activity, callback))) {
            callback.doAction(activity);
        }
    }

    private static void handleOpenAccount(final BaseActivity activity, final String[] params) {
        LogUtils.logDebug(TAG, " : account" + (params.length > 1 ? " (" + params[1] + ")" : ""));
        final HomeActivity.RedirectType redirectType;
        // "account" and "account/" both give ACCOUNT, because split drops the trailing empty
        // segment. "account/referral" gives ACCOUNT_REFERRAL, and "account/Referral" gives NONE.
        if (params.length > 1) {
            switch (params[1]) {
                case PARAM_OPEN_ACCOUNT_MODIFICATIONS:
                    redirectType = HomeActivity.RedirectType.ACCOUNT_EDIT;
                    break;
                case PARAM_OPEN_ACCOUNT_REFERRAL:
                    redirectType = HomeActivity.RedirectType.ACCOUNT_REFERRAL;
                    break;
                default:
                    redirectType = HomeActivity.RedirectType.NONE;
                    break;
            }
        } else {
            redirectType = HomeActivity.RedirectType.ACCOUNT;
        }
        // redirectType is final so this callback can capture it for immediate or stored use.
        VPVApplication.AfterLoginActionCallback callback = new VPVApplication.AfterLoginActionCallback() {
            @Override
            public void doAction(Context pContext) {
                NavigationController.refreshAndRedirect(activity, redirectType);
            }
        };
        if ((activity != null) && (redirectIfNotLogged(activity, callback))) {
            callback.doAction(activity);
        }
    }

    private static void handleFavorites(final BaseActivity activity) {
        LogUtils.logDebug(TAG, "handle : favorites");
        // Same callback-then-check pattern as the account handler, with the fixed FAVOURITES
        // redirect.
        VPVApplication.AfterLoginActionCallback callback = new VPVApplication.AfterLoginActionCallback() {
            @Override
            public void doAction(Context pContext) {
                NavigationController.refreshAndRedirect(activity, HomeActivity.RedirectType.FAVOURITES);
            }
        };
        if ((activity != null) && (redirectIfNotLogged(activity, callback))) {
            callback.doAction(activity);
        }
    }

    private static void handleOpenOrders(final BaseActivity activity) {
        LogUtils.logDebug(TAG, "handle : orders");
        // Same pattern with RedirectType.ORDERS.
        VPVApplication.AfterLoginActionCallback callback = new VPVApplication.AfterLoginActionCallback() {
            @Override
            public void doAction(Context pContext) {
                NavigationController.refreshAndRedirect(activity, HomeActivity.RedirectType.ORDERS);
            }
        };
        if ((activity != null) && (redirectIfNotLogged(activity, callback))) {
            callback.doAction(activity);
        }
    }

    private static void handleOpenAddresses(final BaseActivity activity) {
        LogUtils.logDebug(TAG, "handle : adresses");
        VPVApplication.AfterLoginActionCallback callback = new VPVApplication.AfterLoginActionCallback() {
            @Override
            public void doAction(Context pContext) {
                NavigationController.refreshAndRedirect(activity, HomeActivity.RedirectType.ADRESSES);
            }
        };
        // This activity check always passes when reached through launch, which already returns
        // false for a null activity.
        if ((activity != null) && (redirectIfNotLogged(activity, callback))) {
            callback.doAction(activity);
        }
    }

}

package com.garrinia.levoyage;

import android.app.Activity;
import android.content.Intent;

import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.callback.OperationListCallbacks;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.HomePhoneActivity;
import com.garrinia.levoyage.ui.activity.HomeTabletActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.account.AuthenticationActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionActivity;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.LogUtils;

/**
 * Opens the app's main screens from outside the normal flow (deep links). The "refresh" methods
 * load the operations again, then start Home with the redirect extras that HomeActivity reads.
 */
public class NavigationController {

    static final String TAG = NavigationController.class.getSimpleName();

    /**
     * Start of the app for a member who is not logged in: the splash loads the parameters and texts,
     * then leads to the log-in or registration screen.
     */
    public static void showInitScreen(BaseActivity pActivity) {
        LogUtils.logInfo(TAG, "Show init screen");
        Intent intent = new Intent(pActivity, SplashActivity.class);
        pActivity.startActivity(intent);
    }

    public static void showLogin(BaseActivity pActivity) {
        Intent intent = new Intent(pActivity, AuthenticationActivity.class);
        pActivity.startActivity(intent);
    }

    public static void showSubscribe(Activity pActivity) {
        Intent intent = new Intent(pActivity, SubscriptionActivity.class);
        pActivity.startActivity(intent);
    }

    public static void refreshAndShowOperations(BaseActivity pActivity) {
        refreshAndRedirect(pActivity, HomeActivity.RedirectType.NONE);
    }

    /**
     * Opens the catalogue of the operation once the operations are loaded. An operation that is not
     * in the new list leaves Home on its operations.
     *
     * @param pAllProducts true to open the operation on all its products
     */
    public static void refreshAndShowOperationWithId(final BaseActivity pActivity, final long pOperationId, final boolean pAllProducts) {
        OperationListCallbacks callbacks = new OperationListCallbacks(pActivity) {
            @Override
            protected void onOperationsGrabbed() {
                Operation operation = OperationDataSource.getOperation(pOperationId);
                if (operation != null) {
                    startHome(pActivity, pAllProducts ? HomeActivity.RedirectType.OPERATION_ALL : HomeActivity.RedirectType.OPERATION, operation);
                } else {
                    LogUtils.logWarn(TAG, "Operation " + pOperationId + " not found");
                    startHome(pActivity, HomeActivity.RedirectType.NONE, null);
                }
            }
        };
        OperationDataSource.getOperations(callbacks.getOnSuccess(), callbacks.getOnError(), pActivity);
    }

    public static void refreshAndRedirect(final BaseActivity pActivity, final HomeActivity.RedirectType pRedirectType) {
        OperationListCallbacks callbacks = new OperationListCallbacks(pActivity) {
            @Override
            protected void onOperationsGrabbed() {
                startHome(pActivity, pRedirectType, null);
            }
        };
        OperationDataSource.getOperations(callbacks.getOnSuccess(), callbacks.getOnError(), pActivity);
    }

    /**
     * Home reads the redirect only when created, so it is started in a new, cleared task, and the
     * calling screen is finished.
     */
    private static void startHome(BaseActivity pActivity, HomeActivity.RedirectType pRedirectType, Operation pOperation) {
        Intent intent;
        if (DeviceUtils.isTablet(pActivity)) {
            intent = new Intent(pActivity, HomeTabletActivity.class);
        } else {
            intent = new Intent(pActivity, HomePhoneActivity.class);
        }
        intent.putExtra(HomeActivity.EXTRA_REDIRECT_TYPE, pRedirectType);
        if (pOperation != null) {
            intent.putExtra(HomeActivity.EXTRA_OPERATION_REDIRECT, pOperation);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pActivity.startActivity(intent);
        pActivity.finish();
    }
}

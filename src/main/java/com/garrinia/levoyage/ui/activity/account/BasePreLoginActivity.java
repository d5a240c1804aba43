/*
 * Shared base for screens shown before login. It provides navigation helpers, toolbar setup, the
 * default after-login flow and the contract callbacks used by the authentication fragment and the
 * account-state dialogs. After login, the application may first take a pending login action.
 * Otherwise operations are fetched, tracking is enabled if still unknown, and the home screen for
 * the device type replaces the whole task. The account dialogs are shown under their class simple
 * name as tag, and the matching "process ended" callbacks look them up by that same tag to dismiss
 * them.
 */
package com.garrinia.levoyage.ui.activity.account;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.network.callback.OperationListCallbacks;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.activity.HomePhoneActivity;
import com.garrinia.levoyage.ui.activity.HomeTabletActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionActivity;
import com.garrinia.levoyage.ui.activity.misc.CGVActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;
import com.garrinia.levoyage.ui.dialog.prelogin.AccountDeactivatedDialogFragment;
import com.garrinia.levoyage.ui.dialog.prelogin.AccountInactiveDialogFragment;
import com.garrinia.levoyage.ui.fragment.account.AuthenticationFragment;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.TrackingUtils;

/**
 * Base activity class to connect
 */
public abstract class BasePreLoginActivity extends BaseActivity
        implements
        AccountDeactivatedDialogFragment.AccountDeactivateContract,
        AccountInactiveDialogFragment.AccountNotActivatedContract,
        AuthenticationFragment.AuthenticationContract {


    final static String TAG = BasePreLoginActivity.class.getSimpleName();

    /** ************************************************** COMMON METHODS ************************************************** **/

    protected void startAuthenticationScreen() {
        LogUtils.logInfo(TAG, "Start login screen");
        Intent intent = new Intent(this, AuthenticationActivity.class);
        startActivity(intent);
    }

    protected void startSubscriptionScreen() {
        LogUtils.logInfo(TAG, "Start register screen");
        Intent intent = new Intent(this, SubscriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Picks the tablet or phone home screen. CLEAR_TASK with NEW_TASK leaves home as the only
     * activity in the task, so Back from home exits rather than returning to login.
     */
    protected void startHomeActivity() {
        Intent intent;
        if (DeviceUtils.isTablet(this)) {
            intent = new Intent(this, HomeTabletActivity.class);
        } else {
            intent = new Intent(this, HomePhoneActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        // The title is hidden because the layouts show it in their own TextView. The up arrow is
        // enabled only on tablets, where these screens appear as dialogs.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);

            if (DeviceUtils.isTablet(this)) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    /** ************************** LOGIN SUCCESSFUL ***************************** **/
    @Override
    public void onLoginSuccess() {
        LogUtils.logDebug(TAG, "Login success !");

        // Check if is there a callback to dispatch before trying to get informations...
        if (!((VPVApplication) getApplication()).checkLoginActionCallback()) {
            OperationListCallbacks callbacks = new OperationListCallbacks(this) {

                @Override
                protected void onOperationsGrabbed() {

                    // Update the tracking status after login
                    if (TrackingUtils.getTrackingStatus() == TrackingUtils.TRACKING_UNKNOWN) {
                        TrackingUtils.setTrackingStatus(BasePreLoginActivity.this, TrackingUtils.TRACKING_ENABLED);
                    }

                    startHomeActivity();
                }
            };

            // ...and directly get operations
            OperationDataSource.getOperations(callbacks.getOnSuccess(), callbacks.getOnError(), BasePreLoginActivity.this);
        }
    }

    /**************************************************** CONTRACTS ***************************************************/
    /**
     * {@link AuthenticationFragment AuthenticationFragment} Callback method.
     */

    @Override
    public void onUserForgetPassword() {
        //Start remind password activity
        Intent intent = new Intent(this, RemindPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onUserNotActivated(String email) {

        FragmentManager fm = getSupportFragmentManager();
        AccountInactiveDialogFragment dialog = AccountInactiveDialogFragment.newInstance(email);
        // The tag is the class simple name; onAccountNotActivatedProcessEnded finds the dialog
        // again by this tag.
        dialog.show(fm, AccountInactiveDialogFragment.class.getSimpleName());
    }

    @Override
    public void onUserDeactivated(String email) {

        FragmentManager fm = getSupportFragmentManager();
        AccountDeactivatedDialogFragment dialog = AccountDeactivatedDialogFragment.newInstance(email);
        // Same tagging scheme, matched by onAccountDeactivatedProcessEnded.
        dialog.show(fm, AccountDeactivatedDialogFragment.class.getSimpleName());
    }

    @Override
    public void showPrivacy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    @Override
    public void showCgv() {
        Intent intent = new Intent(this, CGVActivity.class);
        startActivity(intent);
    }

    /**
     * {@link com.garrinia.levoyage.ui.dialog.prelogin.AccountInactiveDialogFragment AccountInactiveDialogFragment} Callback method.
     */
    @Override
    public void onAccountNotActivatedProcessEnded() {

        LogUtils.logInfo(TAG, "onAccountNotActivatedProcessEnded");

        // Null if the dialog was already dismissed or never shown; nothing happens in that case.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountInactiveDialogFragment.class.getSimpleName());
        if (prev != null) {
            LogUtils.logInfo(TAG, "onAccountNotActivatedProcessEnded dismiss");
            // The cast holds because only AccountInactiveDialogFragment is shown under this tag.
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }

    /**
     * {@link com.garrinia.levoyage.ui.dialog.prelogin.AccountDeactivatedDialogFragment AccountDeactivatedDialogFragment} Callback method.
     */
    @Override
    public void onAccountDeactivatedProcessEnded() {

        LogUtils.logInfo(TAG, "onAccountDeactivatedProcessEnded");

        // Null when no deactivated-account dialog is showing, which makes the call a no-op.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountDeactivatedDialogFragment.class.getSimpleName());
        if (prev != null) {
            LogUtils.logInfo(TAG, "onAccountDeactivatedProcessEnded dismiss");
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }
}

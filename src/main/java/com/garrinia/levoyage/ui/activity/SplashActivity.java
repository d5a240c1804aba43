/*
 * Runs app startup behind a progress bar, one stage after another. It picks and stores the UI
 * culture, reloads base preferences when needed and requests general parameters. Then it either
 * revalidates a stored member token and fetches operations, or opens the start screen. Control
 * passes through chained callbacks: loadApplicationPreferences, then onGeneralsParametersGrabbed,
 * then autoLoginProcess, then onLoginSuccess, then the home screen. Every authentication failure
 * or dismissed error dialog leads to startNextActivity instead. Push notifications and in-app
 * messages stay locked for the whole splash; StartActivity unlocks them.
 */
package com.garrinia.levoyage.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.IceFoxDataSource;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.manager.FilterManager;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.callback.AuthenticationServiceCallbacks;
import com.garrinia.levoyage.network.callback.GeneralsParametersCallbacks;
import com.garrinia.levoyage.network.callback.OperationListCallbacks;
import com.garrinia.levoyage.ui.activity.account.BasePreLoginActivity;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.LocaleUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.PrefsUtils;
import com.garrinia.levoyage.util.XitiUtils;

/**
 * The first screen we see while opening
 */
public class SplashActivity extends BasePreLoginActivity {

    static final String TAG = SplashActivity.class.getSimpleName();

    private ProgressBar mProgress;
    /**
     * Progress checkpoints in ProgressBar units, rising in stage order. PROGRESS_PARAMETER_SUCCESS
     * is set both by progressParameterEnd and by onGeneralsParametersGrabbed.
     * PROGRESS_OPERATION_GRABBED and PROGRESS_ENDED are both 100, the last value on the logged-in
     * and the not-logged-in branch.
     */
    static final int PROGRESS_INIT = 5;
    static final int PROGRESS_LOCALE_INIT = 10;
    static final int PROGRESS_ICEFOX_INIT = 20;
    static final int PROGRESS_PARAMETER_DOWNLOADED = 40;
    static final int PROGRESS_ICEFOX_SAVED = 50;
    static final int PROGRESS_OBJECT_SAVED = 60;
    static final int PROGRESS_PARAMETER_SUCCESS = 70;
    static final int PROGRESS_USER_AUTO_LOGGED = 80;
    static final int PROGRESS_OPERATION_GRABBED = 100;
    static final int PROGRESS_ENDED =100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mProgress = (ProgressBar) findViewById(R.id.splash_loading_progress);
        FilterManager.getInstance().disable();
        // Must run after mProgress is assigned, because setProgressValue dereferences it straight
        // away.
        loadApplicationPreferences();

        View backg = findViewById(R.id.welcome_background_layout);
        ImageLoaderUtils.displayBackgroundImage(getResources(),backg,R.drawable.splash_bkg);

        /** XITI */
        XitiUtils.sendXitiPage(this, "Loading_screen", XitiUtils.XitiLevel.LV1);

        /** ATINTERNET: Locks notifications from showing up */
        getA4S().setPushNotificationLocked(true);

        /** ATINTERNET: Locks interstitial from showing up */
        getA4S().setInAppDisplayLocked(true);
    }

    private void setProgressValue(int progress) {
        LogUtils.logDebug(TAG, "progression -> " + progress);
        mProgress.setProgress(progress);
    }

    /**
     * Chooses the culture and starts the parameter request; everything after that request runs
     * from callbacks. Example: the device locale is "fr", the stored culture is "en", and a member
     * with no culture is stored. localeChanged becomes true, prefLanguage becomes "fr", and base
     * preferences are downloaded again.
     */
    public void loadApplicationPreferences() {
        LogUtils.logDebug(TAG, "loadApplicationPreferences");

        setProgressValue(PROGRESS_INIT);

        String localeLanguage = LocaleUtils.getFullLocale();

        // Device locale is the default; it is used unchanged on first run, when preferences are
        // not yet initialised, or when no member is stored.
        String prefLanguage = localeLanguage;
        boolean localeChanged = false;
        // Level 2
        boolean localeInitialised = IceFoxDataSource.isPreferenceIceFoxInitialised();

        // Stored culture applies only when preferences exist and a member is stored. Even then, a
        // culture set on the member in session overrides it; otherwise the device locale does if
        // it differs.
        if (localeInitialised && MemberDataSource.getMember() != null) {
            prefLanguage = PrefsUtils.getCurrentCulture();

            String culture = MemberDataSource.getCultureOfMemberInSession();

            if (!TextUtils.isEmpty(culture)) {
                // Comparison ignores case, so "EN" and "en" count as the same culture and trigger
                // no reload.
                localeChanged = !prefLanguage.equalsIgnoreCase(culture);
                if (localeChanged) {
                    prefLanguage = culture;
                }
            } else {
                if (!prefLanguage.equalsIgnoreCase(localeLanguage)) {
                    localeChanged = true;
                    prefLanguage = localeLanguage;
                }
            }
        }

        // Level 3
        setProgressValue(PROGRESS_LOCALE_INIT);
        // Locale is applied and persisted before the parameter request so the request and later
        // screens use the same culture.
        LocaleUtils.setDefaultLocale(prefLanguage, this);
        PrefsUtils.setCurrentCulture(prefLanguage);

        // Level 4 - Only download the preference if preferences were not loaded or if the locale language is different from the member preference
        if (!localeInitialised || localeChanged) {
            // Preferences already cached for the same culture are reused; a download happens only
            // on first initialisation or after a culture switch.
            IceFoxDataSource.loadBasePreferences(this);
        }

        // Level 5
        setProgressValue(PROGRESS_ICEFOX_INIT);
        // Get general parameters
        GeneralsParametersCallbacks callbacks = new GeneralsParametersCallbacks(this) {
            @Override
            public void onGeneralsParametersGrabbed() {

                // Level 7
                setProgressValue(PROGRESS_PARAMETER_SUCCESS);
                // Reached after a normal parameter load and also when the user declines a proposed
                // update, since that cancel path calls this method.
                autoLoginProcess();
            }


            @Override
            public void onVersionUpdateProposed() {
                // Accepting opens the store listing and ends the splash, so startup goes no
                // further.
                DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showLeVoyageOnPlayStore();

                        finish();
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining the optional update continues startup exactly as if parameters
                        // had been grabbed.
                        onGeneralsParametersGrabbed();
                    }
                };

                DialogsManager.versionUpdateProposed(SplashActivity.this, acceptListener, cancelListener);
            }

            @Override
            public void onVersionUpdateForced() {
                DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showLeVoyageOnPlayStore();

                        finish();
                    }
                };

                // A forced update has no way to continue: accepting or cancelling the dialog both
                // finish the activity.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                };

                DialogsManager.versionUpdateForced(SplashActivity.this, acceptListener, cancelListener);
            }

            @Override
            protected void onUserCancelErrorDialog() {
                // Dismissing a parameter error dialog ends the splash instead of going on without
                // parameters.
                finish();
            }

            @Override
            public void progressRequestSuccess() {
                // Download progress hooks fire while parameters load, moving the bar through 40,
                // 50, 60 and 70.
                setProgressValue(PROGRESS_PARAMETER_DOWNLOADED);
            }

            @Override
            public void progressIceFoxSaved() {
                setProgressValue(PROGRESS_ICEFOX_SAVED);
            }

            @Override
            public void progressAllSave() {
                setProgressValue(PROGRESS_OBJECT_SAVED);
            }

            @Override
            public void progressParameterEnd() {
                setProgressValue(PROGRESS_PARAMETER_SUCCESS);
            }
        };
        // Requests parameters in the culture resolved above, which may differ from the device
        // locale.
        ParametersDataSource.getGeneralParameters(prefLanguage, callbacks, this);
    }


    /**
     * Silent re-login with the stored member's token. Without a usable token it completes the bar
     * and opens StartActivity.
     */
    private void autoLoginProcess() {
        LogUtils.logDebug(TAG, "autoLoginProcess");
        Member member = MemberDataSource.getMember();
        // Check if the user is known
        if (member != null && member.t != null && member.t.length() != 0) { //if the user is known, we reconnect
            AuthenticationServiceCallbacks callbacks = new AuthenticationServiceCallbacks(this) {//reconnection.
                @Override
                public boolean showWaitDialog() {
                    // No wait dialog, so the splash progress bar remains the only loading
                    // indicator.
                    return false;
                }

                @Override
                public void onAuthSucceed() {
                    onLoginSuccess(); // the user is connected!
                }

                @Override
                public void onUserNotActivated(String email) {
                    // Each non-success outcome sends the user to StartActivity unconnected, where
                    // they can log in by hand.
                    startNextActivity();
                }

                @Override
                public void onUserDeactivated() {
                    startNextActivity();
                }

                @Override
                public void onUserIncorrectPassword() { //We stay unconnected, they can type again their password and reconnect
                    startNextActivity();
                }

                @Override
                public void onUserWasLocked() {
                    startNextActivity();
                }

                @Override
                public void onUserBlackListed() {
                    startNextActivity();
                }

                @Override
                protected void onUserCancelErrorDialog() {
                    startNextActivity();
                }
            };
            // Validates with the stored email and token and a null password.
            MemberDataSource.validate(member.email, null, member.t, callbacks.getOnSuccess(), callbacks.getOnError(), this);
        } else {
            // The bar is filled to 100 before leaving on the not-logged-in branch too.
            setProgressValue(PROGRESS_ENDED);
            startNextActivity();
        }
    }

    /** ************************** LOGIN SUCCESSFUL ***************************** **/
    @Override
    public void onLoginSuccess() {
        // Replaces the inherited onLoginSuccess without calling super. The application's pending
        // login-action check and the tracking-status update in BasePreLoginActivity therefore do
        // not run on auto-login.
        setProgressValue(PROGRESS_USER_AUTO_LOGGED);

        LogUtils.logDebug(TAG, "Login success !");
        OperationListCallbacks callbacks = new OperationListCallbacks(this) {
            @Override
            public boolean showWaitDialog() {
                return false;
            }

            @Override
            protected void onOperationsGrabbed() {
                setProgressValue(PROGRESS_OPERATION_GRABBED);
                // startHomeActivity clears the task, so the splash does not stay on the back
                // stack.
                startHomeActivity();
            }

            @Override
            protected void onUserCancelErrorDialog() {
                // When the operations error dialog is dismissed, the user goes to the start screen
                // rather than the app closing.
                startNextActivity();
            }
        };

        // ...and directly get operations
        OperationDataSource.getOperations(callbacks.getOnSuccess(), callbacks.getOnError(), this);
    }

    public void startNextActivity() {
        LogUtils.logDebug(TAG, "startNextActivity");
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        // Finishing removes the splash, so Back from StartActivity does not return to it.
        finish();

    }

}

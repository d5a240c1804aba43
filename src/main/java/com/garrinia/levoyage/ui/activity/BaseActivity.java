/*
 * Common base for the app's activities. It locks screen orientation by device type and reports
 * resume and pause to a state handler shared by all activities and to A4S view tracking. It
 * records the pause time in a static field so that resuming after four or more hours restarts the
 * task at SplashActivity. Network requests are tagged with the activity itself and cancelled in
 * onDestroy. It also offers helpers to open a product, open store pages and launch another app.
 */
package com.garrinia.levoyage.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ad4screen.sdk.A4S;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.handler.ActivityStateHandler;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.result.GetProductByIdResult;
import com.garrinia.levoyage.network.service.CatalogService;
import com.garrinia.levoyage.ui.activity.product.ProductActivity;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.TrackingUtils;

import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends AppCompatActivity implements Requestable {

    final static String TAG = BaseActivity.class.getSimpleName();
    final static boolean DEBUG = false;

    /**
     * A single static instance receives resume() and pause() from every subclass, so its state
     * follows whichever activity was last in the foreground.
     */
    public final static ActivityStateHandler stateHandler = new ActivityStateHandler();

    /**
     * The tag is the instance's toString, so it differs per activity instance, and onDestroy
     * cancels only this activity's requests.
     */
    public String getRequestTag() {
        return this.toString();
    }

    public Context getRequestContext() {
        return this;
    }

    public void setCurrentToolbar(Toolbar toolbar){
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
        }
    }

    static final String LASTLAUNCH_TAG = "LASTLAUNCH_TAG";

    /**
     * Holds the elapsedRealtime of the last pause in any subclass. Zero means there is no pending
     * inactivity check.
     */
    private static long sLastLaunch = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the timestamp when the process was recreated and the static was reset. If
            // the key is absent, the current value is kept.
            sLastLaunch = savedInstanceState.getLong(LASTLAUNCH_TAG, sLastLaunch);
        }

        // Tablets are forced to landscape and all other devices to portrait.
        if (DeviceUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(LASTLAUNCH_TAG, sLastLaunch);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateHandler.resume();

        getA4S().startActivity(this);
        A4STagView();

        if (sLastLaunch != 0) {
            // Example: a pause at 10,000,000 ms and a resume at 24,500,000 ms gives 14,500,000 ms.
            // toHours truncates that to 4, so the restart runs. A gap of 3 h 59 min truncates to
            // 3, so nothing happens.
            long inactiveHoursTime = TimeUnit.MILLISECONDS.toHours(SystemClock.elapsedRealtime() - sLastLaunch);
            // Cleared first, so the check runs once per pause. The next onPause sets a fresh
            // value.
            sLastLaunch = 0;

            if (inactiveHoursTime >= 4) {
                Intent splashIntent = new Intent(this,SplashActivity.class);
                // Only the component is kept, and the restart-task flags make the splash screen
                // the new root of a cleared task.
                splashIntent = clearStackWithCompat(splashIntent);
                finish();
                startActivity(splashIntent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause(){
        super.onPause();
        stateHandler.pause();
        getA4S().stopActivity(this);
        resetA4sView();

        // elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes, so the
        // four-hour gap measures real elapsed time.
        sLastLaunch = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WaitDialog.dismissWaitDialog();
        VPVApplication.getApplicationFromContext(this).cancelAllRequestByTag(getRequestTag());
    }

    protected String getIceFoxText(int id) {
        return IceFoxUtils.getString(id,this);
    }

    /**
     * Shows a wait dialog and fetches the product by its id and the operation's external
     * reference. On success it opens ProductActivity with the operation, result and universe as
     * extras. A null response or an error only dismisses the dialog. Passing this activity as the
     * Requestable tags the request, so onDestroy cancels it.
     */
    protected void enterProductProcess(final Operation operation, final Product product, final String universe) {
        WaitDialog.show(this);

        CatalogService.getProductById(product.id, operation.externalReference,
                new Response.Listener<GetProductByIdResult>() {
                    @Override
                    public void onResponse(GetProductByIdResult response) {
                        WaitDialog.dismissWaitDialog();
                        if (response == null) {
                            return;
                        }

                        // The caller's product object replaces the one in the response before it
                        // is passed on.
                        response.product = product;
                        Intent activityIntent = new Intent(BaseActivity.this, ProductActivity.class);
                        activityIntent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION",operation);
                        activityIntent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCT",response);
                        activityIntent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE",universe);
                        startActivity(activityIntent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WaitDialog.dismissWaitDialog();
                    }
                }, BaseActivity.this);

    }

    protected void showLeVoyageOnPlayStore() {
        // The store URL comes from IceFox texts. If no app can open it, the exception is logged
        // instead of crashing.
        String url = getIceFoxText(R.string.mob_voyage_global_appurl_androidvpv_store_url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            TrackingUtils.logException(new Exception("Play Store not found exception", e));
        }
    }

    protected void showVPApp() {
        // Tries to launch the installed app first. The store page is opened only when no launch
        // intent exists.
        boolean installation = openApp("com.garrinia");

        if (!installation) {
            String url = getIceFoxText(R.string.mob_voyage_global_appurl_android_store_url);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                TrackingUtils.logException(new Exception("Play Store not found exception", e));
            }
        }

    }

    protected boolean openApp(String package_name) {
        PackageManager manager = getPackageManager();
        // The package manager returns null when the package is missing or has no launcher
        // activity, and this method then reports false.
        Intent i = manager.getLaunchIntentForPackage(package_name);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(i);
        return true;
    }

    protected void overrideAnimationToSwipeRightLeft() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public Intent clearStackWithCompat(Context packageContext, Class<?> cls){
        Intent intentToBeNewRoot = new Intent(packageContext, cls);
        return clearStackWithCompat(intentToBeNewRoot);
    }

    /**
     * makeRestartActivityTask builds a new intent from the component alone, so any extras or data
     * on the passed intent are not carried over.
     */
    public Intent clearStackWithCompat(Intent intentToBeNewRoot){
        return IntentCompat.makeRestartActivityTask(intentToBeNewRoot.getComponent());
    }

    public A4S getA4S() {
        // The application context is passed rather than the activity itself.
        return A4S.get(getApplicationContext());
    }

    private static final String A4S_VIEW_NAME = "view";

    protected String getA4SView(){
        // With null, A4STagView sends no view name. Subclasses return a name to have it tagged on
        // each resume.
        return null;    //Must be overridden if you want to send something different than null.
    }

    /**
     * Called from onResume after A4S is told the activity started. onPause clears the view again
     * through resetA4sView.
     */
    protected void A4STagView() {
        String view = getA4SView();

        if(view != null) {
            TrackingUtils.Ad4Push.setView(getA4S(), view);
        }
    }

    private void resetA4sView(){
        TrackingUtils.Ad4Push.resetView(getA4S());
    }
}

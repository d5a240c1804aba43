/*
 * Lists the universes of an operation, or shows the operation as a web screen, and turns a chosen
 * universe into a product screen. onCreate reads the operation, the universe list and two flags
 * from the intent or, after recreation, from saved state, using empty objects when neither exists.
 * It then hosts either OperationFragmentWeb or UniverseListFragment in the content container.
 * Through UniverseListContract the fragment calls enterUniverse, which shows a wait dialog, asks
 * CatalogService for that universe's products, and opens the single product directly or starts
 * ProductListActivity with the whole result. Back presses and the toolbar title go through the
 * current fragment.
 */
package com.garrinia.levoyage.ui.activity.universe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.network.result.ProductResult;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.network.service.CatalogService;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.activity.product.ProductListActivity;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationFragmentWeb;
import com.garrinia.levoyage.ui.fragment.operation.UniverseListFragment;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.LogUtils;

public class UniverseListActivity extends BaseActivity implements UniverseListFragment.UniverseListContract {
    /**
     * Used only as the tag of the debug log in showAllProduct.
     */
    static final String TAG = UniverseListActivity.class.getSimpleName();
    /**
     * Public so other screens can send these extras; EXTRA_OPERATION is also the key used when
     * starting ProductListActivity.
     */
    public static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION";
    public static final String EXTRA_UNIVERSE_LIST = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE_LIST";
    public static final String EXTRA_REDIRECT_ALL_PRODUCTS = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_REDIRECT_ALL_PRODUCTS";
    public static final String EXTRA_IS_WEB_SCREEN = "EXTRA_IS_WEB_SCREEN";

    private UniverseResult mExtraUniverseList;
    private Operation mExtraOperation;
    /**
     * Decides which fragment is created on a first start, and is saved so that it survives
     * recreation.
     */
    private boolean isWebScreen;
    private boolean isRedirectAllProducts;
    private BaseFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        // set toolbar (only called after setContentView)
        final Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        // The toolbar is set before the extras are read, which is fine because setCurrentToolbar
        // uses none of them.
        setCurrentToolbar(toolbar);

        // check extra/settings (for screen rotating)
        Bundle extras = getIntent().getExtras();
        // After recreation the saved bundle replaces the intent extras entirely.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        }

        if (extras != null) {
            // getParcelable gives null when the key is missing, so mExtraOperation can still be
            // null here, which the brandUrl check below allows for.
            mExtraOperation = extras.getParcelable(EXTRA_OPERATION);
            isWebScreen = extras.getBoolean(EXTRA_IS_WEB_SCREEN, false);
            mExtraUniverseList = extras.getParcelable(EXTRA_UNIVERSE_LIST);
            isRedirectAllProducts = extras.getBoolean(EXTRA_REDIRECT_ALL_PRODUCTS, false);
        } else {
            // Without any bundle every field still gets a value, and with the redirect flag false
            // no child universe is opened.
            isWebScreen = false;
            mExtraOperation = new Operation();
            mExtraUniverseList = new UniverseResult();
            isRedirectAllProducts = false;
        }

        // After a recreation the restored fragment is kept, not added again.
        mCurrentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.screen_content);
        // The web flag matters only when no fragment was restored; a restored fragment of either
        // type is kept as it is.
        if (mCurrentFragment == null && isWebScreen) {
            //setup content fragment for web screen
            mCurrentFragment = OperationFragmentWeb.newInstance(mExtraOperation);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        } else if (mCurrentFragment == null) {
            //setup content fragment for universe list screen
            mCurrentFragment = UniverseListFragment.newInstance(mExtraOperation, mExtraUniverseList);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        }
        // setup toolbar label and icon
        final TextView toolbarLabel = (TextView) findViewById(R.id.screen_title_lbl);
        final ImageView toolbarIcon = (ImageView) findViewById(R.id.screen_title_img);
        toolbarIcon.setVisibility(View.VISIBLE);
        toolbarLabel.setVisibility(View.GONE);

        String brandUrl = (mExtraOperation != null) ? mExtraOperation.getMediaUrl(Operation.MediaType.HEADER_IMAGE) : null;
        if (brandUrl != null) {
            ImageLoaderUtils.loadMediaBitmap(brandUrl, toolbarIcon);
        }

        // Opens the last child universe as "all products", so the list must hold at least one
        // child. A recreated activity has redirected already, so this runs only on a first start.
        if (isRedirectAllProducts && savedInstanceState == null) {
            // For a list with getChildrenCount() of 3 this opens index 2 with isAllProducts true,
            // and enterUniverse then decides between the product screen and the product list.
            enterUniverse(mExtraOperation, mExtraUniverseList.children.get(mExtraUniverseList.getChildrenCount() - 1), true);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment returning true from onBackPressed has handled the key itself, so the activity
        // stays open; the toolbar's up arrow reaches this same path.
        if (!mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setCurrentToolbar(final Toolbar toolbar) {
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
        // The title comes from whichever fragment is current, web or list.
        toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes up through onBackPressed so the fragment gets first chance to handle it.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No null check is needed because onCreate always assigns the fragment, restored or new.
        mCurrentFragment.onFragmentResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the four keys onCreate reads, which keeps the fragment choice and redirect state
        // across rotation.
        outState.putParcelable(EXTRA_UNIVERSE_LIST, mExtraUniverseList);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
        outState.putBoolean(EXTRA_IS_WEB_SCREEN, isWebScreen);
        outState.putBoolean(EXTRA_REDIRECT_ALL_PRODUCTS, isRedirectAllProducts);
    }

    @Override
    public void finish() {
        // Passes straight to the superclass and adds no behavior.
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Passes straight to the superclass; the intent built in enterUniverse goes through here.
        super.startActivity(intent);
    }

    @Override
    public void enterUniverse(final Operation operation, final UniverseResult universe, final boolean isAllProducts) {
        // The dialog is shown before the request starts and dismissed in both the success and the
        // error callback.
        WaitDialog.show(this);
        CatalogService.getProductsByUniverse(
                universe.code,
                new Response.Listener<ProductResult>() {
                    @Override
                    public void onResponse(final ProductResult response) {
                        WaitDialog.dismissWaitDialog();
                        // Exactly one product opens it directly; a null list, zero products or two
                        // or more all open ProductListActivity, so an empty result still shows the
                        // list screen.
                        if (response.products != null && response.products.size() == 1) {
                            // a single product: open it directly
                            final Product product = response.products.get(0);
                            // A null single entry opens nothing, and the dialog has already been
                            // dismissed.
                            if (product != null) {
                                // The universe label is passed with a "::" prefix, so a label of
                                // "Hotels" becomes "::Hotels".
                                enterProductProcess(operation, product, "::" + universe.label_fr);
                            }
                        } else {
                            Intent intent = new Intent(UniverseListActivity.this, ProductListActivity.class);

                            // The product list screen gets the full response and the whole
                            // universe list, not just the chosen universe.
                            intent.putExtra(EXTRA_OPERATION, operation);
                            intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE", universe);
                            intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCTS", response);
                            intent.putExtra("EXTRA_ALL_UNIVERSES", mExtraUniverseList);
                            intent.putExtra("EXTRA_IS_ALL_PRODUCTS", isAllProducts);
                            startActivity(intent);
                        }
                    }


                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog closes and the user stays on the current screen
                        // without any other feedback.
                        WaitDialog.dismissWaitDialog();
                    }
                }, this);
    }

    @Override
    public void showAllProduct(Operation operation, UniverseResult universeList) {
        // Only logs a debug line; no screen is opened.
        LogUtils.logDebug(TAG, "showAllProduct");
    }
}

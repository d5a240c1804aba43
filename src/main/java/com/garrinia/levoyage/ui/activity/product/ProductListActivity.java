/*
 * Shows a product list fragment for one universe, with the operation's brand image in the toolbar
 * and the fragment's title in the title label. Extras come from the intent or from saved state;
 * the fragment is created only when the full universe list is present, and the list's last child
 * is kept as the universe queried for all products. Fragment callbacks enter a product with a
 * universe label path, return to the home screen by clearing the activities above it, or load all
 * products through CatalogService behind a wait dialog and push them into the fragment. Every
 * finish and startActivity from here applies the swipe animation.
 */
package com.garrinia.levoyage.ui.activity.product;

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
import com.garrinia.levoyage.ui.activity.HomePhoneActivity;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.ui.fragment.product.ProductListFragment;
import com.garrinia.levoyage.util.ImageLoaderUtils;

/**
 * Shows a list of products.
 */
public class ProductListActivity extends BaseActivity implements ProductListFragment.ProductListContract {

    static final String TAG = ProductListActivity.class.getSimpleName();

    public static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION";
    public static final String EXTRA_PRODUCTS = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCTS";
    public static final String EXTRA_UNIVERSE = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE";
    /**
     * Literal for extra universe result object
     */
    public static final String EXTRA_ALL_UNIVERSES = "EXTRA_ALL_UNIVERSES";
    public static final String EXTRA_IS_ALL_PRODUCTS = "EXTRA_IS_ALL_PRODUCTS";

    private Operation mExtraOperation;
    private ProductResult mExtraProducts;
    private UniverseResult mExtraUniverse;
    private UniverseResult mExtraUniverseList;
    private ProductListFragment mCurrentFragment;
    /**
     * Passed to the fragment and saved across recreation, as is every other extra.
     */
    private boolean isAllProducts;

    /**
     * Last child of the universe list; its code is the one queried by startAllProductScreen.
     */
    private UniverseResult mAllProductsUniverse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog);

        Bundle parseBundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            parseBundle = savedInstanceState;
        }

        // Without extras or saved state the activity finishes at once and builds no UI.
        if (parseBundle == null) {
            this.finish();
        } else {
            mExtraOperation = parseBundle.getParcelable(EXTRA_OPERATION);
            mExtraUniverse = parseBundle.getParcelable(EXTRA_UNIVERSE);
            mExtraProducts = parseBundle.getParcelable(EXTRA_PRODUCTS);
            mExtraUniverseList = parseBundle.getParcelable(EXTRA_ALL_UNIVERSES);
            isAllProducts = parseBundle.getBoolean(EXTRA_IS_ALL_PRODUCTS);

            if (mExtraUniverseList != null) {
                // children must hold at least one entry, since get(size - 1) on an empty list
                // throws.
                mAllProductsUniverse = mExtraUniverseList.children.get(mExtraUniverseList.children.size() - 1);
                FragmentManager fm = getSupportFragmentManager();
                // After a recreation the restored fragment is kept, not added again.
                mCurrentFragment = (ProductListFragment) fm.findFragmentById(R.id.screen_content);
                // Null means a fresh start, so a new fragment is built from all five extras.
                if (mCurrentFragment == null) {
                    mCurrentFragment = ProductListFragment.newInstance(mExtraOperation, mExtraUniverse, mExtraProducts, mExtraUniverseList, isAllProducts);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.screen_content, mCurrentFragment);
                    ft.commit();
                }
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
            setCurrentToolbar(toolbar);
            TextView toolbarLabel = (TextView) findViewById(R.id.screen_title_lbl);
            ImageView toolbarIcon = (ImageView) findViewById(R.id.screen_title_img);
            toolbarIcon.setVisibility(View.VISIBLE);
            toolbarLabel.setVisibility(View.GONE);
            // The header image is loaded only when the operation has a URL for it.
            String brandUrl = mExtraOperation.getMediaUrl(Operation.MediaType.HEADER_IMAGE);

            if (brandUrl != null) {
                ImageLoaderUtils.loadMediaBitmap(brandUrl, toolbarIcon);
            }
        }
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);

        // Without a universe list no fragment exists and the title label keeps its previous text.
        if (mCurrentFragment != null) {
            toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up calls finish directly, which goes through the override below and its
                // animation.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCurrentFragment != null) {
            mCurrentFragment.onFragmentResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(EXTRA_UNIVERSE, mExtraUniverse);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
        outState.putParcelable(EXTRA_PRODUCTS, mExtraProducts);

        outState.putParcelable(EXTRA_ALL_UNIVERSES, mExtraUniverseList);
        outState.putBoolean(EXTRA_IS_ALL_PRODUCTS, isAllProducts);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including from Up and returnToHomeScreen, passes through here and gets the
        // same animation.
        overrideAnimationToSwipeRightLeft();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here, the home screen included, gets the same animation.
        overrideAnimationToSwipeRightLeft();
    }

    @Override
    public void enterProduct(Operation operation, Product product, String label) {
        // The label argument is ignored; the label is rebuilt from the universes instead.
        enterProductProcess(operation, product, getUniverseLabel());
    }

    private String getUniverseLabel() {

        String label = mExtraUniverse.label_fr;

        // When the universe's parent is the list root, the result is "::" plus its label, e.g.
        // "::Sea"; otherwise the direct children are searched for the parent, e.g.
        // "::Europe::Sea". If no child matches, the single-level form is returned.
        if (mExtraUniverseList.id != mExtraUniverse.parentId) {
            for (UniverseResult universe : mExtraUniverseList.children) {
                if (universe.id == mExtraUniverse.parentId) {
                    return "::" + universe.label_fr + "::" + label;
                }
            }
        }
        return "::" + label;
    }

    /**
     * @see com.garrinia.levoyage.ui.fragment.product.ProductListFragment.ProductListContract#returnToHomeScreen()
     */
    @Override
    public void returnToHomeScreen() {
        Intent intent = new Intent(ProductListActivity.this, HomePhoneActivity.class);
        // CLEAR_TOP removes the activities above an existing home screen in the task instead of
        // stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        // This screen is finished as well, so it is not left behind the home screen.
        finish();
    }

    /**
     * @see com.garrinia.levoyage.ui.fragment.product.ProductListFragment.ProductListContract#startAllProductScreen()
     */
    @Override
    public void startAllProductScreen() {
        // The wait dialog is dismissed on both success and error.
        WaitDialog.show(this);
        CatalogService.getProductsByUniverse(mAllProductsUniverse.code, new Response.Listener<ProductResult>() {
            @Override
            public void onResponse(ProductResult response) {
                if (mCurrentFragment != null) {
                    // With no fragment the response is discarded, but the dialog is still
                    // dismissed.
                    mCurrentFragment.setmExtraProducts(response, true);
                }
                WaitDialog.dismissWaitDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog is closed; the list shown is left unchanged.
                WaitDialog.dismissWaitDialog();
            }
        }, this);


    }

}

/*
 * Shows the offers of one product inside the toolbar layout by hosting a ProductOfferListFragment,
 * and serves as that fragment's ProductOffersContract. On a first start the product, operation,
 * offers and universe text come from the intent extras. After a recreation they come from the
 * saved state, which onSaveInstanceState fills under the same keys, and the activity closes if
 * neither bundle exists. The fragment supplies the toolbar title, the operation's header image
 * replaces the title label, and a Xiti page built from the operation code, universe, product title
 * and id is sent on every onCreate. Picking an offer calls startOfferConfigurationScreen, which
 * passes the bookings, position, booking URL and the stored extras to ProductConfigureActivity.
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

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.network.result.GetProductByIdResult;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductOfferListFragment;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.ArrayList;

public class ProductOfferListActivity extends BaseActivity implements ProductOfferListFragment.ProductOffersContract {
    /**
     * onCreate reads these keys from either the intent or the saved-state bundle, so the sender
     * and onSaveInstanceState must both use exactly these strings.
     */
    static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION";
    static final String EXTRA_PRODUCT = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_PRODUCT";
    static final String EXTRA_UNIVERSE = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_UNIVERSE";
    static final String EXTRA_OFFERS = "EXTRA_OFFERS";

    private GetProductByIdResult mExtraProduct;
    private Operation mExtraOperation;
    private FormatedOffers mOffers;
    /**
     * Either the fragment found in the content container or a freshly created one;
     * onPrepareOptionsMenu and onResume both go through it.
     */
    private BaseFragment mCurrentFragment;
    private String mExtraUniverse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check extra/settings (for screen rotating)
        Bundle extras = getIntent().getExtras();
        // The saved bundle fully replaces the intent extras, so after a rotation every field is
        // read from what onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        }

        if (extras != null) {
            mExtraProduct = extras.getParcelable(EXTRA_PRODUCT);
            mExtraOperation = extras.getParcelable(EXTRA_OPERATION);
            mOffers = (FormatedOffers) extras.getSerializable(EXTRA_OFFERS);
            mExtraUniverse = extras.getString(EXTRA_UNIVERSE);
            //TODO : might one of these parameters change and must be updated ?
        } else {
            // Returning right after finish skips the layout and fragment setup, which would
            // otherwise dereference mExtraOperation and mExtraProduct.
            finish();
            return;
        }

        // setup layout
        setContentView(R.layout.activity_toolbar);

        // set toolbar (only called after setContentView)
        final Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        setCurrentToolbar(toolbar);

        // setup content fragment
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the restored fragment is kept, not added again.
        mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
        if (mCurrentFragment == null) {
            // Only the product and offers go to the fragment; the fragment gets the operation code
            // later through getOperationCode.
            mCurrentFragment = ProductOfferListFragment.newInstance(mExtraProduct, mOffers);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        }

        // setup toolbar label and icon
        final TextView toolbarLabel = (TextView) findViewById(R.id.screen_title_lbl);
        final ImageView toolbarIcon = (ImageView) findViewById(R.id.screen_title_img);
        // The icon takes the title slot and the text label is hidden, although
        // onPrepareOptionsMenu still sets the label's text.
        toolbarIcon.setVisibility(View.VISIBLE);
        toolbarLabel.setVisibility(View.GONE);

        String brandUrl = mExtraOperation.getMediaUrl(Operation.MediaType.HEADER_IMAGE);
        // With no header image URL the icon stays visible but empty.
        if (brandUrl != null) {
            ImageLoaderUtils.loadMediaBitmap(brandUrl, toolbarIcon);
        }

        //send Xiti data
        XitiUtils.sendXitiPage(ProductOfferListActivity.this, mExtraOperation.getOperationCode() + mExtraUniverse + "::Detail_offres_" + mExtraProduct.title + "_" + mExtraProduct.id, XitiUtils.XitiLevel.LV5);
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        // The toolbar must be installed first so that getSupportActionBar returns the bar built
        // from it.
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is off because the layout's own label and icon views act as the
            // title; the up arrow is handled in onOptionsItemSelected.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
        // The title is taken from the current fragment each time the menu is prepared, so a
        // fragment can change it by having the menu invalidated.
        toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves like the back key, and the item still falls through to the
                // superclass afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads, so the same four values come back on
        // recreation.
        outState.putParcelable(EXTRA_PRODUCT, mExtraProduct); //TODO : might one of these parameters change and must be updated ?
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation); //TODO : might one of these parameters change and must be updated ?
        outState.putString(EXTRA_UNIVERSE, mExtraUniverse);
        outState.putSerializable(EXTRA_OFFERS, mOffers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentFragment != null) {
            mCurrentFragment.onFragmentResume();
        }
    }

    @Override
    public void startOfferConfigurationScreen(ArrayList<FormatedOffers.Booking> formulas, int position, String pBookingUrl) {

        // The product, operation and universe keys below are literal activity.postlogin strings
        // rather than this class's EXTRA_* constants, so renaming those constants leaves this
        // intent unchanged.
        Intent intent = new Intent(this, ProductConfigureActivity.class);
        intent.putExtra("EXTRA_OFFER_ALL_BOOKING", formulas);
        intent.putExtra("EXTRA_OFFER_BOOKING_URL", pBookingUrl);
        intent.putExtra("EXTRA_ITEM_POSITION", position);
        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCT", mExtraProduct);
        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION", mExtraOperation);
        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE", mExtraUniverse);

        startActivity(intent);
    }

    @Override
    public String getOperationCode() {
        // Uses the operation kept by the activity, so it depends on onCreate having loaded a
        // non-null operation.
        return mExtraOperation.getOperationCode();
    }
}

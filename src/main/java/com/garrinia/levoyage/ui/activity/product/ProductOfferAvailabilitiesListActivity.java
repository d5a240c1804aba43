/*
 * Shows the departures of one offer booking in a ProductOfferAvailabilitiesListFragment, starting
 * from a given departure index, with the operation's brand image in the toolbar. It answers its
 * caller in one of two ways: RESULT_OK with the chosen position under "result" when the fragment
 * reports a selection, or RESULT_CANCELED with the departure it was opened with under
 * "mCurrentDeparture" on Back or Up. Booking, departure and operation are saved and restored under
 * the same keys as the intent extras.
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
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductOfferAvailabilitiesListFragment;
import com.garrinia.levoyage.util.ImageLoaderUtils;

/**
 * Lists the available departures of an offer booking.
 */
public class ProductOfferAvailabilitiesListActivity extends BaseActivity implements ProductOfferAvailabilitiesListFragment.OfferAvailibilitiesContract {

    public static final String EXTRA_OFFER_BOOKING = "EXTRA_OFFER_BOOKING";
    public static final String EXTRA_OFFER_BOOKING_DEAPRTURE = "EXTRA_OFFER_BOOKING_DEAPRTURE";
    public static final String EXTRA_OPERATION = "EXTRA_OPERATION";

    private BaseFragment mCurrentFragment;
    private FormatedOffers.Booking mOfferBooking;
    private Operation mExtraOperation;
    private int mCurrentDeparture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle parseBundle = getIntent().getExtras();

        // Saved state wins over the intent extras; both use the same keys.
        if (savedInstanceState != null) {
            parseBundle = savedInstanceState;
        }

        if (parseBundle != null) {
            mOfferBooking = (FormatedOffers.Booking) parseBundle.getSerializable(EXTRA_OFFER_BOOKING);
            // getInt yields 0 when the key is absent.
            mCurrentDeparture = parseBundle.getInt(EXTRA_OFFER_BOOKING_DEAPRTURE);
            mExtraOperation = parseBundle.getParcelable(EXTRA_OPERATION);
        }

        setContentView(R.layout.activity_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        setCurrentToolbar(toolbar);
        // Only on a fresh start; after a recreation the FragmentManager restores the fragment, and
        // mCurrentFragment stays null.
        if (savedInstanceState == null) {

            mCurrentFragment = ProductOfferAvailabilitiesListFragment.newInstance(mOfferBooking, mCurrentDeparture);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        }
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

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it also sets the canceled result.
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_OFFER_BOOKING, mOfferBooking);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
        outState.putInt(EXTRA_OFFER_BOOKING_DEAPRTURE, mCurrentDeparture);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCurrentFragment != null) {
            // Forwards only when the fragment was created in this instance's onCreate.
            mCurrentFragment.onFragmentResume();
        }
    }

    /**
     * On back pressed, we create an intent with the current departure of the
     * booking, and set it as a result
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("mCurrentDeparture", mCurrentDeparture);
        // The result must be set before super.onBackPressed finishes the activity.
        // mCurrentDeparture is never changed in this class, so the caller gets back the index it
        // sent.
        setResult(RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void onSelectAvailibility(int availibilityPosition) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", availibilityPosition);
        // The position is passed on as the fragment gave it, and setResult comes before finish so
        // the caller receives it.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}

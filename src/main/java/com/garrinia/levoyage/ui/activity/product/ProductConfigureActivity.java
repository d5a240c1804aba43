/*
 * Reads a product's bookings, the starting booking position, the product, operation, universe and
 * booking URL from the launching intent or from saved state, then builds one of two layouts. On
 * tablets every booking becomes a ProductConfigureFragment in a ViewPager with a negative page
 * margin so neighbouring offers show at the sides, and scrolling animates the panels of the two
 * pages in view. On phones only the booking at the starting position is shown, in a single
 * fragment. Fragment callbacks either open the availabilities list for a result, which is relayed
 * to the fragment in screen_content, or start the purchase screen with post data and URL.
 */
package com.garrinia.levoyage.ui.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.network.result.GetProductByIdResult;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.activity.cart.PurchaseActivity;
import com.garrinia.levoyage.ui.adapter.ViewPagerAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductConfigureFragment;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the product configuration.
 */
public class ProductConfigureActivity extends BaseActivity implements ProductConfigureFragment.ProductConfigureContract {
    /**
     * Offer Configure code to pass it to the ProductOfferAvailabilitiesListActivity Request for check it
     */
    public static final int SHOOSE_AVALIBILITY_REQUEST_CODE = 0;
    /**
     * To pass all the offer bookings to the activity as extra with predifined key: EXTRA_OFFER_ALL_BOOKING
     */
    public static final String EXTRA_OFFER_ALL_BOOKING = "EXTRA_OFFER_ALL_BOOKING";
    /**
     * To pass the offer booking url to the activity as extra
     */
    public static final String EXTRA_OFFER_BOOKING_URL = "EXTRA_OFFER_BOOKING_URL";
    /**
     * To pass offer's position in the fagments as extra with predifined key: EXTRA_ITEM_POSITION
     */
    public static final String EXTRA_ITEM_POSITION = "EXTRA_ITEM_POSITION";


    /**
     * To pass Operation to the activity as extra with predifined key: com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION
     */
    public static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION";
    /**
     * To pass Product to the activity as extra with predifined key: com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCT
     */
    public static final String EXTRA_PRODUCT = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCT";
    /**
     * To pass Universe to the activity as extra with predifined key: com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE
     */
    public static final String EXTRA_UNIVERSE = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE";
    /**
     * key to pass the post data to the purchase screen
     */
    public static final String EXTRA_WEB_POST_DATA = "EXTRA_POST_DATA";
    /**
     * key to pass the post url to the purchase screen
     */
    public static final String EXTRA_WEB_POST_URL = "EXTRA_WEB_POST_URL";
    /**
     * adapter of viewpager (that contains fragments of offer)
     */
    public ViewPagerAdapter mAdapter;
    /**
     * viewpager of offer fragments
     */
    public ViewPager mPager;
    /**
     * items position of current item
     */
    private int mItemPosition;
    /**
     * bookings of the offer
     */
    private ArrayList<FormatedOffers.Booking> mFormulas;
    private GetProductByIdResult mExtraProduct;
    private String mExtraUniverse;
    private String mExtraOfferBookingUrl;
    /**
     * Set only by the phone path on a fresh start; on tablets and after a recreation it stays
     * null, so onResume then forwards nothing.
     */
    private BaseFragment mCurrentFragment;
    private Operation mExtraOperation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent extras; onSaveInstanceState writes the same keys, so
        // both bundles are parsed the same way.
        Bundle parseBundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            parseBundle = savedInstanceState;
        }

        // With neither bundle present no layout is set and the activity stays blank.
        if (parseBundle != null) {
            mFormulas = (ArrayList<FormatedOffers.Booking>) parseBundle.getSerializable(EXTRA_OFFER_ALL_BOOKING);
            // getInt yields 0 when the key is absent, so the first booking is the default starting
            // offer.
            mItemPosition = parseBundle.getInt(EXTRA_ITEM_POSITION);
            mExtraProduct = parseBundle.getParcelable(EXTRA_PRODUCT);
            mExtraOperation = parseBundle.getParcelable(EXTRA_OPERATION);
            mExtraUniverse = parseBundle.getString(EXTRA_UNIVERSE);
            mExtraOfferBookingUrl = parseBundle.getString(EXTRA_OFFER_BOOKING_URL);

            // display UI depending on ui type (Phone or Table)
            if (DeviceUtils.isTablet(this)) {
                setContentView(R.layout.activity_product_configure);
                onCreateTablet();

            } else {
                setContentView(R.layout.activity_toolbar);
                // The saved state is passed on so the phone path does not add a second fragment on
                // top of the one the FragmentManager restores.
                onCreatePhone(savedInstanceState);
            }
        }
    }

    private void onCreateTablet() {

        // The tablet sends two page tags, a detail page for the product and the expanded offer
        // below; each page name joins operation code, universe, product title and id.
        XitiUtils.sendXitiPage(this, mExtraOperation.getOperationCode() + mExtraUniverse
                + "::Detail_offres_" + mExtraProduct.title + "_" + mExtraProduct.id, XitiUtils.XitiLevel.LV5);

        // The expand page is tagged with the label of the booking shown first, at mItemPosition.
        XitiUtils.sendXitiPage(this, mExtraOperation.getOperationCode() + mExtraUniverse
                + "::Expand_offre_" + mFormulas.get(mItemPosition).label + "_" + mExtraProduct.title + "_" + mExtraProduct.id, XitiUtils.XitiLevel.LV5);

        mPager = (ViewPager) findViewById(R.id.product_configure_pager);

        List<BaseFragment> offers = new ArrayList<>();

        for (FormatedOffers.Booking booking : mFormulas) {
            // Fragments differ only in their booking; the URL, operation and product are the same
            // for each page.
            offers.add(ProductConfigureFragment.newInstance(booking, mExtraOfferBookingUrl, mExtraOperation, mExtraProduct.product));
        }

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), offers);
        mPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side created, so the neighbours shown through the
        // negative margin exist and can be found by tag.
        mPager.setOffscreenPageLimit(3);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Captured once when the listener is built and reused for every callback.
            private FragmentManager fm = getSupportFragmentManager();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page and positionOffset the fraction moved toward the next
                // one; halfway from page 2 to page 3 gives position 2 and offset 0.5, so page 2's
                // panel is hidden by 0.5 and page 3's shown by 0.5.
                if (positionOffset >= 0.0f && positionOffset <= 1.0f) {
                    // A page that is not created yet, or the page after the last one, yields null
                    // and is skipped.
                    ProductConfigureFragment cf = (ProductConfigureFragment) fm.findFragmentByTag(getFragmentTag(position));
                    ProductConfigureFragment cf2 = (ProductConfigureFragment) fm.findFragmentByTag(getFragmentTag(position + 1));
                    if (cf != null) {
                        cf.hidePanel(positionOffset);
                    }
                    if (cf2 != null) {
                        cf2.showPanel(positionOffset);
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Only the newly selected page is told about the universe.
                ProductConfigureFragment cf = (ProductConfigureFragment) fm.findFragmentByTag(getFragmentTag(position));

                if (cf != null) {
                    cf.select(mExtraUniverse);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Builds "android:switcher:<pager id>:<position>", the tag format the support
            // FragmentPagerAdapter gives its fragments; lookups only succeed while the adapter
            // tags pages this way.
            private String getFragmentTag(int position) {
                return "android:switcher:" + mPager.getId() + ":" + position;
            }
        });
        // false jumps straight to the starting booking without a smooth scroll, so no scroll
        // animation runs on entry.
        mPager.setCurrentItem(mItemPosition, false);
        float offerWidth = getResources().getDimension(R.dimen.offer_width);
        float deviceWidth = DeviceUtils.getScreenWidth(this);
        // A screen width of 1280 and an offer width of 800 give 480; the page margin of -480
        // overlaps pages by that much so each offer is narrower than the screen and its neighbours
        // peek in. The cast drops any fraction.
        int margin = (int) (deviceWidth - offerWidth);
        mPager.setPageMargin(-margin);
    }

    private void onCreatePhone(Bundle savedInstanceState) {

        // The phone sends only the expanded-offer tag, not the product detail tag.
        XitiUtils.sendXitiPage(this, mExtraOperation.getOperationCode() + mExtraUniverse
                + "::Expand_offre_" + mFormulas.get(mItemPosition).label + "_" + mExtraProduct.title + "_" + mExtraProduct.id, XitiUtils.XitiLevel.LV5);

        Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        setCurrentToolbar(toolbar);
        TextView toolbarLabel = (TextView) findViewById(R.id.screen_title_lbl);
        ImageView toolbarIcon = (ImageView) findViewById(R.id.screen_title_img);
        toolbarIcon.setVisibility(View.VISIBLE);
        toolbarLabel.setVisibility(View.GONE);
        // The header image is loaded only when the operation has a URL for it; otherwise the icon
        // stays visible but empty.
        String brandUrl = mExtraOperation.getMediaUrl(Operation.MediaType.HEADER_IMAGE);

        if (brandUrl != null) {
            ImageLoaderUtils.loadMediaBitmap(brandUrl, toolbarIcon);
        }

        // Only on a fresh start; after a recreation the FragmentManager restores the fragment in
        // screen_content itself.
        if (savedInstanceState == null) {
            mCurrentFragment = ProductConfigureFragment.newInstance(mFormulas.get(mItemPosition), mExtraOfferBookingUrl, mExtraOperation, mExtraProduct.product);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        }
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        // The title is hidden because the toolbar shows the brand image; the Up arrow makes the
        // home item reach onOptionsItemSelected.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like Back, then still falls through to the superclass.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same keys as the intent extras, so onCreate reads a recreated activity like a new one.
        outState.putSerializable(EXTRA_OFFER_ALL_BOOKING, mFormulas);
        outState.putInt(EXTRA_ITEM_POSITION, mItemPosition);
        outState.putParcelable(EXTRA_PRODUCT, mExtraProduct);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
        outState.putString(EXTRA_UNIVERSE, mExtraUniverse);
        outState.putString(EXTRA_OFFER_BOOKING_URL, mExtraOfferBookingUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCurrentFragment != null) {
            mCurrentFragment.onFragmentResume();
        }
    }

    /**
     * @see com.garrinia.levoyage.ui.fragment.product.ProductConfigureFragment.ProductConfigureContract#onCloseClick()
     */
    @Override
    public void onCloseClick() {
        // Finishes without setting any result for the caller.
        finish();
    }

    @Override
    public void onOpenAvailibilities(int pCurrentDeparture) {
        Intent intent = new Intent(this, ProductOfferAvailabilitiesListActivity.class);
        // Sends the booking at mItemPosition, the position the screen was opened with, together
        // with the departure index the fragment passed in.
        intent.putExtra(ProductOfferAvailabilitiesListActivity.EXTRA_OFFER_BOOKING, mFormulas.get(mItemPosition));
        intent.putExtra(ProductOfferAvailabilitiesListActivity.EXTRA_OFFER_BOOKING_DEAPRTURE, pCurrentDeparture);
        intent.putExtra(ProductOfferAvailabilitiesListActivity.EXTRA_OPERATION, mExtraOperation);
        // The outcome comes back through onActivityResult under this request code.
        startActivityForResult(intent, SHOOSE_AVALIBILITY_REQUEST_CODE);

    }

    @Override
    public void onBookingClick(String pPostData, String pPostUrl) {
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.putExtra(EXTRA_WEB_POST_DATA, pPostData);
        intent.putExtra(EXTRA_WEB_POST_URL, pPostUrl);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SHOOSE_AVALIBILITY_REQUEST_CODE:
                // The result goes only to the fragment in screen_content, the container the phone
                // path fills; if none is found there the result is dropped.
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.screen_content);
                if (frag != null) {
                    // The fragment receives the same request code, result code and data intent,
                    // holding the extras set by the availabilities screen.
                    frag.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Shows one travel product, with one layout for phones and another for tablets. onCreate reads the
 * product, operation and universe from saved state, or else from the launching intent, and then
 * builds the screen for the device type. On a phone it adds a single ProductFragment, and its
 * offers button fetches offers, reshapes them and opens ProductOfferListActivity. On a tablet a
 * ViewPager shows the product page and then image template pages, filled at random from the slide
 * show. The fragments call back through the two implemented contracts, and each callback starts
 * another activity or swaps the action bar look.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.atinternet.tag.ATParams;
import com.google.gson.Gson;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.ProductMap;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.network.result.GetOffersByProductId;
import com.garrinia.levoyage.network.result.GetProductByIdResult;
import com.garrinia.levoyage.network.service.CatalogService;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.adapter.ProductCatalogPagerAdapter;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductTemplateFragment;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Serves as the host for both fragment contracts, so that navigation from the product page and
 * from the template pages comes back here to start the next activity.
 */
public class ProductActivity extends BaseActivity implements ProductFragment.ProductContract, ProductTemplateFragment.ProductTemplateContract {

    /**
     * Product result, obtained from previous activity
     */
    public static final String EXTRA_PRODUCT = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCT";

    /**
     * Current Operation, obtained from previous activity
     */
    public static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION";

    /**
     * Selected item universe type
     */
    public static final String EXTRA_UNIVERSE = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE";

    /**
     * **************************
     * DEBUGGING TOOLS
     * **************************
     */
    static final String TAG = ProductActivity.class.getSimpleName();

    /**
     * These three values come from the extras or from saved state in onCreate, and
     * onSaveInstanceState writes them back under the same keys, so they survive recreation.
     */
    private Operation mExtraOperation;
    private GetProductByIdResult mExtraProduct;
    private String mExtraUniverse;

    /**
     * Current view with event bound
     */
    private BaseFragment mCurrentFragment;

    // Tablet only
    private ViewPager mPager;

    /**
     * Assigned only in onCreateTablet. Its visibility is then driven by showLogoActionBar.
     */
    private ImageView mActBarLogo;

    /**
     * Kept as a field so that the pager listener can hide it on every page after the first.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle;
        // A recreated activity reads the values it saved in onSaveInstanceState, and a fresh
        // launch reads them from the intent extras.
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }

        // The layout must be set before the toolbar and the branch-specific views are looked up.
        setContentView(R.layout.activity_product);

        // Both layout branches and the tracking call dereference these values, so they must be
        // read before either branch runs.
        mExtraProduct = bundle.getParcelable(EXTRA_PRODUCT);
        mExtraOperation = bundle.getParcelable(EXTRA_OPERATION);
        mExtraUniverse = bundle.getString(EXTRA_UNIVERSE);

        //android toolbar
        toolbar = (Toolbar) findViewById(R.id.product_toolbar);
        setCurrentToolbar(toolbar);

        // The tablet path builds a pager and ignores savedInstanceState, while the phone path uses
        // it to avoid adding a second fragment.
        if(DeviceUtils.isTablet(this)) {
            onCreateTablet();
        } else {
            onCreatePhone(savedInstanceState);
        }

        //send XITI page
        XitiUtils.sendXitiPage(this, mExtraOperation.getOperationCode() + mExtraUniverse + "::Fiche_" + mExtraProduct.title + "_" + mExtraProduct.id, XitiUtils.XitiLevel.LV5);
    }

    /**
     * Wires the offers button and adds the product fragment on phones.
     */
    private void onCreatePhone(Bundle savedInstanceState) {
        //bind "voir les offres" button
        findViewById(R.id.product_offers_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //send XITI
                XitiUtils.sendXitiClic(ProductActivity.this, "voir_les_offres::" + mExtraOperation.getOperationCode() + "::Produit_" + mExtraProduct.title,
                        XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);

                // The dialog is shown before the request starts, and both the success and the
                // error listener dismiss it.
                WaitDialog.show(v.getContext());

                // The request uses the product id and the operation's external reference, and the
                // activity itself is the last argument.
                CatalogService.getOffersByProductId(mExtraProduct.id, mExtraOperation.externalReference, new Response.Listener<GetOffersByProductId>() {
                            @Override
                            public void onResponse(GetOffersByProductId offers) {
                                WaitDialog.dismissWaitDialog();
                                // These extras use keys prefixed with fragment.postlogin rather
                                // than this class's constants, so the receiving activity has to
                                // read these exact strings.
                                Intent intent = new Intent(ProductActivity.this, ProductOfferListActivity.class);
                                intent.putExtra("com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_PRODUCT", mExtraProduct);
                                intent.putExtra("com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION", mExtraOperation);
                                intent.putExtra("EXTRA_OFFERS", parseOffers(offers));
                                intent.putExtra("com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_UNIVERSE", mExtraUniverse);
                                startActivity(intent);
                            }

                            // Turns the raw response into FormatedOffers. availabilities is
                            // serialised back to JSON as a map and looked up per formula code.
                            // Under code A there is a "cities" array, and under each city code B
                            // there is an array of that city's availabilities.
                            public FormatedOffers parseOffers(GetOffersByProductId offers) {
                                FormatedOffers formatedOffers = new FormatedOffers();

                                formatedOffers.bookingUrl = offers.bookingUrl;
                                formatedOffers.childMaxAge = offers.childMaxAge;
                                formatedOffers.childMinAge = offers.childMinAge;
                                formatedOffers.formulas = new ArrayList<>();

                                // If any lookup or parse throws, the exception is swallowed and
                                // the loop stops. The result then keeps the formulas added before
                                // the failure, or an empty list.
                                try {
                                    JSONObject jsonObj = new JSONObject(new Gson().toJson(offers.availabilities, LinkedHashMap.class));

                                    for (GetOffersByProductId.Booking booking : offers.formulas) {
                                        FormatedOffers.Booking newBE = new FormatedOffers.Booking();
                                        newBE.bookingParams = booking.bookingParams;
                                        newBE.characteristics = booking.characteristics;
                                        newBE.code = booking.code;
                                        newBE.label = booking.label;
                                        newBE.minPrice = booking.minPrice;
                                        newBE.pax = booking.pax;
                                        // Each booking carries the response-wide child age limits
                                        // so that later screens can use a single booking on its
                                        // own.
                                        newBE.childMinAge = formatedOffers.childMinAge;
                                        newBE.childMaxAge = formatedOffers.childMaxAge;
                                        newBE.cities = new ArrayList<>();

                                        String key = booking.code;
                                        // getJSONObject throws when the formula code is missing
                                        // from availabilities, and that ends parsing at this
                                        // formula.
                                        JSONObject dataCode = jsonObj.getJSONObject(key);

                                        Gson gson = new Gson();

                                        // Arrays.asList returns a fixed-size list backed by the
                                        // parsed array, so cities cannot be added to or removed
                                        // from later.
                                        newBE.cities = Arrays.asList(gson.fromJson(dataCode.getJSONArray("cities").toString(), FormatedOffers.City[].class));

                                        for (FormatedOffers.City city : newBE.cities) {
                                            // Each city's availabilities sit under a key equal to
                                            // that city's code, inside the same formula object.
                                            city.offerAvailabilities = Arrays.asList(gson.fromJson(dataCode.getJSONArray(city.code).toString(), FormatedOffers.Availability[].class));
                                        }

                                        formatedOffers.formulas.add(newBE);
                                    }
                                } catch (Exception e) {
                                }

                                return formatedOffers;
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the dialog closes and the user stays on this screen.
                                WaitDialog.dismissWaitDialog();
                            }
                        }, ProductActivity.this);
            }
        });

        //prevent from recreating fragment through system instead of separate intents
        if (savedInstanceState == null) {
            // A restored activity already has its fragment back from the fragment manager, so
            // mCurrentFragment stays null after recreation.
            mCurrentFragment = ProductFragment.newInstance(mExtraProduct, mExtraOperation);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        }
    }

    /**
     * Builds the tablet pager, with the product page first and then template pages that lay out
     * the slide show images.
     */
    private void onCreateTablet() {

        //brand logo is hidden until a fragment asks to show it
        mActBarLogo = (ImageView) findViewById(R.id.product_brand_img);
        // The logo starts hidden and is loaded anyway, so showLogoActionBar can reveal it without
        // waiting.
        mActBarLogo.setVisibility(View.INVISIBLE);
        ImageLoaderUtils.loadMediaBitmap(mExtraOperation.getMediaUrl(Operation.MediaType.LOGO_IMAGE), mActBarLogo);

        mPager = (ViewPager) findViewById(R.id.product_pager);
        // The gap between pages is twice the half-margin dimension, converted to whole pixels.
        mPager.setPageMargin((int) (getResources().getDimension(R.dimen.product_catalog_margin_half) * 2));

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(ProductFragment.newInstance(mExtraProduct, mExtraOperation));

        // With fewer than three images there are no template pages, and the pager holds only the
        // product page.
        if (mExtraProduct.slideShow.length >= 3) {
            // T1 always takes the first three images.
            fragmentList.add(ProductTemplateFragment.newInstance(ProductTemplateFragment.Template.T1, Arrays.copyOfRange(mExtraProduct.slideShow, 0, 3), 3, mExtraProduct.slideShow));

            ProductTemplateFragment.Template[] tabTemplates = {ProductTemplateFragment.Template.T2, ProductTemplateFragment.Template.T3, ProductTemplateFragment.Template.T4, ProductTemplateFragment.Template.T5};

            // pos is the index of the next unused image, and lastAssetIndex is how many images
            // remain from pos onward. createTemplate relies on that pairing.
            boolean bOk = false;
            int pos = 3;
            int lastAssetIndex = mExtraProduct.slideShow.length - pos;
            // Each pass picks one of the four templates at random. It either appends a page that
            // consumes images or appends a wrapped page and ends the loop.
            while (!bOk) {
                // to pick randomly next template
                int i = new Random().nextInt(tabTemplates.length);
                switch (i) {
                    case 0:
                        bOk = createTemplate(ProductTemplateFragment.Template.T2, pos, fragmentList, 6, lastAssetIndex, bOk);
                        // The counters move on only when the page took images without wrapping. A
                        // wrapped page returns true, so the loop ends anyway.
                        if (lastAssetIndex >= 6) {
                            lastAssetIndex -= 6;
                            pos += 6;
                        }
                        break;
                    case 1:
                        bOk = createTemplate(ProductTemplateFragment.Template.T3, pos, fragmentList, 6, lastAssetIndex, bOk);
                        if (lastAssetIndex >= 6) {
                            lastAssetIndex -= 6;
                            pos += 6;
                        }
                        break;
                    case 2:
                        bOk = createTemplate(ProductTemplateFragment.Template.T4, pos, fragmentList, 6, lastAssetIndex, bOk);
                        if (lastAssetIndex >= 6) {
                            lastAssetIndex -= 6;
                            pos += 6;
                        }
                        break;
                    case 3:
                        // T5 takes three images, and the other three templates take six.
                        bOk = createTemplate(ProductTemplateFragment.Template.T5, pos, fragmentList, 3, lastAssetIndex, bOk);
                        if (lastAssetIndex >= 3) {
                            lastAssetIndex -= 3;
                            pos += 3;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        ProductCatalogPagerAdapter pagerAdapter;

        // The adapter gets the finished list, so the number of pages is fixed at this point.
        pagerAdapter = new ProductCatalogPagerAdapter(getSupportFragmentManager(), fragmentList);

        mPager.setAdapter(pagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The toolbar shows only on the product page and is hidden on every template page.
                if(position==0){
                    toolbar.setVisibility(View.VISIBLE);
                }
                else{
                    toolbar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Appends one template page of count images starting at pos and returns true when the loop
     * should stop. lastAssetIndex must equal slideShow.length - pos; the wrap-around copy goes
     * round the images again as often as a short slide show needs.
     */
    public boolean createTemplate(ProductTemplateFragment.Template template, int pos, List<Fragment> fragmentList, int count, int lastAssetIndex, boolean bOk) {
        // Example with ten images, after T1 took three: pos=3 and lastAssetIndex=7. A T5 page
        // copies images 3..5, and since 7-3=4 is not 3 it returns false. The loop continues with
        // pos=6 and lastAssetIndex=4.
        if (lastAssetIndex >= count) {
            fragmentList.add(ProductTemplateFragment.newInstance(template, Arrays.copyOfRange(mExtraProduct.slideShow, pos, pos + count), count, mExtraProduct.slideShow));
            // The loop is told to stop when, after this page, exactly count images remain.
            if (lastAssetIndex - count == count) {
                bOk = true;
            }
        } else {
            bOk = true;
            // not enough images left: fill the template up with images from the start
            int last = count - lastAssetIndex;
            String[] tabString = new String[count];
            for (int j = pos; j < mExtraProduct.slideShow.length; j++) {
                tabString[j - pos] = mExtraProduct.slideShow[j];
            }
            for (int j = 0; j < last; j++) {
                tabString[lastAssetIndex + j] = mExtraProduct.slideShow[j % mExtraProduct.slideShow.length];
            }
            fragmentList.add(ProductTemplateFragment.newInstance(template, tabString, count, mExtraProduct.slideShow));
        }
        return bOk;
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        // The toolbar becomes the support action bar, with no title and the back drawable as the
        // up indicator. showLogoActionBar later swaps that indicator.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button goes through onBackPressed, so on a tablet it first returns to the
                // product page.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save instance state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys that onCreate reads, so a recreated activity takes the saved-state
        // branch there.
        outState.putParcelable(EXTRA_PRODUCT, mExtraProduct);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
        outState.putString(EXTRA_UNIVERSE, mExtraUniverse);
    }

    /**
     * On resume activity, notify the current fragment
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The fragment is null on tablets and after a phone recreation, so it gets no resume
        // notice in those cases.
        if (mCurrentFragment != null) {
            mCurrentFragment.onFragmentResume();
        }
    }

    @Override
    public void onBackPressed() {
        // On a tablet, back first scrolls to the product page, and only a back press from the
        // product page closes the activity.
        if (DeviceUtils.isTablet(this) && mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Applies the swipe transition after finishing, so both closing by back and closing by the
        // up button animate the same way.
        overrideAnimationToSwipeRightLeft();
    }

    /************************************************************************************************************************
     * INTERFACES
     ************************************************************************************************************************/

    /**
     * go to the product configuration activity
     * @param formulas
     * @param position
     * @param pBookingUrl
     */
    @Override
    public void onProductOfferClick(ArrayList<FormatedOffers.Booking> formulas, int position, String pBookingUrl) {
        // Unlike the offers list launch, this intent uses the class constants as keys for the
        // operation, product and universe.
        Intent i = new Intent(ProductActivity.this, ProductConfigureActivity.class);
        i.putExtra("EXTRA_OFFER_ALL_BOOKING", formulas);
        i.putExtra(EXTRA_OPERATION, mExtraOperation);
        i.putExtra(EXTRA_PRODUCT, mExtraProduct);
        i.putExtra("EXTRA_ITEM_POSITION", position);
        i.putExtra("EXTRA_OFFER_BOOKING_URL", pBookingUrl);
        i.putExtra(EXTRA_UNIVERSE, mExtraUniverse);
        startActivity(i);
    }

    /**
     * go to the full screen slide show, starting at the given image
     * @param slideShow
     * @param path
     */
    @Override
    public void onProductImageClick(String[] slideShow, String path) {
        //go to slide show full screen
        Intent slideShowIntent = new Intent(ProductActivity.this, ProductSlideShowActivity.class);
        // The start position is passed as the image path string, not as an index.
        slideShowIntent.putExtra("EXTRA_PRODUCT_SLIDE_SHOW", slideShow);
        slideShowIntent.putExtra("EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION", path);
        startActivity(slideShowIntent);
    }

    /**
     * Map is clicked, go to related activity
     * @param productMap
     */
    @Override
    public void onMapClick(ProductMap productMap) {
        Intent intent = new Intent(this, ProductMapActivity.class);
        intent.putExtra("ARG_PRODUCT_MAP", productMap);
        // The map screen gets only the map and the product title, not the whole product.
        intent.putExtra("ARG_PRODUCT_NAME", mExtraProduct.title);
        startActivity(intent);
    }

    /**
     * video is clicked, go to related activity
     * @param videoUrl
     */
    @Override
    public void onVideoClick(String videoUrl) {
        Intent intent = new Intent(this, ProductVideoActivity.class);
        intent.putExtra("EXTRA_PRODUCT_VIDEO", videoUrl);
        startActivity(intent);
    }

    @Override
    public void onSlidShowClick(String[] slideShow) {
        // Same screen as onProductImageClick, but with no start position extra.
        Intent slideShowIntent = new Intent(ProductActivity.this, ProductSlideShowActivity.class);
        slideShowIntent.putExtra("EXTRA_PRODUCT_SLIDE_SHOW", slideShow);
        startActivity(slideShowIntent);
    }

    @Override
    public void showLogoActionBar(boolean bShow) {
        // The grey back drawable goes with the visible logo and the default one with the hidden
        // logo. mActBarLogo is assigned only in onCreateTablet, so this expects the tablet layout.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (bShow) {
                ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_gris));
            } else {
                ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
            }
        }
        if (bShow) {
            mActBarLogo.setVisibility(View.VISIBLE);
        } else {
            mActBarLogo.setVisibility(View.INVISIBLE);
        }
    }
}

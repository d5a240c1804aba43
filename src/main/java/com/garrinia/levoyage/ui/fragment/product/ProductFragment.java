/*
 * Shows one product, passed in with its operation as parcelables, and builds a different screen
 * for tablets and phones. Both layouts get the title, the optional contact HTML, the details web
 * page and one row per main characteristic. On a tablet it also fetches the offers from
 * CatalogService, lays out up to six offer views in a grid, and then watches scrolling to swap a
 * detail image, show a preview bar and switch the toolbar between transparent and white. On a
 * phone it fills the price labels and a Ken Burns image instead. The hosting activity must
 * implement ProductContract, which receives slideshow, map, video and offer clicks; manageMenuItem
 * sets which menu items are visible from the favorite state and the hideMenuItem flag that
 * scrolling sets.
 */
package com.garrinia.levoyage.ui.fragment.product;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.google.gson.Gson;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.generator.HorizontalTransitionGenerator;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.ProductMap;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.network.result.GetOffersByProductId;
import com.garrinia.levoyage.network.result.GetProductByIdResult;
import com.garrinia.levoyage.network.service.CatalogService;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.widget.FormattedTextView;
import com.garrinia.levoyage.ui.widget.ProductOfferView;
import com.garrinia.levoyage.ui.widget.VPWebView;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ProductFragment extends BaseFragment {

    /**
     * EXTRA_PRODUCT and EXTRA_OPERATION are the keys for both the creation arguments and the saved
     * instance state, so onActivityCreated can read either bundle the same way.
     */
    static final String TAG = ProductFragment.class.getSimpleName();
    static final String EXTRA_PRODUCT = "EXTRA_PRODUCT";
    static final String EXTRA_OPERATION = "EXTRA_OPERATION";

    // GUI
    private TextView mProductTitle, mVpPriceLbl, mRetailPriceLbl;
    private VPWebView mQuestionLbl, mDetailsWebView;
    private ImageView mProductImg;
    private MenuItem mAddFavoriteMenuItem, mDeleteFavoriteMenuItem, mProductMapMenuItem,
            mProductVideoMenuItem, mAddFavoriteHideMenuItem;
    private KenBurnsView kenBurnsView;
    private ImageView mOperationLogoImg;
    private ViewGroup mainCharacteristicsLayout;

    //preview of product image
    private View mPreviewLayout;

    // Contract
    private ProductContract mContract;

    // Data
    private int mIndexImagePreview = 1;
    /**
     * Latch for the scroll listener, so the detail image advances only once each time the user
     * scrolls past the preview threshold; scrolling back above the threshold resets it.
     */
    private boolean isImageChanged = false;
    private GetProductByIdResult mExtraProduct;
    private Operation mExtraOperation;
    private View toolbar;
    /**
     * Set by the scroll listener when the page is scrolled 20 px or more within the image height;
     * manageMenuItem then shows the compact favorite item and hides the map and video items.
     */
    private boolean hideMenuItem;
    /**
     * Slot ids inside the offer grid templates; offer j goes into slot idsViewOffers[j], which is
     * why createGridOffers caps the count at six.
     */
    private int[] idsViewOffers = {R.id.product_offer_1, R.id.product_offer_2,
            R.id.product_offer_3, R.id.product_offer_4, R.id.product_offer_5, R.id.product_offer_6};

    //region Life Cycle
    public static ProductFragment newInstance(final GetProductByIdResult product, Operation pOperation) {
        // The product and operation travel as parcelables in the arguments bundle, and
        // onActivityCreated reads them back under the same keys.
        final Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_PRODUCT, product);
        arguments.putParcelable(EXTRA_OPERATION, pOperation);
        final ProductFragment fragment = new ProductFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Check Contract
        try {
            // The host must implement ProductContract; any other activity fails right away at
            // attach time instead of later, at the first click.
            mContract = (ProductContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ProductContract.");
        }
    }

    @Override
    public void onDetach() {
        // Releases the activity reference once the fragment leaves it.
        mContract = null;

        super.onDetach();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // GUI
        mProductTitle = (TextView) view.findViewById(R.id.product_title);
        mQuestionLbl = (VPWebView) view.findViewById(R.id.question_lbl);
        mVpPriceLbl = (TextView) view.findViewById(R.id.vp_price_lbl);
        mRetailPriceLbl = (TextView) view.findViewById(R.id.retail_price_lbl);
        mainCharacteristicsLayout = (ViewGroup) view.findViewById(R.id.main_characteristics_layout);
        mDetailsWebView = (VPWebView) view.findViewById(R.id.webView);

        // Only tablets bind mProductImg, sized to the screen height minus an offset (for example
        // 1200 - 64 = 1136 px). Only phones bind mOperationLogoImg, so each of these fields is
        // null on the other kind of device.
        if (DeviceUtils.isTablet(getActivity())) {
            final int screenHeight = DeviceUtils.getScreenHeight(getActivity());
            final int margin = (int) getResources().getDimension(R.dimen.product_default_offset);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - margin);
            mProductImg = (ImageView) view.findViewById(R.id.product_img);
            mProductImg.setLayoutParams(params);
        } else {
            mOperationLogoImg = (ImageView) view.findViewById(R.id.operation_logo_img);
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state takes priority over the creation arguments; onSaveInstanceState writes the
        // same two keys, so a recreated fragment gets back the product it showed.
        final Bundle arguments = (savedInstanceState != null) ? savedInstanceState : getArguments();
        mExtraProduct = arguments.getParcelable(ProductFragment.EXTRA_PRODUCT);
        mExtraOperation = arguments.getParcelable(ProductFragment.EXTRA_OPERATION);
        // GUI
        if (mProductImg != null)
            ImageLoaderUtils.loadMediaBitmap(mExtraProduct.product.imagePath, mProductImg);
        mProductTitle.setText(mExtraProduct.title);
        if (mExtraProduct.contactContent != null) {
            // The contact HTML is loaded as an inline string with an empty base URL; when it is
            // null the web view is left empty, and onCreateTablet hides its whole section.
            mQuestionLbl.loadDataWithBaseURL("", mExtraProduct.contactContent, "text/html", "UTF-8", "");
        }
        mDetailsWebView.loadUrl(mExtraProduct.url);
        // Characteristic rows are added on both device types, before the branch that differs by
        // device.
        initMainCharacteristics();
        if (DeviceUtils.isTablet(getActivity())) {
            onCreateTablet();
        } else {
            onCreatePhone();
        }
    }

    /**
     * toolbar and mPreviewLayout must be looked up before initOffers, because its asynchronous
     * response handler and the scroll wiring it triggers use both fields.
     */
    public void onCreateTablet() {
        toolbar = getActivity().findViewById(R.id.product_toolbar);
        mPreviewLayout = getActivity().findViewById(R.id.preview_product_all);
        initOffers();
        initImageDetails();
        if (mExtraProduct.contactContent == null) {
            getActivity().findViewById(R.id.question_Layout).setVisibility(View.GONE);
        }
        initPreviewProduct();
    }

    /**
     * Called once the offer grid has been added. It waits for the first pre-draw of the marker
     * view, when layout is done and its screen position is final, and only then registers the
     * scroll listener that uses that position.
     */
    public void displayProductPreviewSwitchImageDetails() {
        final View previewLayout = getActivity().findViewById(R.id.preview_Layout);
        final ImageView productImageDetails = (ImageView) getActivity().findViewById(R.id.product_details_img);
        final View viewDisplayPreview = getActivity().findViewById(R.id.view_display_preview);

        ViewTreeObserver vto = viewDisplayPreview.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final ColorDrawable mBackgroundWhiteLayout = new ColorDrawable(getResources().getColor(R.color.white));
                final ColorDrawable mBackgroundTransparentLayout = new ColorDrawable(getResources().getColor(R.color.transparent));
                // The product image height bounds the scroll range in which the toolbar and menu
                // state are updated.
                final float height = mProductImg.getHeight();
                // The listener is removed on its first call, so the scroll listener is registered
                // once for each call of this method.
                viewDisplayPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                final int location[] = new int[2];
                // location[1], the marker's on-screen y at first draw, is the scroll offset past
                // which the preview bar appears.
                viewDisplayPreview.getLocationOnScreen(location);

                // A one-element array so the anonymous scroll listener can update it; -1 makes
                // sure the first real scroll event is handled.
                final int[] lastScrollY = {-1};
                final ParallaxScrollView parallaxScrollView = (ParallaxScrollView) getActivity().findViewById(R.id.prallax_scroll_view);
                parallaxScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int scrollY = parallaxScrollView.getScrollY();
                        // Scroll-changed callbacks can repeat the same offset; those repeats are
                        // ignored.
                        if (lastScrollY[0] != scrollY) {
                            lastScrollY[0] = scrollY;
                            if (scrollY > location[1]) {
                                if (!isImageChanged) {
                                    isImageChanged = true;
                                    // Advances cyclically through the slideshow. With 3 images,
                                    // index 1 loads [1] and becomes 2; the next pass loads [2]
                                    // and, since 3 is not below 3, wraps to 0; the next loads [0].
                                    // With an empty slideshow nothing loads and the index ends at
                                    // 0.
                                    if (mIndexImagePreview < mExtraProduct.slideShow.length) {
                                        ImageLoaderUtils.loadMediaBitmap(mExtraProduct.slideShow[mIndexImagePreview], productImageDetails);
                                    }
                                    if ((mIndexImagePreview + 1) < mExtraProduct.slideShow.length) {
                                        mIndexImagePreview += 1;
                                    } else {
                                        mIndexImagePreview = 0;
                                    }
                                }
                                previewLayout.setVisibility(View.VISIBLE);
                            } else {
                                previewLayout.setVisibility(View.INVISIBLE);
                                isImageChanged = false;
                            }
                            // Past the image height the toolbar keeps whatever state was last
                            // applied inside this range.
                            if (scrollY < height) {
                                // Below 20 px the toolbar is transparent, the logo is hidden and
                                // the full menu shows; from 20 px up to the image height the
                                // toolbar turns white, the logo shows and the menu becomes
                                // compact.
                                if (scrollY < 20) {
                                    hideMenuItem = false;
                                    manageMenuItem();
                                    toolbar.setBackgroundColor(mBackgroundTransparentLayout.getColor());
                                    mContract.showLogoActionBar(false);
                                } else {
                                    hideMenuItem = true;
                                    manageMenuItem();
                                    toolbar.setBackgroundColor(mBackgroundWhiteLayout.getColor());
                                    mContract.showLogoActionBar(true);
                                }
                            }
                        }
                    }
                });
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    /**
     * Fills the preview bar with the main product image and title; the bar itself stays hidden
     * until the scroll listener shows it.
     */
    public void initPreviewProduct() {
        final ImageView productImagePreview = (ImageView) getActivity().findViewById(R.id.preview_product_image);
        ImageLoaderUtils.loadMediaBitmap(mExtraProduct.product.imagePath, productImagePreview);
        final TextView previewProductTitle = (TextView) getActivity().findViewById(R.id.preview_product_title);
        previewProductTitle.setText(mExtraProduct.title);
    }

    /**
     * Shows slideShow[mIndexImagePreview] (index 1 at first) in the detail image, if the slideshow
     * is long enough; a one-image slideshow leaves it empty until the scroll cycle wraps to 0.
     */
    public void initImageDetails() {
        final ImageView productImageDetails = (ImageView) getActivity().findViewById(R.id.product_details_img);
        if (mExtraProduct.slideShow.length > mIndexImagePreview) {
            ImageLoaderUtils.loadMediaBitmap(mExtraProduct.slideShow[mIndexImagePreview], productImageDetails);
        }
    }

    /**
     * Uses the housing price wording by default and switches both labels to the per-person wording
     * when priceType contains "Pers".
     */
    public void onCreatePhone() {
        String priceStr = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_vp_price_housing, getActivity());
        String retailPriceStr = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_retail_price_housing, getActivity());
        if (mExtraProduct != null && mExtraProduct.priceType != null && mExtraProduct.priceType.contains("Pers")) {
            priceStr = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_vp_price_person, getActivity());
            retailPriceStr = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_retail_price_person, getActivity());
        }
        mVpPriceLbl.setText(String.format(priceStr, StringUtils.formatPrice(mExtraProduct.price)));
        final String sub = StringUtils.formatPrice(mExtraProduct.price);
        final String all = mVpPriceLbl.getText().toString();
        StringUtils.boldColorSizeTextView(mVpPriceLbl, all, all.indexOf(sub), sub.length(), R.style.PriceBold);

        mRetailPriceLbl.setText(String.format(retailPriceStr, StringUtils.formatPrice(mExtraProduct.fullPrice)));
        // The retail price appears only when it exceeds the displayed price: price 80 with
        // fullPrice 100 shows it, while 100/100 or fullPrice 0 hides it. INVISIBLE keeps its space
        // so the layout does not shift.
        if (mExtraProduct.fullPrice == 0 || mExtraProduct.fullPrice <= mExtraProduct.price) {
            mRetailPriceLbl.setVisibility(View.INVISIBLE);
        } else {
            mRetailPriceLbl.setVisibility(View.VISIBLE);
        }

        ImageLoaderUtils.loadMediaBitmap(mExtraOperation.getMediaUrl(Operation.MediaType.LOGO_IMAGE), mOperationLogoImg);
        kenBurnsView = (KenBurnsView) getActivity().findViewById(R.id.product_img);
        final int screenWidth = DeviceUtils.getScreenWidth(getActivity());
        // Makes the image square at the screen width, for example 720 x 720 px.
        kenBurnsView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        kenBurnsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On release or cancel, the animation pauses and the slideshow images go to the
                // host. Returning true consumes every touch event, including the down event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    kenBurnsView.pause();
                    mContract.onSlidShowClick(mExtraProduct.slideShow);
                }
                return true;
            }
        });
        ImageLoaderUtils.loadMediaBitmap(mExtraProduct.product.imagePath, kenBurnsView);
        HorizontalTransitionGenerator horizontalTransitionGenerator = new HorizontalTransitionGenerator();
        kenBurnsView.setTransitionGenerator(horizontalTransitionGenerator);

        kenBurnsView.setTransitionListener(new KenBurnsView.TransitionListener() {

            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Pausing at each transition end means the image stops after one horizontal pan.
                kenBurnsView.pause();
            }
        });
    }

    /**
     * Inflates against the parent only for its layout parameters, without attaching; the caller
     * adds the row.
     */
    private ViewGroup createCharacteristicView(final String pCharacteristic, final ViewGroup parent) {
        final ViewGroup childView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.view_characteristic, parent, false);
        final FormattedTextView characteristicLbl = (FormattedTextView) childView.findViewById(R.id.name_characteristic_lbl);
        characteristicLbl.setText(pCharacteristic);
        return childView;
    }

    public void initMainCharacteristics() {
        // A null list adds no rows; otherwise rows are added one per string, in list order.
        if (mExtraProduct.mainCharacteristics != null) {
            for (final String characteristic : mExtraProduct.mainCharacteristics) {
                mainCharacteristicsLayout.addView(createCharacteristicView(characteristic, mainCharacteristicsLayout));
            }
        }
    }

    /**
     * Shows a wait dialog, then requests the offers for this product and operation; both the
     * success and the error listener dismiss the dialog.
     */
    public void initOffers() {
        final RelativeLayout offersGrid = (RelativeLayout) getActivity().findViewById(R.id.group_view_offers);
        WaitDialog.show(getActivity());
        CatalogService.getOffersByProductId(mExtraProduct.id, mExtraOperation.externalReference, new Response.Listener<GetOffersByProductId>() {

            @Override
            public void onResponse(GetOffersByProductId response) {
                // The dialog is dismissed before the isAdded check, so it does not stay on screen
                // when the response arrives after the fragment has been detached.
                WaitDialog.dismissWaitDialog();
                if (!isAdded()) {
                    return;
                }
                final FormatedOffers offersList = parseOffers(response);
                createGridOffers(offersList);

                // Set click listener
                mPreviewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host receives a new ArrayList holding the formulas, not the parsed
                        // list itself.
                        final ArrayList<FormatedOffers.Booking> arrayList = new ArrayList<FormatedOffers.Booking>(offersList.formulas.size());
                        arrayList.addAll(offersList.formulas);
                        mContract.onProductOfferClick(arrayList, 0, offersList.bookingUrl);
                    }
                });
            }

            // Picks the template that matches the offer count, capped at six; 8 formulas give
            // count 6 and template 6, showing the first six. With no formulas, count is 0, the
            // default template 5 stays, and no slot is filled.
            public void createGridOffers(final FormatedOffers offersList) {
                boolean soldOut;
                ViewGroup template = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_view_template_offers_5, offersGrid, false);
                final int count = (offersList.formulas.size() >= 6 ? 6 : offersList.formulas.size());
                switch (count) {
                    case 1:
                        template = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_view_template_offers_1, offersGrid, false);
                        break;
                    case 2:
                        template = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_view_template_offers_2, offersGrid, false);
                        break;
                    case 3:
                        template = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_view_template_offers_3, offersGrid, false);
                        break;
                    case 4:
                        template = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_view_template_offers_4, offersGrid, false);
                        break;
                    case 5:
                        template = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_view_template_offers_5, offersGrid, false);
                        break;
                    case 6:
                        template = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group_view_template_offers_6, offersGrid, false);
                        break;
                }
                for (int j = 0; j < count; j++) {
                    final ProductOfferView productOfferView = (ProductOfferView) template.findViewById(idsViewOffers[j]);
                    productOfferView.setOffer(offersList.formulas.get(j), j);
                    // The tag stores the formula index, which the click listener reads back and
                    // passes to the host.
                    productOfferView.setTag(j);
                    // An offer counts as sold out unless some city has an availability that is not
                    // disabled. Cities A [disabled, disabled] and B [disabled, enabled] make it
                    // available; an offer with no cities stays sold out.
                    soldOut = true;
                    for (int i = 0; i < offersList.formulas.get(j).cities.size(); i++) {
                        if (!soldOut)
                            break;
                        int k = 0;
                        while (k < offersList.formulas.get(j).cities.get(i).offerAvailabilities.size()) {
                            if (!offersList.formulas.get(j).cities.get(i).offerAvailabilities.get(k).disabled) {
                                soldOut = false;
                                break;
                            }
                            k++;
                        }
                    }
                    //If product is sold out
                    if (soldOut) {
                        // setBackground exists only from Jelly Bean (API 16); older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            productOfferView.getmLayoutState().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.product_offer_bg_disable, null));
                        } else {
                            productOfferView.getmLayoutState().setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.product_offer_bg_disable, null));
                        }
                        // A sold-out offer gets a listener that does nothing, so tapping it opens
                        // nothing, and its number label shows the out-of-stock text.
                        productOfferView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        productOfferView.getmOfferNumberLbl().setText(IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_out_of_stock, getActivity()));
                    } else {
                        productOfferView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final ArrayList<FormatedOffers.Booking> arrayList = new ArrayList<FormatedOffers.Booking>(offersList.formulas.size());
                                arrayList.addAll(offersList.formulas);
                                mContract.onProductOfferClick(arrayList, (Integer) productOfferView.getTag(), offersList.bookingUrl);
                            }
                        });
                    }
                }
                // The scroll wiring starts only after the grid is in the layout and while the
                // fragment is still attached, since it uses getActivity and resources.
                offersGrid.addView(template);
                if (isAdded()) {
                    displayProductPreviewSwitchImageDetails();
                }
            }

            // Gson serializes the availabilities map into a JSONObject. For each formula it reads
            // the object under the formula's code: "cities" becomes City[], and each city's
            // availabilities come from the array under that city's code in the same object. On any
            // exception it stops and returns the formulas completed so far; the formula that
            // failed is not added.
            public FormatedOffers parseOffers(final GetOffersByProductId response) {
                final FormatedOffers formattedOffers = new FormatedOffers();
                formattedOffers.bookingUrl = response.bookingUrl;
                formattedOffers.childMaxAge = response.childMaxAge;
                formattedOffers.childMinAge = response.childMinAge;

                formattedOffers.formulas = new ArrayList<FormatedOffers.Booking>();
                try {
                    JSONObject jsonObj = new JSONObject(new Gson().toJson(response.availabilities, LinkedHashMap.class));

                    for (final GetOffersByProductId.Booking booking : response.formulas) {
                        final FormatedOffers.Booking formattedBooking = new FormatedOffers.Booking();
                        // Representing offer
                        formattedBooking.bookingParams = booking.bookingParams;
                        formattedBooking.characteristics = booking.characteristics;
                        formattedBooking.code = booking.code;
                        formattedBooking.label = booking.label;
                        formattedBooking.minPrice = booking.minPrice;
                        formattedBooking.pax = booking.pax;
                        formattedBooking.childMinAge = formattedOffers.childMinAge;
                        formattedBooking.childMaxAge = formattedOffers.childMaxAge;

                        // Cities of the offer
                        formattedBooking.cities = new ArrayList<FormatedOffers.City>();
                        String key = booking.code;
                        JSONObject dataCode = jsonObj.getJSONObject(key);
                        Gson gson = new Gson();
                        // Arrays.asList gives a fixed-size list, so cities and offerAvailabilities
                        // cannot be added to or removed from later.
                        formattedBooking.cities = Arrays.asList(gson.fromJson(dataCode.getJSONArray("cities").toString(), FormatedOffers.City[].class));
                        for (final FormatedOffers.City city : formattedBooking.cities) {
                            // Availabilities of each city
                            city.offerAvailabilities = Arrays.asList(gson.fromJson(dataCode.getJSONArray(city.code).toString(), FormatedOffers.Availability[].class));
                        }
                        formattedOffers.formulas.add(formattedBooking);
                    }
                } catch (Exception e) {
                    //Do nothing ...
                }
                return formattedOffers;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                WaitDialog.dismissWaitDialog();
            }
        }, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onActivityCreated reads from a saved state.
        outState.putParcelable(EXTRA_PRODUCT, mExtraProduct);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
    }
    //endregion
    //region Implements Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.product, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The items are looked up again at every prepare; manageMenuItem changes nothing until all
        // five have been found.
        mAddFavoriteMenuItem = menu.findItem(R.id.actionbar_product_favorite_off);
        mAddFavoriteHideMenuItem = menu.findItem(R.id.actionbar_product_favorite_off_hide);
        mDeleteFavoriteMenuItem = menu.findItem(R.id.actionbar_product_favorite_on);
        mProductMapMenuItem = menu.findItem(R.id.actionbar_product_carte);
        mProductVideoMenuItem = menu.findItem(R.id.actionbar_product_video);

        manageMenuItem();

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows exactly one favorite item: the delete item when the operation is a favorite, otherwise
     * the add item or its compact variant, depending on hideMenuItem. Map and video items show
     * only when their data exists and hideMenuItem is false. It is called from menu preparation,
     * from scrolling and after each favorite toggle.
     */
    private void manageMenuItem() {
        if (mAddFavoriteMenuItem != null
                && mDeleteFavoriteMenuItem != null
                && mProductMapMenuItem != null
                && mProductVideoMenuItem != null
                && mAddFavoriteHideMenuItem != null) {
            if (FavoriteDataSource.isInFavorite(mExtraOperation)) {
                mDeleteFavoriteMenuItem.setVisible(true);
                mAddFavoriteMenuItem.setVisible(false);
                mAddFavoriteHideMenuItem.setVisible(false);
            } else {
                mDeleteFavoriteMenuItem.setVisible(false);
                if (hideMenuItem) {
                    mAddFavoriteHideMenuItem.setVisible(true);
                    mAddFavoriteMenuItem.setVisible(false);
                } else {
                    mAddFavoriteMenuItem.setVisible(true);
                    mAddFavoriteHideMenuItem.setVisible(false);
                }
            }
            if (mExtraProduct.map != null) {
                double longitude = 0;
                try {
                    // A longitude that cannot be parsed stays 0 and is treated like a missing map,
                    // hiding the map item.
                    longitude = Double.parseDouble(mExtraProduct.map.longitude);
                } catch (Exception e) {
                }
                if (longitude != 0.0) {
                    if (hideMenuItem) {
                        mProductMapMenuItem.setVisible(false);
                    } else {
                        mProductMapMenuItem.setVisible(true);
                    }
                } else {
                    mProductMapMenuItem.setVisible(false);
                }
            } else {
                mProductMapMenuItem.setVisible(false);
            }

            if (mExtraProduct.video == null) {
                mProductVideoMenuItem.setVisible(false);
            } else {
                if (hideMenuItem) {
                    mProductVideoMenuItem.setVisible(false);
                } else {
                    mProductVideoMenuItem.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home case has no break, so after onBackPressed it continues into default, and super
        // decides the result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            default:
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.actionbar_product_video:
                mContract.onVideoClick(mExtraProduct.video);
                result = true;
                break;
            case R.id.actionbar_product_carte:
                mContract.onMapClick(mExtraProduct.map);
                result = true;
                break;
            // After each favorite change, manageMenuItem runs right away so the visible item
            // matches the new state before the confirmation dialog shows.
            case R.id.actionbar_product_favorite_on:
                FavoriteDataSource.deleteToFavorite(mExtraOperation);
                manageMenuItem();
                DialogsManager.favoriteRemoveConfirmation(getActivity());
                result = true;
                break;
            case R.id.actionbar_product_favorite_off:
                FavoriteDataSource.addToFavorite(mExtraOperation);
                manageMenuItem();
                DialogsManager.favoriteAddConfirmation(getActivity());
                result = true;
                break;
            case R.id.actionbar_product_favorite_off_hide:
                FavoriteDataSource.addToFavorite(mExtraOperation);
                manageMenuItem();
                DialogsManager.favoriteAddConfirmation(getActivity());
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

        // Clearing any one of these makes the null guard in manageMenuItem skip all updates until
        // the menu is prepared again.
        mAddFavoriteMenuItem = null;
        mDeleteFavoriteMenuItem = null;
        mProductMapMenuItem = null;
        mProductVideoMenuItem = null;
    }
    //endregion
    //region Interface

    public interface ProductContract {

        /**
         * Gets the raw slideshow paths when the phone image is touched.
         */
        void onSlidShowClick(final String[] slideShow);

        void onMapClick(final ProductMap productMap);

        void onVideoClick(final String urlVideo);

        /**
         * Gets the full list of formulas with the index of the tapped offer (0 when the preview
         * bar is tapped) and the booking URL from the response.
         */
        void onProductOfferClick(final ArrayList<FormatedOffers.Booking> bookings, final int bookingIndex, final String bookingUrl);

        /**
         * Called with true once the page has scrolled 20 px or more within the image height, and
         * with false below that.
         */
        void showLogoActionBar(boolean isShow);

    }
    //endregion
}

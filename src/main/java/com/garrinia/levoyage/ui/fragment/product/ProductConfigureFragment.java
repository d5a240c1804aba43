/*
 * Lets the user configure one offer before booking: departure city, departure date, adult and
 * child counts, and each child's birthdate. It then builds the form-encoded body that the host
 * activity posts to the booking URL. onViewCreated reads the offer, operation, product and URL
 * from the arguments, or from saved state when there is some, binds the views and applies the
 * defaults. onActivityCreated then attaches the selector listeners. Each selector dialog writes
 * the shared fields mCurrentDeparture, mCurrentAvailabilityPosition, mCurrentAdultsNumber and
 * mCurrentChildNumber, then calls updateUi, which recolours the booking button from
 * isConfigValidate. The host activity must implement ProductConfigureContract, and it drives the
 * zoom/fade panel animation through showPanel and hidePanel.
 */
package com.garrinia.levoyage.ui.fragment.product;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.ui.activity.product.ProductConfigureActivity;
import com.garrinia.levoyage.ui.adapter.AvailabilityAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.widget.DateDisplayPicker;
import com.garrinia.levoyage.ui.widget.ProductOfferBulletLayout;
import com.garrinia.levoyage.ui.widget.ZoomLayout;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.StringUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ce fragment permet de choisir les paramètres d'une offre pour ensuite pouvoir la réserver.
 */
public class ProductConfigureFragment extends BaseFragment implements DateDisplayPicker.DateConfigureContract {

    static final String TAG = ProductConfigureFragment.class.getSimpleName();
    // Extra
    public static final String EXTRA_OFFER = "EXTRA_OFFER";
    /**
     * Argument keys; onSaveInstanceState writes the same keys back, so onViewCreated can read the
     * extras from either bundle.
     */
    public static final String EXTRA_OFFER_BOOKING_URL = "EXTRA_OFFER_BOOKING_URL";
    public static final String EXTRA_OPERATION = "EXTRA_OPERATION";
    public static final String EXTRA_PRODUCT = "EXTRA_PRODUCT";
    // Saved State
    public static final String STATE_CURRENT_DEPARTURE = "STATE_CURRENT_DEPARTURE";
    /**
     * Saved-state keys for the selection indices, the counts and the children's birthdates, read
     * back by restorState and restoreViewsState.
     */
    public static final String STATE_CURRENT_AVAILIBILITY_POSITION = "STATE_CURRENT_AVAILIBILITY_POSITION";
    public static String STATE_CURRENT_CHILD_NUMBER = "STATE_CURRENT_CHILD_NUMBER";
    public static String STATE_CURRENT_ADULTS_NUMBER = "STATE_CURRENT_ADULTS_NUMBER";
    public static String STATE_CURRENT_CHILDS_DATES = "STATE_CURRENT_CHILDS_DATES";
    // Animation
    static final float SMALL_SCALE = 0.9f;
    static final float BIG_SCALE = 1;
    /**
     * DIFF_SCALE is 0.1, so the panel scale moves between 0.9 and 1 as showPanel and hidePanel
     * take values from 0 to 1.
     */
    static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    // Booking Url
    private String mBookingUrl;
    // Controller
    private ProductConfigureContract mContract;
    // Extras
    private FormatedOffers.Booking mExtraOffer;
    /**
     * The operation and product are used only to build tracking labels (mTrackSuffix and select).
     */
    private Operation mExtraOperation;
    private Product mExtraProduct;
    // Saved State
    private int mCurrentAvailabilityPosition = -1;
    /**
     * Index into mExtraOffer.cities, or -1 while no city is chosen; the date, adult and child
     * selectors do nothing until it is set.
     */
    private int mCurrentDeparture = -1;
    /**
     * One adult by default; the adult dialog offers values starting at 1, so the count never drops
     * to zero.
     */
    private int mCurrentAdultsNumber = 1;
    private int mCurrentChildNumber = 0;
    /**
     * One date picker per child row shown in mChildLayout, in the same order; isConfigValidate
     * checks every entry and formatPostData reads entry i for the i-th child.
     */
    private ArrayList<DateDisplayPicker> childsBirthdate = new ArrayList<>();

    private Button mBookingBtn;
    private View mCover;
    private ZoomLayout mRootLayout;
    private LinearLayout mChildLayout;
    private TextView mOffertitleLbl;
    private TextView mOfferPriceLbl;
    private TextView mOfferretailPriceLbl;
    private TextView mDepartureLbl;
    private TextView mDepartureDateLbl;
    private TextView mDeparturePriceLbl;
    private TextView mParticipantAdultLbl;
    private TextView mParticipantChildLbl;
    private TextView mWarningMaxNbLbl;
    private TextView mWarningMinNbLbl;
    private View mAvailablityChevIc;
    private View mDepartureAvailibilityLayout;
    private View mValidateView;
    private ProductOfferBulletLayout mOfferBullet;
    /**
     * Built once in onViewCreated and appended to every click label sent through XitiUtils from
     * this screen.
     */
    private String mTrackSuffix;

    /**
     * Init ProductConfigureFragment with parameters.
     *
     * @param pOffer      representing the offer of this object
     * @param pBookingUrl representing the url of booking
     * @param pOperation  representing the operation of this object
     * @param pProduct    representing the product of this object
     * @return ProductConfigureFragment an object ProductConfigureFragment
     */
    public static ProductConfigureFragment newInstance(FormatedOffers.Booking pOffer, String pBookingUrl, Operation pOperation, Product pProduct) {
        // Offer and URL are stored as Serializable, operation and product as Parcelable;
        // onViewCreated reads them back with the matching getters.
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_OFFER, pOffer);
        arguments.putSerializable(EXTRA_OFFER_BOOKING_URL, pBookingUrl);
        arguments.putParcelable(EXTRA_OPERATION, pOperation);
        arguments.putParcelable(EXTRA_PRODUCT, pProduct);
        ProductConfigureFragment lFragment = new ProductConfigureFragment();
        lFragment.setArguments(arguments);
        return lFragment;
    }

    /**
     * DateDisplayPicker.DateConfigureContract callback; createChildView registers this fragment on
     * each child picker, so a picker can make the booking button colour refresh.
     */
    @Override
    public void updateValidate() {
        updateUi();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time so every later mContract call can assume the host
            // implements the contract.
            this.mContract = (ProductConfigureContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ProductConfigureContract.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_configure, container, false);
        return rootView;
    }

    /**
     * Call order matters: the extras and mTrackSuffix must be set before the views are filled, and
     * initDefaultView runs before any saved selection is restored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle lBundle = getArguments();
        // Saved state replaces the arguments wholesale; this works because onSaveInstanceState
        // re-puts the four extras under the argument keys.
        if (savedInstanceState != null) {
            lBundle = savedInstanceState;
        }

        // extra data
        mExtraOffer = (FormatedOffers.Booking) lBundle.getSerializable(EXTRA_OFFER);
        mExtraOperation = lBundle.getParcelable(EXTRA_OPERATION);
        mExtraProduct = lBundle.getParcelable(EXTRA_PRODUCT);
        // The track suffix built next joins operation code, product title and offer label, for
        // example "OP1::Offre_Paris-Weekend"; all three extras must be non-null here.
        mBookingUrl = lBundle.getString(EXTRA_OFFER_BOOKING_URL);

        // Track Suffix
        mTrackSuffix = mExtraOperation.getOperationCode() + "::Offre_" + mExtraProduct.title + "-" + mExtraOffer.label;

        mBookingBtn = (Button) view.findViewById(R.id.product_configure_booking_btn);
        mCover = view.findViewById(R.id.product_configure_cover);
        mRootLayout = (ZoomLayout) view.findViewById(R.id.root);
        mChildLayout = (LinearLayout) view.findViewById(R.id.product_configure_child_layout);

        mOfferPriceLbl = (TextView) view
                .findViewById(R.id.product_configure_price_lbl);
        mOfferretailPriceLbl = (TextView) view
                .findViewById(R.id.product_configure_ref_lbl);
        mOffertitleLbl = (TextView) view.findViewById(R.id.offer_title_lbl);

        mWarningMaxNbLbl = (TextView) view.findViewById(R.id.warning_max_nb_lbl);
        mWarningMinNbLbl = (TextView) view.findViewById(R.id.warning_min_nb_lbl);


        View lCloseBtn = view.findViewById(R.id.product_configure_close_btn);
        if (lCloseBtn != null) {
            lCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContract.onCloseClick();
                }
            });
        }

        // Same id as mBookingBtn, so both fields refer to one view; updateUi recolours it to show
        // whether booking is possible.
        mValidateView = view.findViewById(R.id.product_configure_booking_btn);
        mValidateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is tracked before validation, so taps on an incomplete form are also
                // recorded; booking only proceeds when isConfigValidate passes.
                XitiUtils.sendXitiClic(getActivity(), "reserver::" + mTrackSuffix, XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                if (isConfigValidate()) {
                    mContract.onBookingClick(formatPostData(), mBookingUrl);
                }
            }
        });

        if (mCover != null) {
            mCover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so the cover blocks the form while it is
                    // mostly opaque, for example alpha 1 after hidePanel(1), and lets touches
                    // through once showPanel fades it below 0.2.
                    return mCover.getAlpha() > 0.2f;
                }
            });
        }


        // Starts collapsed: scale 0.9, cover fully opaque, booking button fully transparent.
        hidePanel(1);

        String lPriceHeader;
        String lPriceRef;
        // A price type containing "Pers" selects the per-person header and reference strings; any
        // other type uses the per-housing ones.
        if (mExtraOffer.minPrice.priceType.contains("Pers")) {
            lPriceHeader = getIceFoxText(R.string.mob_voyage_catalog_fp_text_vp_price_person);
            lPriceRef = getIceFoxText(R.string.mob_voyage_catalog_fp_text_retail_price_person);
        } else {
            lPriceHeader = getIceFoxText(R.string.mob_voyage_catalog_fp_text_vp_price_housing);
            lPriceRef = getIceFoxText(R.string.mob_voyage_catalog_fp_text_retail_price_housing);
        }
        mOfferPriceLbl.setText(String.format(lPriceHeader, StringUtils.formatPrice(Float.parseFloat(mExtraOffer.minPrice.price))));
        String lText = StringUtils.formatPrice(Float.parseFloat(mExtraOffer.minPrice.price));
        String lTotal = mOfferPriceLbl.getText().toString();
        // Finds the formatted price inside the rendered header with indexOf and applies the
        // PriceBold style to that span only.
        StringUtils.boldColorSizeTextView(mOfferPriceLbl, lTotal, lTotal.indexOf(lText), lText.length(), R.style.PriceBold);

        // On regarde si on a un fullPrice, que Float.parse n'est pas null et que fullPrice est bien supérieur à price
        if (mExtraOffer.minPrice.fullPrice != null && !(Float.parseFloat(mExtraOffer.minPrice.fullPrice) <= Float.parseFloat(mExtraOffer.minPrice.price))) {
            // Reached only when fullPrice exists and parses strictly above price, for example 599
            // against 499; otherwise the label is INVISIBLE, so it keeps its layout space.
            mOfferretailPriceLbl.setVisibility(View.VISIBLE);
            mOfferretailPriceLbl.setText(String.format(lPriceRef, StringUtils.formatPrice(Float.parseFloat(mExtraOffer.minPrice.fullPrice))));
        } else {
            mOfferretailPriceLbl.setVisibility(View.INVISIBLE);
        }

        mOffertitleLbl.setText(mExtraOffer.label);

        mOfferBullet = (ProductOfferBulletLayout) view.findViewById(R.id.product_offer_bullet);

        // A null list adds no bullets, and null entries are skipped; compile runs after all
        // bullets have been added.
        if (mExtraOffer.characteristics != null) {
            for (String caracteristic : mExtraOffer.characteristics) {
                if (caracteristic != null) {
                    mOfferBullet.addBulletPoint("- " + caracteristic);
                }
            }
        }

        mOfferBullet.compile(mTrackSuffix);

        mDepartureLbl = (TextView) view.findViewById(R.id.product_configure_departure_spn);
        mDepartureLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_city_choice));
        mAvailablityChevIc = view.findViewById(R.id.availablity_chev);
        mDepartureAvailibilityLayout = view.findViewById(R.id.product_configure);
        mDepartureDateLbl = (TextView) view.findViewById(R.id.product_configure_date_lbl);
        mDeparturePriceLbl = (TextView) view.findViewById(R.id.product_configure_date_price_lbl);



        mParticipantAdultLbl = (TextView) view.findViewById(R.id.product_configure_adult_spn);
        mParticipantAdultLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_choice_adult) + " " + mCurrentAdultsNumber);

        mParticipantChildLbl = (TextView) view.findViewById(R.id.product_configure_child_spn);
        mParticipantChildLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_choice_children) + mCurrentChildNumber);

        // Compares the number of adult options plus child options, minus one, with maxPax; for
        // example 4 adult and 3 child options give 6, so a maxPax of 5 shows the maximum warning.
        if ((mExtraOffer.pax.nbAdults.size() + mExtraOffer.pax.nbChildren.size() - 1) > mExtraOffer.pax.maxPax) {
            mWarningMaxNbLbl.setText(String.format(getIceFoxText(R.string.mob_voyage_catalog_fp_text_maximum_people), mExtraOffer.pax.maxPax));
            mWarningMaxNbLbl.setVisibility(View.VISIBLE);
        }

        // The minimum warning appears only when the offer needs more than one traveller.
        if (mExtraOffer.pax.minPax > 1) {
            mWarningMinNbLbl.setText(String.format(getIceFoxText(R.string.mob_voyage_catalog_fp_text_minimum_people), mExtraOffer.pax.minPax));
            mWarningMinNbLbl.setVisibility(View.VISIBLE);
        }

        // Defaults first; restorState then overwrites them with the saved indices and counts, so a
        // restored choice wins over an automatic one.
        initDefaultView();

        if (savedInstanceState != null) {
            restorState(savedInstanceState);
        }
    }

    /**
     * Restores the saved selection state
     *
     * @param pState representing value of current state
     */
    public void restorState(Bundle pState) {
        // Expects a bundle written by onSaveInstanceState, which always writes these four ints.
        mCurrentDeparture = pState.getInt(STATE_CURRENT_DEPARTURE);
        mCurrentAdultsNumber = pState.getInt(STATE_CURRENT_ADULTS_NUMBER);
        mCurrentChildNumber = pState.getInt(STATE_CURRENT_CHILD_NUMBER);
        mCurrentAvailabilityPosition = pState.getInt(STATE_CURRENT_AVAILIBILITY_POSITION);
        restoreViewsState(pState);
    }

    /**
     * Re-applies the restored indices to the labels, rebuilds the child rows and replays the saved
     * birthdates, then refreshes the button colour.
     */
    public void restoreViewsState(Bundle pState) {
        List<String> lDeparturesList = new ArrayList<>();
        for (FormatedOffers.City lCity : mExtraOffer.cities) {
            lDeparturesList.add(lCity.label);
        }

        // The label list is built in the same order as mExtraOffer.cities, so the saved index
        // picks the matching city label.
        if (mCurrentDeparture != -1) {
            mDepartureLbl.setText(lDeparturesList.get(mCurrentDeparture));
        }

        // setAvailibilityView also reads mCurrentDeparture; it runs only when an availability
        // index was saved.
        if (mCurrentAvailabilityPosition != -1) {
            setAvailibilityView();
        }
        mParticipantAdultLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_choice_adult) + " " + mCurrentAdultsNumber);

        mParticipantChildLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_choice_children) + mCurrentChildNumber);
        // Rebuilding the rows first fills childsBirthdate with mCurrentChildNumber pickers, so the
        // loop below can index it directly.
        showChildBirthdayForm(mCurrentChildNumber);

        if (mCurrentChildNumber > 0) {
            ArrayList<DateDisplayPicker.DatePickerDate> lDates = pState.getParcelableArrayList(STATE_CURRENT_CHILDS_DATES);
            for (int i = 0; i < mCurrentChildNumber; i++) {
                DateDisplayPicker lDatePicker = childsBirthdate.get(i);
                if (lDatePicker != null) {
                    // A saved year of 0 is skipped, leaving that picker at its default text; other
                    // dates are replayed through onDateSet with a null view.
                    if (lDates.get(i).mYear != 0) {
                        lDatePicker.onDateSet(null, lDates.get(i).mYear, lDates.get(i).mMonthOfYear, lDates.get(i).mDayOfMonth);
                    }
                }
            }
        }
        updateUi();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onViewCreated has bound the views and set the
        // defaults.
        mDepartureLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XitiUtils.sendXitiClic(getActivity(), "selection_ville_depart::" + mTrackSuffix, XitiUtils.XitiLevel.LV5, ATParams.clicType.action);
                showDepartureDialog();
            }
        });

        mDepartureAvailibilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XitiUtils.sendXitiClic(getActivity(), "selection_date_depart::" + mTrackSuffix, XitiUtils.XitiLevel.LV5, ATParams.clicType.action);
                // Ignored until a city is chosen. Tablets choose inside a dialog; phones hand the
                // city index to the host, and onActivityResult receives the chosen position.
                if (mCurrentDeparture != -1) {
                    if (DeviceUtils.isTablet(getActivity())) {
                        showAvailibilitiesDialog();
                    } else {
                        mContract.onOpenAvailibilities(mCurrentDeparture);
                    }
                }
            }
        });
        mParticipantAdultLbl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                XitiUtils.sendXitiClic(getActivity(), "selection_nombre_adultes::" + mTrackSuffix, XitiUtils.XitiLevel.LV5, ATParams.clicType.action);
                showAdultsDialog();
            }
        });
        // The child selector is usable only when the offer lists more than one child option;
        // otherwise it is disabled and its chevron removed.
        if (mExtraOffer.pax.nbChildren.size() > 1) {
            mParticipantChildLbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XitiUtils.sendXitiClic(getActivity(), "selection_nombre_enfants::" + mTrackSuffix, XitiUtils.XitiLevel.LV5, ATParams.clicType.action);
                    showChildsDialog();
                }
            });
        } else {
            mParticipantChildLbl.setEnabled(false);
            mParticipantChildLbl.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Initializes the views with the default selections
     */
    public void initDefaultView() {
        // A single city is selected automatically and its selector locked; if that city has a
        // single availability, it is selected and locked too.
        mDepartureDateLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_departure_date_price));
        if (mExtraOffer.cities.size() == 1) {
            mDepartureLbl.setText(mExtraOffer.cities.get(0).label);
            mDepartureLbl.setCompoundDrawables(null, null, null, null);
            mDepartureLbl.setEnabled(false);
            mCurrentDeparture = 0;
        }
        if (mCurrentDeparture != -1) {
            if (mExtraOffer.cities.get(mCurrentDeparture).offerAvailabilities.size() == 1) {
                mCurrentAvailabilityPosition = 0;
                setAvailibilityView();
                mDepartureAvailibilityLayout.setEnabled(false);
                mAvailablityChevIc.setVisibility(View.GONE);
            }
        }
        // With no city chosen the date chevron is hidden but keeps its space (INVISIBLE).
        if (mCurrentDeparture == -1) {
            mAvailablityChevIc.setVisibility(View.INVISIBLE);
        }


        updateUi();
    }


    public void updateUi() {

        // Pink when a city and an availability are chosen and every child birthdate is valid,
        // light gray otherwise.
        if (isConfigValidate()) {
            mValidateView.setBackgroundColor(getResources().getColor(R.color.pink));
        } else {
            mValidateView.setBackgroundColor(getResources().getColor(R.color.gray_light));
        }
    }

    /**
     * Displays the selected availability
     */
    public void setAvailibilityView() {
        // Needs both mCurrentDeparture and mCurrentAvailabilityPosition to be valid indices for
        // the current city.
        FormatedOffers.Availability lAvailibility = mExtraOffer.cities.get(mCurrentDeparture)
                .offerAvailabilities.get(mCurrentAvailabilityPosition);
        mDepartureDateLbl.setText(lAvailibility.label);

        //On check si brochurePrice 0, si brochurePrice est à 0 => pas affiché
        if (lAvailibility.brochurePrice == 0) {
            // A brochure price of 0 shows only the TTC price; otherwise the text reads "<ttc>
            // <instead of> <brochure>".
            mDeparturePriceLbl.setText(StringUtils.formatPrice(lAvailibility.ttcPrice));
        } else {
            mDeparturePriceLbl.setText(StringUtils.formatPrice(lAvailibility.ttcPrice) + " " + getIceFoxText(R.string.mob_voyage_member_global_text_instead_of) + " " + StringUtils.formatPrice(lAvailibility.brochurePrice));
        }
        String lPriceText = "" + StringUtils.formatPrice(lAvailibility.ttcPrice);
        String lText = mDeparturePriceLbl.getText().toString();
        // Only the first occurrence of the TTC price in the label gets the PriceNormal style.
        StringUtils.boldColorSizeTextView(mDeparturePriceLbl, lText, lText.indexOf(lPriceText), lPriceText.length(), R.style.PriceNormal);
        mDeparturePriceLbl.setVisibility(View.VISIBLE);
        updateUi();

    }

    /**
     * Clears the availability choice after a city change, so an index from the previous city's
     * list is not reused, and unlocks the date selector.
     */
    public void reinitAvailibilityView() {
        mCurrentAvailabilityPosition = -1;
        mDepartureAvailibilityLayout.setEnabled(true);
        mDeparturePriceLbl.setVisibility(View.GONE);
        mDepartureDateLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_departure_date_price));
        
        // Installs the same date-selector behaviour as onActivityCreated, plus a button recolour
        // after each tap.
        mDepartureAvailibilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XitiUtils.sendXitiClic(getActivity(), "selection_date_depart::" + mTrackSuffix, XitiUtils.XitiLevel.LV5, ATParams.clicType.action);
                if (mCurrentDeparture != -1) {
                    if (DeviceUtils.isTablet(getActivity())) {
                        showAvailibilitiesDialog();
                    } else {
                        mContract.onOpenAvailibilities(mCurrentDeparture);
                    }
                }

                updateUi();
            }

        });
        mAvailablityChevIc.setVisibility(View.VISIBLE);
    }

    /**
     * Show DepartureDialog
     */
    public void showDepartureDialog() {
        // Labels are listed in city order, so the tapped list position is used directly as the
        // city index.
        final List<String> lDeparturesList = new ArrayList<>();
        for (FormatedOffers.City lCity : mExtraOffer.cities) {
            lDeparturesList.add(lCity.label);
        }

        final AlertDialog lAlertDialog = new AlertDialog.Builder(getActivity()).create();
        View lConvertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
        lAlertDialog.setView(lConvertView);

        ListView lv = (ListView) lConvertView.findViewById(R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentDeparture = position;
                // A city with exactly one availability gets it selected and locked; otherwise the
                // previous availability is cleared and the user must pick again.
                if (mExtraOffer.cities.get(mCurrentDeparture).offerAvailabilities.size() == 1) {
                    mCurrentAvailabilityPosition = 0;
                    setAvailibilityView();
                    mDepartureAvailibilityLayout.setEnabled(false);
                    mAvailablityChevIc.setVisibility(View.GONE);
                } else {
                    mAvailablityChevIc.setVisibility(View.VISIBLE);
                    reinitAvailibilityView();
                }
                mDepartureLbl.setText(lDeparturesList.get(position));
                updateUi();
                lAlertDialog.dismiss();
            }
        });

        ArrayAdapter<String> lAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lDeparturesList);
        lv.setAdapter(lAdapter);

        lAlertDialog.show();
        // On tablets the dialog is widened to tabelette_dialog_width after show(), once its window
        // attributes exist.
        if (DeviceUtils.isTablet(getActivity())) {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(lAlertDialog.getWindow().getAttributes());
            wmlp.width = (int) getResources().getDimension(R.dimen.tabelette_dialog_width);
            lAlertDialog.getWindow().setAttributes(wmlp);
        }
    }

    /**
     * Show AdultsDialog
     */
    public void showAdultsDialog() {
        // Does nothing until a city is chosen.
        if (mCurrentDeparture != -1) {
            final ArrayList<String> adultList = new ArrayList<>();
            // Offers "1" up to the smaller of the number of adult options and maxPax; for example
            // 6 adult options with maxPax 4 give 1 to 4.
            for (int i = 1; i < mExtraOffer.pax.nbAdults.size() + 1 && i <= mExtraOffer.pax.maxPax; i++) {
                adultList.add(i + "");
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            View convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
            alertDialog.setView(convertView);

            ListView lv = (ListView) convertView.findViewById(R.id.list);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductConfigureFragment.this.mCurrentAdultsNumber = Integer.parseInt(adultList.get(position));

                    // Only when the price type does not contain "Pers" does the adult choice
                    // adjust the child selector.
                    if (!mExtraOffer.minPrice.priceType.contains("Pers")) {
                        // Free places = maxPax - (adults + children); for example maxPax 4, 2
                        // adults and 0 children leave 2, so the child selector is enabled with its
                        // chevron.
                        int pMaxChild = mExtraOffer.pax.maxPax - (mCurrentAdultsNumber + mCurrentChildNumber);
                        if (pMaxChild > 0) {
                            mParticipantChildLbl.setEnabled(true);
                            mParticipantChildLbl.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(),
                                    R.drawable.fleche_droite_off, null), null);
                        } else {
                            // When no place is left, children are clamped to maxPax - adults; for
                            // example maxPax 4, 4 adults and 1 child gives 0 children, which
                            // clears the birthdate rows and disables the selector.
                            mCurrentChildNumber = mExtraOffer.pax.maxPax - mCurrentAdultsNumber;
                            mParticipantChildLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_choice_children) + mCurrentChildNumber);
                            showChildBirthdayForm(mCurrentChildNumber);

                            if (mCurrentChildNumber == 0) {
                                mParticipantChildLbl.setEnabled(false);
                                mParticipantChildLbl.setCompoundDrawables(null, null, null, null);
                            } else {
                                mParticipantChildLbl.setEnabled(true);
                                mParticipantChildLbl.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(),
                                        R.drawable.fleche_droite_off, null), null);
                            }
                        }
                    }

                    mParticipantAdultLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_choice_adult) + " " + adultList.get(position));
                    updateUi();
                    alertDialog.dismiss();
                }
            });

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, adultList);

            lv.setAdapter(adapter);

            alertDialog.show();
            if (DeviceUtils.isTablet(getActivity())) {
                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                wmlp.width = (int) getResources().getDimension(R.dimen.tabelette_dialog_width);
                alertDialog.getWindow().setAttributes(wmlp);
            }
        }
    }

    /**
     * Show ChildsDialog
     */
    public void showChildsDialog() {
        // Does nothing until a city is chosen.
        if (mCurrentDeparture != -1) {

            final ArrayList<String> childList = new ArrayList<>();
            // Offers 0 up to the smaller of (number of child options - 1) and (maxPax - adults);
            // for example 4 child options, maxPax 5 and 3 adults give 0, 1 and 2.
            for (int i = 0; i < mExtraOffer.pax.nbChildren.size() && i <= mExtraOffer.pax.maxPax - mCurrentAdultsNumber; i++) {
                childList.add(i + "");
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            View convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
            alertDialog.setView(convertView);

            ListView lv = (ListView) convertView.findViewById(R.id.list);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductConfigureFragment.this.mCurrentChildNumber = Integer.parseInt(childList.get(position));
                    mParticipantChildLbl.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_choice_children) + childList.get(position));
                    // Options start at 0 and step by 1, so the list position equals the chosen
                    // child count.
                    showChildBirthdayForm(position);
                    updateUi();
                    alertDialog.dismiss();
                }
            });

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, childList);

            lv.setAdapter(adapter);

            alertDialog.show();
            if (DeviceUtils.isTablet(getActivity())) {
                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                wmlp.width = (int) getResources().getDimension(R.dimen.tabelette_dialog_width);
                alertDialog.getWindow().setAttributes(wmlp);
            }
        }
    }

    /**
     * Show AvailibilitiesDialog
     */
    public void showAvailibilitiesDialog() {
        ArrayList<String> childList = new ArrayList<>();
        for (int i : mExtraOffer.pax.nbChildren) {
            childList.add(i + "");
        }


        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
        alertDialog.setView(convertView);

        ListView lv = (ListView) convertView.findViewById(R.id.list);
        // Tapping a null or disabled availability does nothing, and the dialog stays open.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Adapter adapter = adapterView.getAdapter();

                FormatedOffers.Availability lAvailibility = (FormatedOffers.Availability) adapter.getItem(position);
                if (lAvailibility != null) {
                    if (lAvailibility.disabled == false) {
                        // The adapter is built from the current city's offerAvailabilities, so the
                        // tapped position is a valid index into that list.
                        mCurrentAvailabilityPosition = position;
                        setAvailibilityView();
                        updateUi();
                        alertDialog.dismiss();
                    }
                }
            }
        });

        // Reads mCurrentDeparture directly; both callers show this dialog only after a city is
        // chosen.
        AvailabilityAdapter adapter = new AvailabilityAdapter(getActivity(),
                mExtraOffer.cities.get(mCurrentDeparture).offerAvailabilities,
                getIceFoxText(R.string.mob_voyage_member_global_text_instead_of));

        lv.setAdapter(adapter);

        alertDialog.show();
        if (DeviceUtils.isTablet(getActivity())) {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(alertDialog.getWindow().getAttributes());
            wmlp.width = (int) getResources().getDimension(R.dimen.tabelette_dialog_width);
            alertDialog.getWindow().setAttributes(wmlp);
        }
    }

    /**
     * Keeps mChildLayout rows and childsBirthdate entries the same length and order: zero clears
     * both, a smaller count trims from the end, and a larger count appends rows.
     */
    private void showChildBirthdayForm(int pChildNumber) {
        if (pChildNumber == 0) {
            childsBirthdate.clear();
            mChildLayout.removeAllViews();
        } else {
            if (childsBirthdate == null) {
                childsBirthdate = new ArrayList<>();
            }
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int lMarge = (int) DeviceUtils.dipToPx(getActivity(), 10);
            lParams.setMargins(lMarge, lMarge, lMarge, lMarge);

            // The LayoutTransition animates the rows being added and removed below.
            mChildLayout.setLayoutTransition(new LayoutTransition());

            // Remove childs views if count decrease
            for (int i = pChildNumber; i < mChildLayout.getChildCount(); ) {
                mChildLayout.removeViewAt(mChildLayout.getChildCount() - 1);
                // After the last row is removed, the child count equals that row's index, so the
                // picker at the same index is removed and the list stays aligned; for example
                // going from 3 to 1 removes rows 2 and 1.
                childsBirthdate.remove(mChildLayout.getChildCount());
            }
            // Add new childs views
            for (int i = mChildLayout.getChildCount(); i < pChildNumber; i++) {
                // New rows are numbered from the current count, so their titles continue, for
                // example "child 3" after two existing rows.
                ViewGroup lViewChildConfigure = createChildView(mChildLayout, i);
                mChildLayout.addView(lViewChildConfigure, lParams);
            }
        }
        // Shown even when empty.
        mChildLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one child row titled with the 1-based position, wires its picker to this fragment, to
     * its warning label and to the offer's age bounds, then appends the picker to childsBirthdate;
     * callers must create rows in order.
     */
    private ViewGroup createChildView(ViewGroup pParent, int pPosition) {
        ViewGroup lViewChildConfigure = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.view_configure_child, pParent, false);

        TextView lTextTitle = (TextView) lViewChildConfigure.findViewById(R.id.configure_child_lbl);
        lTextTitle.setText(String.format(getIceFoxText(R.string.mob_voyage_catalog_fp_select_child_birthdate), (pPosition + 1)));

        DateDisplayPicker pBirthDate = (DateDisplayPicker) lViewChildConfigure.findViewById(R.id.configure_child_date_spn);
        pBirthDate.setText(getIceFoxText(R.string.mob_voyage_catalog_fp_text_birthdate));
        pBirthDate.setmDateConfigureContract(this);

        TextView warningLbl = (TextView) lViewChildConfigure.findViewById(R.id.configure_child_warning_lbl);
        warningLbl.setText(String.format(IceFoxUtils.getString(R.string.mob_voyage_filters_global_alert_child_minimum_age, getActivity()), mExtraOffer.childMinAge, mExtraOffer.childMaxAge));
        pBirthDate.setmWarnings(warningLbl);

        pBirthDate.setmMaxAge(mExtraOffer.childMaxAge);
        pBirthDate.setmMinAge(mExtraOffer.childMinAge);

        childsBirthdate.add(pBirthDate);
        return lViewChildConfigure;
    }

    /**
     * Sends a page-view tracking label; any missing extra contributes an empty string instead of
     * failing.
     */
    public void select(String universe) {
        XitiUtils.sendXitiPage(getActivity(), (mExtraOperation != null ? mExtraOperation.getOperationCode() : "") + universe + "::Expand_offre_" + (mExtraOffer != null ? mExtraOffer.label : "") + "_" + (mExtraProduct != null ? mExtraProduct.title : "") + "_" + (mExtraProduct != null ? mExtraProduct.id : ""), XitiUtils.XitiLevel.LV5);
    }

    /**
     * value runs from 0 (collapsed: scale 0.9, opaque cover, hidden button) to 1 (expanded: scale
     * 1, clear cover, visible button); nothing happens before the view is bound.
     */
    public void showPanel(float value) {
        if (mRootLayout != null) {
            mRootLayout.setScaleBoth(SMALL_SCALE + DIFF_SCALE * value);
            mCover.setAlpha(1 - value);
            mBookingBtn.setAlpha(value);
        }
    }

    /**
     * Mirror of showPanel: hidePanel(v) produces the same state as showPanel(1 - v), for example
     * hidePanel(0.25) equals showPanel(0.75).
     */
    public void hidePanel(float value) {
        if (mRootLayout != null) {
            mRootLayout.setScaleBoth(BIG_SCALE - DIFF_SCALE * value);
            mCover.setAlpha(value);
            mBookingBtn.setAlpha(1 - value);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ProductConfigureActivity.SHOOSE_AVALIBILITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The "result" extra is an index into the current city's availability list,
                    // chosen by the host after onOpenAvailibilities.
                    mCurrentAvailabilityPosition = data.getExtras().getInt("result");
                    setAvailibilityView();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Extras are written back under their argument keys so onViewCreated can read this bundle
        // in place of the arguments.
        outState.putSerializable(EXTRA_OFFER, mExtraOffer);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
        outState.putParcelable(EXTRA_PRODUCT, mExtraProduct);

        outState.putString(EXTRA_OFFER_BOOKING_URL, mBookingUrl);

        // Save Current Index
        outState.putInt(STATE_CURRENT_DEPARTURE, mCurrentDeparture);
        outState.putInt(STATE_CURRENT_AVAILIBILITY_POSITION, mCurrentAvailabilityPosition);
        outState.putInt(STATE_CURRENT_CHILD_NUMBER, mCurrentChildNumber);
        outState.putInt(STATE_CURRENT_ADULTS_NUMBER, mCurrentAdultsNumber);
        // Birthdates are saved only when there are children, the same condition under which
        // restoreViewsState reads them.
        if (mCurrentChildNumber > 0) {
            ArrayList<DateDisplayPicker.DatePickerDate> lListDates = new ArrayList<>();
            for (int i = 0; i < childsBirthdate.size(); i++) {
                DateDisplayPicker pDatePicker = childsBirthdate.get(i);
                lListDates.add(pDatePicker.getmDatePickerDate());
            }
            outState.putParcelableArrayList(STATE_CURRENT_CHILDS_DATES, lListDates);
        }
    }

    /**
     * True only when both a city and an availability are chosen and every child picker reports a
     * valid date; with no children, the two indices alone decide.
     */
    public boolean isConfigValidate() {
        boolean isValidate = true;

        if (mCurrentAvailabilityPosition == -1 || mCurrentDeparture == -1) {
            isValidate = false;
        } else {
            for (DateDisplayPicker lChildeDate : childsBirthdate) {
                if (!lChildeDate.ismIsValidate()) {
                    isValidate = false;
                    break;
                }
            }
        }
        return isValidate;
    }

    /**
     * Builds a form-encoded body. Each booking parameter comes first, in map insertion order, and
     * each is followed by '&'. bookingParams is the map Gson made (a LinkedTreeMap, or a
     * LinkedHashMap once the extras were marshalled). Requires both selection indices to be set,
     * which isConfigValidate guarantees before booking.
     */
    public String formatPostData() {
        String postData = "";

        Map<String, String> mapBookingParams = (Map<String, String>) mExtraOffer.bookingParams;
        for (Map.Entry<String, String> entry : mapBookingParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            postData += key + "=" + Uri.encode(value) + "&";
        }
        // The city code and availability key come from the current indices and are URL-encoded;
        // neither count is encoded, as both are plain integers.
        postData += "depCityCode=" + Uri.encode(mExtraOffer.cities.get(mCurrentDeparture).code);
        postData += "&disponibility=" + Uri.encode(mExtraOffer.cities.get(mCurrentDeparture).offerAvailabilities.get(mCurrentAvailabilityPosition).key);
        postData += "&nbAdults=" + mCurrentAdultsNumber;
        postData += "&nbChildren=" + mCurrentChildNumber;

        // Travellers are indexed with adults first, 0 to adults-1 as type A, then children; for
        // example 2 adults and 1 child give traveller[0] and [1] type A and traveller[2] type C
        // with its birthDate and modifiable=false.
        for (int i = 0; i < mCurrentAdultsNumber; i++) {
            postData += "&traveller[" + i + "].type=A";
        }

        for (int i = mCurrentAdultsNumber; i < mCurrentChildNumber + mCurrentAdultsNumber; i++) {
            postData += "&traveller[" + i + "].type=C";
        }
        for (int i = mCurrentAdultsNumber; i < mCurrentChildNumber + mCurrentAdultsNumber; i++) {
            // Child i maps to picker i - adults, relying on childsBirthdate holding exactly
            // mCurrentChildNumber pickers in row order.
            postData += "&traveller[" + i + "].birthDate=" + childsBirthdate.get(i - mCurrentAdultsNumber).getTunelDate();
        }

        for (int i = mCurrentAdultsNumber; i < mCurrentChildNumber + mCurrentAdultsNumber; i++) {
            postData += "&traveller[" + i + "].modifiable=false";
        }

        // Member details come from MemberDataSource; the names and email are URL-encoded, while
        // memberId is appended as is.
        Member lMember = MemberDataSource.getMember();
        postData += "&memberId=" + lMember.memberId;
        postData += "&client.firstName=" + Uri.encode(lMember.firstName);
        postData += "&client.lastName=" + Uri.encode(lMember.lastName);
        postData += "&client.affiliationNumber=";
        postData += "&client.email=" + Uri.encode(lMember.email);
        postData += "&client.facturationStreet=";
        postData += "&client.facturationCity=";
        postData += "&client.facturationCountry=";
        postData += "&client.facturationPostCode=";
        postData += "&client.tel1=0987654321";
        postData += "&traveller[0].firstName=";
        postData += "&traveller[0].lastName=";

        return postData;
    }

    /**
     * Host callbacks: close the screen, open the availability chooser for a city index, and book
     * with the built body and the offer's booking URL.
     */
    public interface ProductConfigureContract {
        public void onCloseClick();

        public void onOpenAvailibilities(int pOfferIndex);

        public void onBookingClick(String pPostData, String pBookingUrl);
    }
}

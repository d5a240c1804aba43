/*
 * Shows the booking formulas of a product's offers. A tap sends a click tag and asks the hosting
 * activity, through ProductOffersContract, to open offer configuration with the whole formula
 * list, the tapped position and the booking URL. The product and offers are read from arguments or
 * saved state in onCreateView, the click listener is set in onViewCreated, and the adapter is
 * attached in onActivityCreated.
 */
package com.garrinia.levoyage.ui.fragment.product;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.network.result.GetProductByIdResult;
import com.garrinia.levoyage.ui.adapter.OfferAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.ArrayList;

public class ProductOfferListFragment extends BaseFragment {

    static final String TAG = ProductOfferListFragment.class.getSimpleName();
    private ListView mOfferList;
    private OfferAdapter mOfferAdapter;
    private GetProductByIdResult mExtraProduct;
    private FormatedOffers mExtraOffers;
    private ProductOffersContract mContract;
    /**
     * The product goes in as a Parcelable and the offers as a Serializable. newInstance,
     * onCreateView and onSaveInstanceState all use these two keys.
     */
    static final String EXTRA_PRODUCT = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_PRODUCT";
    static final String EXTRA_OFFERS = "EXTRA_OFFERS";

    public static ProductOfferListFragment newInstance(GetProductByIdResult pProductResult, FormatedOffers pOffer) {
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_PRODUCT, pProductResult);
        b.putSerializable(EXTRA_OFFERS, pOffer);

        ProductOfferListFragment frag = new ProductOfferListFragment();
        frag.setArguments(b);

        return frag;
    }

    @Override
    public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_HOME_ID;
    }

    /**
     * Besides opening configuration, the activity supplies the operation code used in the click
     * tag.
     */
    public interface ProductOffersContract {
        void startOfferConfigurationScreen(ArrayList<FormatedOffers.Booking> pBooking, int pOfferNumber, String bookingUrl);

        String getOperationCode();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement ProductOffersContract; any other activity makes
            // attach fail at once.
            mContract = (ProductOffersContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ProductOffersContract.");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read here, earlier than in the sibling fragments, so both fields are set
        // before the click listener and onActivityCreated use them. Saved state, when present,
        // wins over the arguments.
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            args = savedInstanceState;
        }

        mExtraProduct = args.getParcelable(EXTRA_PRODUCT);
        mExtraOffers = (FormatedOffers) args.getSerializable(EXTRA_OFFERS);

        return inflater.inflate(R.layout.fragment_product_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOfferList = (ListView) view.findViewById(R.id.product_offer_list);

        mOfferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // Each row is a Booking formula; a null item is ignored.
                FormatedOffers.Booking b = (FormatedOffers.Booking) adapter.getItem(position);
                if (b != null) {
                    // For operation code OP1, product title Rome and formula label Flight, the
                    // label is encart_offre::OP1::Offre_Rome_Flight.
                    XitiUtils.sendXitiClic(getActivity(), "encart_offre::" + mContract.getOperationCode() + ("::Offre_" + mExtraProduct.title + "_" + b.label), XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                    // The whole formula list is passed, with the tapped position as the offer
                    // number. No header is added, so the position is the index into formulas.
                    mContract.startOfferConfigurationScreen(mExtraOffers.formulas, position, mExtraOffers.bookingUrl);
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mExtraOffers must be non-null here. Its formulas list is both what the rows show and
        // what clicks index into.
        mOfferAdapter = new OfferAdapter(getActivity(), mExtraOffers.formulas);
        mOfferList.setAdapter(mOfferAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current product and offers so that onCreateView reads them back on recreation.
        outState.putParcelable(EXTRA_PRODUCT, mExtraProduct);
        outState.putSerializable(EXTRA_OFFERS, mExtraOffers);
    }
}

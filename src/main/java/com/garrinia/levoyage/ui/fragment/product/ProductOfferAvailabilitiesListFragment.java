/*
 * Lists the availabilities of one departure city within an offer booking and reports a tapped,
 * enabled availability to the hosting activity through OfferAvailibilitiesContract. The booking
 * and departure index come from newInstance arguments, or from saved state, and are read in
 * onViewCreated. The adapter is built in onActivityCreated from the chosen city's availabilities,
 * after the click listener is already in place.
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

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.ui.adapter.AvailabilityAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;

public class ProductOfferAvailabilitiesListFragment extends BaseFragment {

    static final String TAG = ProductOfferAvailabilitiesListFragment.class.getSimpleName();
    private ListView mAvailibilitiesList;
    private AvailabilityAdapter mAvailibilityAdapter;
    private FormatedOffers.Booking mExtraOfferBooking;
    private OfferAvailibilitiesContract mContract;
    /**
     * Index into the booking's cities, choosing whose availabilities are listed.
     */
    private int mCurrentDeparture;
    public static final String EXTRA_OFFER_BOOKING = "EXTRA_OFFER_BOOKING";
    public static final String EXTRA_OFFER_BOOKING_DEAPRTURE = "EXTRA_OFFER_BOOKING_DEAPRTURE";

    /**
     * The booking travels as a Serializable, while the departure index travels as an int.
     */
    public static ProductOfferAvailabilitiesListFragment newInstance(FormatedOffers.Booking pExtraOfferBooking, int pCurrentDeparture) {
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_OFFER_BOOKING, pExtraOfferBooking);
        b.putInt(EXTRA_OFFER_BOOKING_DEAPRTURE, pCurrentDeparture);

        ProductOfferAvailabilitiesListFragment frag = new ProductOfferAvailabilitiesListFragment();
        frag.setArguments(b);

        return frag;
    }

    @Override
    public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_HOME_ID;
    }

    /**
     * Receives the list position of an enabled availability. No header is added to this list, so
     * the position is also the index into that city's availabilities.
     */
    public interface OfferAvailibilitiesContract {
        void onSelectAvailibility(int index);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OfferAvailibilitiesContract; any other activity
            // makes attach fail at once.
            mContract = (OfferAvailibilitiesContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ProductConfigureContract.");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_offers_availilabilities, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Saved state, when present, replaces the arguments; both carry the same two keys.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        }

        mExtraOfferBooking = (FormatedOffers.Booking) args.getSerializable(EXTRA_OFFER_BOOKING);
        mCurrentDeparture = args.getInt(EXTRA_OFFER_BOOKING_DEAPRTURE);

        mAvailibilitiesList = (ListView) view.findViewById(R.id.product_offer_availabilities_list);
        // Divider height is in pixels, so this is a one-pixel line at any density.
        mAvailibilitiesList.setDividerHeight(1);

        mAvailibilitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                FormatedOffers.Availability a = (FormatedOffers.Availability) adapter.getItem(position);
                // Null items and disabled availabilities are ignored, so they cannot be chosen.
                if (a != null && !a.disabled) {
                    mContract.onSelectAvailibility(position);
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a booking, no adapter is set and the list stays empty. With a booking,
        // mCurrentDeparture must be a valid index into cities.
        if (mExtraOfferBooking != null) {
            // Only the chosen departure city's availabilities are shown, with a text resource
            // fetched through getIceFoxText handed to the adapter.
            mAvailibilityAdapter = new AvailabilityAdapter(getActivity(), mExtraOfferBooking.cities.get(mCurrentDeparture).offerAvailabilities, getIceFoxText(R.string.mob_voyage_member_global_text_instead_of));
            mAvailibilitiesList.setAdapter(mAvailibilityAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onViewCreated reads back on recreation.
        outState.putSerializable(EXTRA_OFFER_BOOKING, mExtraOfferBooking);
        outState.putInt(EXTRA_OFFER_BOOKING_DEAPRTURE, mCurrentDeparture);
    }
}

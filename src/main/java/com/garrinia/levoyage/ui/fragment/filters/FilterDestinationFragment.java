/*
 * Lets the user pick destination filters from a list and apply them. Tapping a row toggles that
 * filter's pending flag, and the validate button's colour then follows whether FilterManager
 * reports a destination change. Validation saves the destinations, switches off the distance
 * filter when hasDestinationEnable reports true, and tells the host activity through
 * FilterDestinationContract.
 */
package com.garrinia.levoyage.ui.fragment.filters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.FilterManager;
import com.garrinia.levoyage.model.Filter;
import com.garrinia.levoyage.ui.adapter.FilterDestinationAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class FilterDestinationFragment extends BaseFragment {
    static final String TAG = FilterDestinationFragment.class.getSimpleName();
    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private FilterDestinationContract mContract;
    private FilterManager mFilterManager;
    private ListView mFilterList;
    private Button mFilterBtn;
    private FilterDestinationAdapter mFilterAdapter;

    public static FilterDestinationFragment newInstance() {
        return new FilterDestinationFragment();
    }


    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_filters_global_text_destinations_title, context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mContract = (FilterDestinationContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FilterDestinationContract.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_destination, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFilterList = (ListView) view.findViewById(R.id.filter_destination_list);
        mFilterBtn = (Button) view.findViewById(R.id.filter_destination_validate_btn);
        // validate uses mFilterManager, which is only set in onActivityCreated, so this listener
        // relies on that step having run before a click.
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFilterManager = FilterManager.getInstance();

        // The rows come from the list FilterManager returns for destinations.
        mFilterAdapter = new FilterDestinationAdapter(getActivity(), mFilterManager.getDestinationList());
        mFilterList.setAdapter(mFilterAdapter);
        mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Filter filter = mFilterAdapter.getItem(position);
                // Only the pending state changes here; nothing is saved until validate runs.
                filter.togglePending();
                mFilterAdapter.notifyDataSetChanged();
                // The button colour is recomputed after every toggle.
                manageValidateBtnState();
            }
        });

        XitiUtils.sendXitiPage(getRequestContext(), "Selection_destination", XitiUtils.XitiLevel.LV7);
    }

    private void manageValidateBtnState() {
        // Only the colour changes; the button stays clickable, so validate runs even when
        // hasDestinationChange is false.
        if (mFilterManager.hasDestinationChange()) {
            mFilterBtn.setBackgroundColor(getResources().getColor(R.color.validate_enable_filter_btn));
        } else {
            mFilterBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));
        }
    }

    private void validate() {
        // The selection is saved before it is checked; when any destination is enabled, distance
        // filtering is turned off before the host is told.
        mFilterManager.saveDestination();
        if (mFilterManager.hasDestinationEnable()) {
            mFilterManager.disableDistance();
        }
        mContract.onFilterDestinationChange();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once detached.
        mContract = null;
    }

    public interface FilterDestinationContract {
        public void onFilterDestinationChange();
    }
}

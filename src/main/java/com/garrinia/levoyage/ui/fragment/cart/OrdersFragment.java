/*
 * Shows the member's orders by pairing a local loader with a network refresh. onActivityCreated
 * starts an OrderLoader on stored orders, then asks MemberDataSource for fresh orders. Either
 * network callback updates the two sync flags and restarts the same loader so the list is reread.
 * onLoadFinished reads those flags to choose between the spinner, the empty layout, the error
 * label and the list.
 */
package com.garrinia.levoyage.ui.fragment.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.loader.OrderLoader;
import com.garrinia.levoyage.model.Order;
import com.garrinia.levoyage.network.callback.OrderServiceCallbacks;
import com.garrinia.levoyage.ui.adapter.OrdersAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.List;

public class OrdersFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Order>> {
    static final String TAG = OrdersFragment.class.getSimpleName();
    private AbsListView mOrdersList;
    private ProgressBar mProgress;
    private ViewGroup mEmptyLayout;
    private Button mEmptyBtn;
    private TextView mErrorLbl;
    private OrdersAdapter mOrdersAdapter;
    private OrdersContract mContract;
    /**
     * True from the moment the network request is sent until either callback runs; while true, an
     * empty local result keeps the spinner up.
     */
    private boolean syncWithExternal = false;
    /**
     * Set only by onRequestError and cleared on success, so an empty result after a failed refresh
     * shows the error label instead of the empty layout.
     */
    private boolean syncFailed = false;

    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }

    @Override
    public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_ORDERS_ID;
    }

    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_menu_orders_title_orders,context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OrdersContract, because the empty-state button calls it; any
        // other activity fails here at attach time with this message.
        try {
            mContract = (OrdersContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OrdersContract.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOrdersList = (AbsListView) view.findViewById(R.id.orders_list);
        mProgress = (ProgressBar) view.findViewById(R.id.orders_loading_progress);
        mEmptyLayout = (ViewGroup) view.findViewById(R.id.orders_empty_layout);
        mEmptyBtn = (Button) view.findViewById(R.id.orders_empty_btn);
        mErrorLbl = (TextView) view.findViewById(R.id.orders_error_lbl);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEmptyLayout.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);

        mEmptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContract.accessOperationScreen();
            }
        });

        mOrdersAdapter = new OrdersAdapter(getActivity(), null);
        mOrdersList.setAdapter(mOrdersAdapter);

        addRanorexOperationsCount();

        final LoaderManager loaderManager = getLM();
        // The fragment's hashCode is the loader id, and the callbacks reuse it, so each restart
        // replaces this loader rather than adding a second one.
        loaderManager.restartLoader(hashCode(), null, this);

        // Each outcome sets the flags before restarting the loader, so the next onLoadFinished
        // sees the finished state.
        OrderServiceCallbacks callback =  new OrderServiceCallbacks(getActivity()) {
            @Override
            protected void onOrderGrabbed() {
                syncWithExternal = false;
                syncFailed = false;
                // OrdersFragment.this is needed: a bare hashCode() here would be the callback
                // object's and give a different loader id.
                loaderManager.restartLoader(OrdersFragment.this.hashCode(), null, OrdersFragment.this);
            }

            @Override
            protected void onRequestError() {
                syncFailed = true;
                syncWithExternal = false;
                loaderManager.restartLoader(OrdersFragment.this.hashCode(), null, OrdersFragment.this);
            }
        };

        // Raised before the request so that empty results arriving while it is pending count as
        // still loading.
        syncWithExternal = true;
        MemberDataSource.getOrders(callback.getOnSuccess(), callback.getOnError(), this);
        XitiUtils.sendXitiPage(getRequestContext(), "Mes_commandes", XitiUtils.XitiLevel.LV7);
    }

    private void addRanorexOperationsCount() {
    }

    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        return new OrderLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Order>> loader, List<Order> data) {
        // Null counts as empty. Empty with sync pending shows the spinner; empty after success
        // shows the empty layout; empty after failure shows the error label; a non-empty list
        // hides all three.
        if (data == null || data.size() == 0) {
            if (!syncWithExternal) {
                mProgress.setVisibility(View.GONE);
                if (syncFailed) {
                    mEmptyLayout.setVisibility(View.GONE);
                    mErrorLbl.setVisibility(View.VISIBLE);
                }else{
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mErrorLbl.setVisibility(View.GONE);
                }

            } else {
                // The empty layout's visibility is not changed in this branch.
                mProgress.setVisibility(View.VISIBLE);
                mErrorLbl.setVisibility(View.GONE);
            }
        } else {
            mProgress.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mErrorLbl.setVisibility(View.GONE);
        }
        // The adapter is handed the result in every branch, including null or empty ones.
        mOrdersAdapter.swapList(data);
        addRanorexOperationsCount();
    }

    @Override
    public void onLoaderReset(Loader<List<Order>> loader) {
        mOrdersList.setAdapter(null);
    }


    @Override
    protected String getA4SView() {
        return "Page_Mes_commandes";
    }


    /**
     * The empty-state button calls accessOperationScreen on the host.
     */
    public interface OrdersContract {
        void accessOperationScreen();
    }
}

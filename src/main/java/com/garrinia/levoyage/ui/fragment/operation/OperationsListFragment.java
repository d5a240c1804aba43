/*
 * Shows the hosting activity's operations in an AbsListView backed by OperationsAdapter, filtered
 * by the operation type given in the arguments, and opens the catalog when a row is clicked. The
 * activity must implement OperationListContract: onAttach checks it, onCreate reads the arguments,
 * onCreateView finds the views, and onActivityCreated creates the adapter and fills it through
 * setListOperations. setListOperations needs both the views and the adapter to exist, so it can
 * only run after that sequence. A scroll listener reports to the activity whether the last visible
 * row is current and whether the user is scrolling down or up. Public helpers let the activity
 * inspect the first, last or last visible row and scroll to the first current or upcoming
 * operation.
 */
package com.garrinia.levoyage.ui.fragment.operation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.ui.adapter.OperationsAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which presents a list of operations, optionally filtered by operation type
 */
public class OperationsListFragment extends BaseFragment {


    /**
     * The list view's tag is built from this name plus the operation type, so a type 3 list is
     * tagged "OperationsListFragment3".
     */
    static final String TAG = OperationsListFragment.class.getSimpleName();

    /**
     * arguments keys
     */
    public static final String ARG_OPERATIONS = "ARG_OPERATIONS";
    public static final String ARG_CURRENTS = "ARG_CURRENTS";
    public static final String ARG_OPERATION_TYPE = "ARG_OPERATION_TYPE";

    /**
     * listView associated to this fragment
     */
    private AbsListView mOperationList;

    /**
     * textView displayed when there are no data (when operation list is empty)
     */
    private TextView mOperationEmpty;

    /**
     * adapter of the displayed operation list
     */
    private OperationsAdapter mOperationsAdapter;

    /**
     * Indicate if current operations are displayed
     */
    private boolean mDisplayCurrents;

    /**
     * A value of -1 keeps every operation, and any other value keeps only operations whose
     * operationType equals it.
     */
    private int mOperationType;

    /**
     * Contract callback associated to the activity of this fragment
     */
    private OperationListContract mCallback;

    /**
     * New instance of this fragment
     *
     * @param displayCurrents whether current operations are displayed
     * @param operationType   type of the displayed operations, -1 for all
     */
    public static OperationsListFragment newInstance(boolean displayCurrents, int operationType) {
        // Both values go into the arguments bundle so the framework can restore them when it
        // recreates the fragment; onCreate reads them back.
        OperationsListFragment fragment = new OperationsListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CURRENTS, displayCurrents);
        args.putInt(ARG_OPERATION_TYPE, operationType);
        fragment.setArguments(args);
        return fragment;
    }

    public int getmOperationType() {
        return mOperationType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A wrong activity type fails at attach time with an explicit message, rather than
            // later at the first callback.
            mCallback = (OperationListContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OperationListContract.");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDisplayCurrents = getArguments().getBoolean(ARG_CURRENTS, true);
            // getInt returns 0 when the key is absent, so an instance built without newInstance
            // filters on type 0 instead of showing everything.
            mOperationType = getArguments().getInt(ARG_OPERATION_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_operations_list, container, false);


        mOperationList = (AbsListView) view.findViewById(R.id.operation_list);
        mOperationList.setTag(TAG+mOperationType);
        mOperationEmpty = (TextView) view.findViewById(R.id.operation_empty_lbl);
        mOperationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is taken from the clicked parent, so the item comes from whatever
                // adapter is currently set on the list.
                OperationsAdapter adapter = (OperationsAdapter) parent.getAdapter();
                mCallback.startCatalogScreen(adapter.getItem(position));
            }

        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);
        // The adapter starts with no data; setListOperations supplies the list through swapList.
        mOperationsAdapter = new OperationsAdapter(getActivity(), null);
        // The views from onCreateView and the adapter just created both exist here, which
        // setListOperations requires.
        setListOperations(mCallback.getmAllOperations());
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding on to the detached activity.
        mCallback = null;
    }

    private void addRanorexOperationsCount() {
    }

    /**
     * add current operation to list, and update the list, as well as displayed text when that list is empty
     *
     * @param data an array list of operation
     */
    public void setListOperations(List<Operation> data) {
        // filtrer data for mOperationType

        ArrayList<Operation> res = new ArrayList<>();

        // Null data leaves res empty, so the code below never sees a null list.
        if (data != null) {
            if (mOperationType != -1) {
                for (Operation operation : data) {
                    if (operation.operationType == mOperationType) {
                        res.add(operation);
                    }
                }
            } else {
                res.addAll(data);
            }
        }

        // The empty label replaces the list only when the list is empty and a filter is enabled;
        // an empty list with no filter still goes through the adapter branch and shows an empty
        // list.
        if ((res == null || res.size() == 0) && FilterDataSource.hasFilterEnable()) {
            mOperationEmpty.setVisibility(View.VISIBLE);
            mOperationList.setVisibility(View.INVISIBLE);
        } else {
            mOperationEmpty.setVisibility(View.GONE);
            mOperationList.setVisibility(View.VISIBLE);
            // Each call swaps the data, reattaches the adapter and recomputes the indexes that
            // scrollToCurrent and scrollToUpcoming read, then installs a fresh scroll listener
            // whose tracking state starts over.
            mOperationsAdapter.swapList(res);
            mOperationList.setAdapter(mOperationsAdapter);
            mOperationsAdapter.computeIndexes();
            addRanorexOperationsCount();
            mOperationList.setOnScrollListener(new OperationStateScrollListener());
        }

    }

    /**
     * manage the display of toast when scroll on list
     */
    private class OperationStateScrollListener implements AbsListView.OnScrollListener {

        private static final int ON_STATE = 1;
        private static final int OFF_STATE = 2;
        /**
         * This holds the last value sent to showOperationStateToast, so the activity is only
         * called when the value changes.
         */
        public boolean controlsVisible = true;
        public int lastPosition = 0;
        public int lastState = ON_STATE;

        public OperationStateScrollListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // not in use
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // For example, with first row 4 and 6 visible rows, the last visible row is 9.
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

            // manage the various state of current operation or no (rise or cancel the state toast)
            if (firstVisibleItem > 0 && lastVisibleItem < totalItemCount && lastVisibleItem > 0) {
                if (mOperationsAdapter.getItem(lastVisibleItem).isCurrent) {

                    if (!controlsVisible) {
                        controlsVisible = true;
                        mCallback.showOperationStateToast(controlsVisible);
                    }
                } else

                {
                    if (controlsVisible) {
                        controlsVisible = false;
                        mCallback.showOperationStateToast(controlsVisible);
                    }
                }
            }

            // The direction comes from comparing with the previous first visible row. Moving from
            // 2 to 5 hides the UI once, moving from 5 to 3 shows it again, and an unchanged
            // position does nothing.
            if (lastPosition < firstVisibleItem) {
                if (lastState != OFF_STATE) {
                    lastState = OFF_STATE;
                    mCallback.onHideUi();
                }
            } else if (lastPosition > firstVisibleItem) {
                if (lastState != ON_STATE) {
                    lastState = ON_STATE;
                    mCallback.onShowUi();
                }
            }
            lastPosition = firstVisibleItem;
        }
    }

    /**
     * return the last visible operation in the list
     */
    public Operation getLastVisibleOperation() {
        Operation op = null;
        if (mOperationList != null) {
            // getLastVisiblePosition returns INVALID_POSITION while nothing is laid out, and in
            // that case the method returns null.
            int lastElem = mOperationList.getLastVisiblePosition();
            if (mOperationsAdapter != null && lastElem != AbsListView.INVALID_POSITION) {
                op = mOperationsAdapter.getItem(lastElem);
            }
        }
        return op;
    }

    /**
     * check if the list starts with a current operation
     */
    public boolean hasCurrentOperations() {
        boolean currentOp = false;
        if (mOperationsAdapter != null) {
            // Only the first row is examined, so the answer is true only when the list's first row
            // is a current operation.
            Operation op = mOperationsAdapter.getItem(0);
            if (op != null)
                currentOp = op.isCurrent;
        }
        return currentOp;
    }

    /**
     * Check if the list has upcoming operation
     * @return true if there is at least one
     */
    public boolean hasUpcomingOperations() {
        boolean has = false;
        if (mOperationsAdapter != null && !mOperationsAdapter.isEmpty()) {
            // Only the last row is examined: a last row that is not current counts as an upcoming
            // operation.
            int lastIndex = mOperationsAdapter.getCount() - 1;
            if (mOperationsAdapter.getItem(lastIndex) != null)
                has = !mOperationsAdapter.getItem(lastIndex).isCurrent;
        }
        return has;
    }

    /**
     * Scroll to the first upcoming operation
     */
    public void scrollToUpcoming() {
        if (mOperationsAdapter != null) {
            int indFistUpcoming = mOperationsAdapter.getmIdxFistUpcoming();
            if (indFistUpcoming != -1) {
                // The visible row span minus 2 serves as the scroll offset. For example, first
                // visible 10 and last visible 17 give 5, so first upcoming index 12 targets row
                // 17; if 17 is at least getCount(), the list scrolls to getCount() instead.
                int nbElementPerPage = mOperationList.getLastVisiblePosition() - mOperationList.getFirstVisiblePosition() - 2;
                if (indFistUpcoming + nbElementPerPage >= mOperationList.getCount()) {
                    mOperationList.smoothScrollToPosition(mOperationList.getCount());
                } else {
                    mOperationList.smoothScrollToPosition(indFistUpcoming + nbElementPerPage);
                }
            }
        }

    }



    /**
     * Scroll to the first current operation
     */
    public void scrollToCurrent() {
        if (mOperationsAdapter != null) {
            int indFirstCurrent = mOperationsAdapter.getmIdxFirstCurrent();
            // The adapter reports -1 when there is no current operation, and then the list is not
            // scrolled.
            if (indFirstCurrent != -1)
                mOperationList.smoothScrollToPosition(indFirstCurrent);
        }
    }

    /**
     * This fragment calls startCatalogScreen, getmAllOperations, showOperationStateToast, onHideUi
     * and onShowUi on the hosting activity.
     */
    public interface OperationListContract {
        void startCatalogScreen(Operation selectedOperation);

        List<Operation> getmAllOperations();

        void onNextlyOperation(boolean isNextly);

        void onCurrentOperation(boolean isCurrent);

        void showOperationStateToast(boolean show);

        public void onHideUi();

        public void onShowUi();
    }


}

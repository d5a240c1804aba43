/*
 * Shows one operation's universe tree as an ExpandableListView under a banner image, and forwards
 * the user's choices to the hosting activity through UniverseListContract. The operation and the
 * UniverseResult tree arrive in the arguments and are written back in onSaveInstanceState under
 * the same keys. onActivityCreated reads whichever bundle is available, may append an "all
 * products" entry, sends a page tag, builds mAdapter and loads the banner. The click and expand
 * listeners are registered in onViewCreated but use mAdapter and the fields that onActivityCreated
 * sets later. Group and child clicks send Xiti click tags, and only one group stays expanded at a
 * time.
 */
package com.garrinia.levoyage.ui.fragment.operation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.ui.adapter.UniverseAdapter;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;

/**
 * This Fragment is a list of Universe of an Operation
 */
public class UniverseListFragment extends OperationFragment {

    /**
     * The same keys serve for the arguments and the saved state, so onActivityCreated can read
     * either bundle in the same way.
     */
    private static final String EXTRA_UNIVERSE_LIST = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_UNIVERSE_LIST";
    private static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION";

    static final String TAG = UniverseListFragment.class.getSimpleName();

    /**
     * Contract callback associated to the activity of this fragment
     */
    private UniverseListContract mContract;

    /**
     * Operation to Universe
     */
    private Operation mExtraOperation;

    /**
     * List of Universe of an Operation
     */
    private UniverseResult mExtraUniverseList;

    private UniverseAdapter mAdapter;

    /**
     * The listView Universe
     */
    private ExpandableListView mUniverseList;

    /**
     * ImageView banner
     */
    private ImageView mUniverseImg;

    /**
     * New instance of this fragment
     */
    public static UniverseListFragment newInstance(Operation operation, UniverseResult universeList) {

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_UNIVERSE_LIST, universeList);
        args.putParcelable(EXTRA_OPERATION, operation);

        UniverseListFragment fragment = new UniverseListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_HOME_ID;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A wrong activity type fails at attach time with an explicit message.
            mContract = (UniverseListContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement CatalogUniverseContract.");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_universe_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUniverseImg = (ImageView) view.findViewById(R.id.universe_img);
        mUniverseList = (ExpandableListView) view.findViewById(R.id.universe_list);

        // On tablets the border view is shown and the list gets 10dp of padding on the left and
        // right, converted to pixels.
        if (DeviceUtils.isTablet(getActivity())) {
            view.findViewById(R.id.universe_border).setVisibility(View.VISIBLE);
            int leftPadding = (int) DeviceUtils.dipToPx(getActivity(), 10);
            mUniverseList.setPadding(leftPadding, 0, leftPadding, 0);
        }

        mUniverseList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // When the adapter returns no universe for the clicked position, the whole
                // operation's products are shown.
                UniverseResult universe = mAdapter.getGroup(groupPosition);
                if (universe == null) {
                    mContract.showAllProduct(mExtraOperation, mExtraUniverseList);
                    XitiUtils.sendXitiClic(getActivity(), "view_all::" + mExtraOperation.getOperationCode() + "::view_all_home", XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                } else if (universe.getChildrenCount() == 0) {
                    // A childless group counts as the last selection only when its id equals the
                    // id of the tree's last child. When onActivityCreated appended the "all
                    // products" entry, that entry is the last child and carries the root's id.
                    if (universe.id == mExtraUniverseList.children.get(mExtraUniverseList.getChildrenCount() - 1).id) {
                        mContract.enterUniverse(mExtraOperation, universe, true);
                        XitiUtils.sendXitiClic(getActivity(), "view_all::" + mExtraOperation.getOperationCode() + "::view_all_home", XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                    } else {
                        mContract.enterUniverse(mExtraOperation, universe, false);
                        XitiUtils.sendXitiClic(getActivity(), "univers::" + mExtraOperation.getOperationCode() + "::" + universe.label_fr, XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                    }
                }
                reinitList();
                // Returning false lets the ExpandableListView run its default expand and collapse,
                // which is what opens groups that have children.
                return false;
            }
        });

        mUniverseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Clearing every selection before marking this child leaves exactly one selected
                // child; notifyDataSetChanged then redraws the highlight.
                mExtraUniverseList.disableSelection();
                UniverseResult universe = mAdapter.getChild(groupPosition, childPosition);
                XitiUtils.sendXitiClic(getActivity(), "sous_univers::" + mExtraOperation.getOperationCode() + "::" + universe.label_fr, XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                reinitList();
                universe.selected = true;

                mAdapter.notifyDataSetChanged();

                // The parent group's id is recorded on the child before it is passed to
                // enterUniverse.
                universe.parentId = mAdapter.getGroup(groupPosition).id;
                mContract.enterUniverse(mExtraOperation, universe, false);
                return false;
            }
        });

        mUniverseList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other group keeps at most one group expanded.
                int len = mAdapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (i!= groupPosition) {
                        mUniverseList.collapseGroup(i);
                    }
                }
            }
        });

    }

    /**
     * Resets the selected flag on every second-level node; the root's children themselves and
     * deeper levels are not touched.
     */
    public void reinitList() {
        for(UniverseResult node: mExtraUniverseList.children) {
            if (node.hasChild()) {
                for(UniverseResult leafNode: node.children) {
                    leafNode.selected = false;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes priority over the arguments, so a restored fragment uses the tree as
        // it was saved, including any appended entry.
        Bundle state = savedInstanceState;
        if (savedInstanceState == null) {
            state = getArguments();
        }

        mExtraOperation = state.getParcelable(EXTRA_OPERATION);
        mExtraUniverseList = state.getParcelable(EXTRA_UNIVERSE_LIST);
        // With exactly one child, an "all products" entry is appended that copies the root's code
        // and id and is labelled from a string resource, giving two groups. The saved tree then
        // already has two children, so the entry is not added again on restore.
        if(mExtraUniverseList.children.size()==1){
            UniverseResult universeResult = new UniverseResult();
            universeResult.code=mExtraUniverseList.code;
            universeResult.id = mExtraUniverseList.id;
            universeResult.label_fr = IceFoxUtils.getString(R.string.mob_voyage_catalog_home_text_all_products,getActivity());
            universeResult.universeAllProduct = true;

            mExtraUniverseList.children.add(universeResult);
        }
        // The page tag has the form "<operation code>::Accueil_<fullName>".
        XitiUtils.sendXitiPage(getActivity(), mExtraOperation.getOperationCode() + "::Accueil_" + mExtraOperation.fullName, XitiUtils.XitiLevel.LV5);

        // The adapter receives the root's universeAllProduct flag together with the whole tree,
        // including any appended entry.
        mAdapter = new UniverseAdapter(getRequestContext(), mExtraUniverseList.universeAllProduct, mExtraUniverseList);
        mUniverseList.setAdapter(mAdapter);

        ImageLoaderUtils.loadMediaBitmap(mExtraUniverseList.background, mUniverseImg);
    }

    @Override
    protected Operation getCurrentOperation() {
        return mExtraOperation;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tree is saved after any modification, so the appended entry and the current
        // selections survive recreation.
        outState.putParcelable(EXTRA_UNIVERSE_LIST, mExtraUniverseList);
        outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
    }

    @Override
    protected String getA4SView() {
        // The name matches the suffix of the page tag sent in onActivityCreated.
        return "Accueil_" + mExtraOperation.fullName;
    }

    /**
     * Callback of Fragment
     */
    public interface UniverseListContract {
        /**
         * Show all products of the operation
         *
         * @param operation the Operation associated to the Universe
         * @param universe  the List of Universe
         */
        void showAllProduct(Operation operation, UniverseResult universe);

        /**
         * Show the products of a universe
         * @param operation associated to the Universe
         * @param universe the selected Universe
         * @param lastSelection true if the last universe of the list (*all products*) was selected
         */
        void enterUniverse(Operation operation, UniverseResult universe, boolean lastSelection);
    }
}

/*
 * Shows the products of one universe within an operation as a list, sends page and click tags
 * through XitiUtils, and hands product selection, return to home and the all-products request to
 * the hosting activity through ProductListContract. Its state comes from the arguments built by
 * newInstance, or from the saved state written by onSaveInstanceState. That state is read in
 * onViewCreated before the list's header and, on phones, footer are added. The adapter is attached
 * afterwards, in onActivityCreated, and is rebuilt whenever setmExtraProducts supplies a new
 * product set. The isAllProducts flag decides whether the phone footer's all-products button stays
 * visible.
 */
package com.garrinia.levoyage.ui.fragment.product;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.network.result.ProductResult;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.ui.adapter.ProductAdapter;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationFragment;
import com.garrinia.levoyage.ui.widget.FormattedTextView;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class ProductListFragment extends OperationFragment {

    static final String TAG = ProductListFragment.class.getSimpleName();
    static final String EXTRA_PRODUCTS = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_PRODUCTS";
    static final String EXTRA_UNIVERSE = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_UNIVERSE";
    static final String EXTRA_UNIVERSELIST = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_UNIVERSELIST";
    public static final String EXTRA_IS_ALL_PRODUCTS = "EXTRA_IS_ALL_PRODUCTS";
    protected ListView mProductList;
    protected ProductAdapter mProductAdapter;
    protected ProductListContract mContract;
    private ProductResult mExtraProducts;
    private Operation mExtraOperation;
    private UniverseResult mExtraUniverseList;
    private UniverseResult mExtraUniverse;
    /**
     * Once true it stays true for the fragment's life, because setmExtraProducts only ORs new
     * values into it, and it is saved with the instance state.
     */
    private boolean isAllProducts;
    /**
     * The phone footer's all-products button; it stays null on tablets and when no universe was
     * given.
     */
    private View mFooterAllProducts;

    /**
     * Packs every input into the arguments bundle so the system can rebuild the fragment. The
     * operation uses a literal key that extractArguments and onSaveInstanceState repeat, so all
     * three must change together.
     */
    public static ProductListFragment newInstance(Operation pOperation, UniverseResult pUniverseResult,
                                                  ProductResult pProducts, UniverseResult pUniverseList, boolean isAll) {
        Bundle b = new Bundle();
        b.putParcelable("com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION", pOperation);
        b.putParcelable(EXTRA_UNIVERSE, pUniverseResult);
        b.putParcelable(EXTRA_PRODUCTS, pProducts);
        b.putParcelable(EXTRA_UNIVERSELIST, pUniverseList);
        b.putBoolean(EXTRA_IS_ALL_PRODUCTS, isAll);

        ProductListFragment frag = new ProductListFragment();
        frag.setArguments(b);

        return frag;
    }

    @Override
    protected Operation getCurrentOperation() {
        return mExtraOperation;
    }

    @Override
    public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_HOME_ID;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement ProductListContract; a failed cast is rethrown
            // with a clearer message, so attaching to any other activity fails at once.
            mContract = (ProductListContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ProductListContract.");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Saved state, when present, replaces the arguments, so products set later through
        // setmExtraProducts survive recreation.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        }
        extractArguments(args);

        // Picks the page suffix. With a universe list of id 10 and children 11, 12 and 99:
        // universe 99, the last child, gives ::View_all; universe 20 with parent 11 gives
        // ::Sous_univers_ plus its label; universe 12 with parent 10 keeps ::Univers_ plus its
        // label. The list must have at least one child.
        String pageSuffix = "::Univers_" + mExtraUniverse.label_fr;
        if (mExtraUniverseList.children.get(mExtraUniverseList.children.size() - 1).id == mExtraUniverse.id) {
            pageSuffix = "::View_all";
        } else if (mExtraUniverse.parentId != 0 && mExtraUniverseList.id != mExtraUniverse.parentId) {
            pageSuffix = "::Sous_univers_" + mExtraUniverse.label_fr;
        }
        // The tagged page name is the operation code followed by the suffix, so operation code OP1
        // gives OP1::View_all.
        XitiUtils.sendXitiPage(getActivity(), mExtraOperation.getOperationCode() + pageSuffix, XitiUtils.XitiLevel.LV5);

        mProductList = (ListView) view.findViewById(R.id.product_list);

        // Both branches add a header, and the phone branch also adds a footer, before any adapter
        // is set in onActivityCreated; on older Android versions ListView accepts headers and
        // footers only before setAdapter.
        if (DeviceUtils.isTablet(getActivity())) {
            initTabletView();
        } else {
            initPhoneView();
        }

        mProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent's adapter wraps the header and footer rows, so getItem maps the raw
                // position. Header and footer rows return the null data they were added with, and
                // the null check skips them.
                Adapter adapter = parent.getAdapter();
                Product p = (Product) adapter.getItem(position);
                if (p != null) {
                    // For operation code OP1 and a product titled Rome, the click label is
                    // encart_catalogue::OP1::Produit_Rome.
                    XitiUtils.sendXitiClic(getActivity(), "encart_catalogue::" + mExtraOperation.getOperationCode() + ("::Produit_" + p.title), XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                    // The third argument is the universe path from getUniverseLabel.
                    mContract.enterProduct(mExtraOperation, p, getUniverseLabel());
                }
            }
        });
    }

    /**
     * Replaces the product set. The adapter is rebuilt only if onActivityCreated already made one;
     * before that point, onActivityCreated picks up the new products itself.
     */
    public void setmExtraProducts(ProductResult mExtraProducts, boolean isAll) {
        this.mExtraProducts = mExtraProducts;
        isAllProducts |= isAll;
        if (mProductAdapter != null) {
            manageDataList();
        }

        // The footer is hidden only when this call marks the set as all products; a false flag
        // never shows it again.
        if (isAll && mFooterAllProducts != null) {
            mFooterAllProducts.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the universe path passed when entering a product. With a universe list of id 10, a
     * child 11 labelled Europe and a current universe Plage whose parent is 11, the result is
     * ::Europe::Plage. When the parent is the list itself or no child matches, the result is just
     * ::Plage.
     */
    public String getUniverseLabel() {
        String title = mExtraUniverse.label_fr;
        if (mExtraUniverseList.id != mExtraUniverse.parentId) {
            for (UniverseResult universe : mExtraUniverseList.children) {
                if (universe.id == mExtraUniverse.parentId) {
                    return "::" + universe.label_fr + "::" + title;
                }
            }
        }
        return "::" + title;
    }

    /**
     * Reads the same keys that newInstance and onSaveInstanceState write. The operation, products
     * and universe list are later used without null checks, so callers must supply them.
     */
    protected void extractArguments(Bundle args) {
        mExtraOperation = args.getParcelable("com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION");
        mExtraProducts = args.getParcelable(EXTRA_PRODUCTS);
        mExtraUniverseList = args.getParcelable(EXTRA_UNIVERSELIST);
        mExtraUniverse = args.getParcelable(EXTRA_UNIVERSE);
        isAllProducts = args.getBoolean(EXTRA_IS_ALL_PRODUCTS);
    }

    /**
     * The header is added with null data and a false flag, which make it unselectable.
     */
    protected void initTabletView() {

        // Header padding is 20 dp converted to pixels for the current screen density.
        int padding = (int) DeviceUtils.dipToPx(getActivity(), 20);

        FormattedTextView headerTv = new FormattedTextView(getActivity());
        headerTv.setText(IceFoxUtils.getString(R.string.mob_voyage_catalog_home_button_offers, getActivity()));
        headerTv.setTextColor(getResources().getColor(R.color.pink));
        headerTv.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTv.setPadding(0, padding, 0, padding);
        headerTv.setTextSize(20);
        mProductList.addHeaderView(headerTv, null, false);

        // Clearing both the divider height and the divider drawable leaves the rows touching, with
        // no line under the header.
        mProductList.setHeaderDividersEnabled(false);
        mProductList.setDividerHeight(0);
        mProductList.setDivider(null);
    }

    /**
     * Phone layout: a footer with back and all-products buttons, plus the same header as on
     * tablets.
     */
    protected void initPhoneView() {
        // Adding footer with back btn
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_product_action, null);
        View backView = footerView.findViewById(R.id.product_back_btn);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For operation code OP1 the label is OP1::catalogue_retour_accueil.
                XitiUtils.sendXitiClic(getActivity(), mExtraOperation.getOperationCode() + "::catalogue_retour_accueil", XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                mContract.returnToHomeScreen();
            }
        });

        // Adding see all products button
        if (mExtraUniverse != null) {
            // The all-products button is wired only when a universe was given; otherwise it is
            // hidden and mFooterAllProducts stays null.
            mFooterAllProducts = footerView.findViewById(R.id.product_all_btn);
            mFooterAllProducts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    XitiUtils.sendXitiClic(getActivity(), "view_all::" + mExtraOperation.getOperationCode() + "::view_all_catalogue", XitiUtils.XitiLevel.LV5, ATParams.clicType.navigation);
                    mContract.startAllProductScreen();
                }
            });
        }  else {
            footerView.findViewById(R.id.product_all_btn).setVisibility(View.GONE);
        }
        // Null data and a false flag make the footer unselectable, as with the header.
        mProductList.addFooterView(footerView, null, false);
        mProductList.setFooterDividersEnabled(false);

        // Adding header view
        int padding = (int) DeviceUtils.dipToPx(getActivity(), 20);

        FormattedTextView headerTv = new FormattedTextView(getActivity());
        headerTv.setText(IceFoxUtils.getString(R.string.mob_voyage_catalog_home_button_offers, getActivity()));
        headerTv.setTextColor(getResources().getColor(R.color.pink));
        headerTv.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTv.setPadding(0, padding, 0, padding);
        headerTv.setTextSize(20);
        mProductList.addHeaderView(headerTv, null, false);

        mProductList.setHeaderDividersEnabled(false);
        mProductList.setDividerHeight(0);
        mProductList.setDivider(null);

        // Hides the button at creation when the fragment already shows all products.
        if (isAllProducts) {
            mFooterAllProducts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the header and footer are already in place and the
        // arguments are already extracted.
        manageDataList();
    }

    protected void manageDataList() {
        // Each call creates a fresh adapter from the current products and replaces the previous
        // one; mExtraProducts must be non-null here.
        mProductAdapter = new ProductAdapter(getRequestContext(), mExtraProducts.products);
        mProductList.setAdapter(mProductAdapter);
    }

    @Override
    protected String getA4SView() {
        // Only the view-all universe, the last child of the list, gets a named view; every other
        // universe returns null.
        return mExtraUniverseList.children.get(mExtraUniverseList.children.size() - 1).id == mExtraUniverse.id ? "Voir_tous_les_produits_disponibles_vente" : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current field values rather than the original arguments, so products set later
        // and the accumulated all-products flag are restored.
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_UNIVERSE, mExtraUniverse);
        outState.putParcelable("com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION", mExtraOperation);
        outState.putParcelable(EXTRA_PRODUCTS, mExtraProducts);
        outState.putParcelable(EXTRA_UNIVERSELIST, mExtraUniverseList);
        outState.putBoolean(EXTRA_IS_ALL_PRODUCTS, isAllProducts);
    }

    /**
     * Callbacks the host activity provides; onAttach enforces the cast.
     */
    public interface ProductListContract {
        void enterProduct(Operation pOperation, Product pProduct, String pProductName);

        void returnToHomeScreen();

        void startAllProductScreen();
    }
}

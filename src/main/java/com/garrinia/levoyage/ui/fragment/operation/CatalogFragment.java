/*
 * Hosts a horizontal pager of catalog panes for one operation and lets the host activity close it.
 * On first creation the adapter starts with a universe-list pane built from the arguments; on
 * recreation it is rebuilt from child fragments stored in the saved state under the keys "0", "1"
 * and so on. The host must implement both CatalogContract and UniverseListContract. The catalog is
 * closed when page 0 is nearly fully shown, or when back is pressed on page 1 or lower.
 * enterUniverse and removeProductListPane add and drop product-list panes.
 */
package com.garrinia.levoyage.ui.fragment.operation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.handler.ActivityStateHandler;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.result.ProductResult;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.ui.adapter.CatalogPaneAdapter;
import com.garrinia.levoyage.ui.fragment.product.ProductListFragment;
import com.garrinia.levoyage.ui.widget.VelocityViewPager;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends OperationFragment {
	static final String TAG = CatalogFragment.class.getSimpleName();

	/**
	 * Read in onActivityCreated; when true on first creation, the last child universe is opened
	 * automatically.
	 */
	public static final String EXTRA_ALL_PRODUCTS_REDIRECT = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_ALL_PRODUCTS_REDIRECT";
	/**
	 * Saved-state keys for the current page index and for the number of pane fragments stored
	 * under index keys.
	 */
	static final String EXTRA_RETAINED_CURRENT = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_RETAINED_CURRENT";
	static final String EXTRA_RETAINED_PAGES = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_RETAINED_PAGES";

	/**
	 * Cast from the activity in onAttach and cleared in onDetach; startExitAnimation fetches it
	 * again if it is null.
	 */
	private CatalogContract mCatalogContract;
	private UniverseListFragment.UniverseListContract mUniverseListContract;

	private Operation mExtraOperation;
	private UniverseResult mExtraUniverseList;

	private ViewGroup mContainer;
	private VelocityViewPager mPanePager;
	private CatalogPaneAdapter mPaneAdapter;

	public CatalogFragment() {
	}

	/**
	 * The operation and universe list packed here are read back in onActivityCreated; the redirect
	 * flag is only honoured on first creation.
	 */
	public static CatalogFragment newInstance(Operation operation, UniverseResult universeList, boolean isAllProductsRedirect) {
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_UNIVERSE_LIST, universeList);
		args.putParcelable(EXTRA_OPERATION, operation);
		args.putBoolean(EXTRA_ALL_PRODUCTS_REDIRECT, isAllProductsRedirect);

		CatalogFragment fragment = new CatalogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Page 1 is the resting page used by onActivityCreated and onBackPressed; this needs
	 * onViewCreated to have set mPanePager.
	 */
	public void hideCatalog() {
		mPanePager.setCurrentItem(1);
	}

//  Fragment Lifecycle --------------------------------------------------------------------------------------------------

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both casts share one try, so an activity missing either interface fails on attach with
		// one combined message.
		try {
			mCatalogContract = (CatalogContract) activity;
			mUniverseListContract = (UniverseListFragment.UniverseListContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement CatalogContract and UniverseListContract.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_catalog, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPanePager = (VelocityViewPager) view.findViewById(R.id.catalog_panes);
		mContainer = (ViewGroup) view.findViewById(R.id.catalog_layout);

		// align screen borders
		int pageMargin = (int) -DeviceUtils.dipToPx(getActivity(), 1);
		// The margin is minus one dip, so neighbouring panes overlap slightly instead of leaving a
		// gap; the int cast truncates, so -1.5 px becomes -1.
		mPanePager.setPageMargin(pageMargin);

		// detect when the first panel is hided, and close the fragment in order to jump over this pane when back is pressed
		mPanePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Fires on any scroll frame where page 0 is on the left and at most 10% of the way
				// toward page 1, so closeCatalog can be called on several frames of one drag.
				if (position == 0 && positionOffset <= 0.1f) {
					mCatalogContract.closeCatalog();
				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state wins over arguments; onSaveInstanceState writes both parcelables under the
		// same keys, so either source reads alike.
		Bundle retainedState = (savedInstanceState == null ? getArguments() : savedInstanceState);

		mExtraUniverseList = retainedState.getParcelable(EXTRA_UNIVERSE_LIST);
		mExtraOperation = retainedState.getParcelable(EXTRA_OPERATION);
		// Landing page on first creation; page 0 is the one whose reveal closes the catalog.
		int initialPageNumber = 1;

		if (savedInstanceState == null) {
			mPaneAdapter = new CatalogPaneAdapter(getChildFragmentManager());
			mPaneAdapter.addUniverseListFragment(UniverseListFragment.newInstance(mExtraOperation, mExtraUniverseList));
		} else {
			// A missing count reads as 0 and gives an adapter with no panes; each fragment is
			// fetched by its index string, matching the keys written by onSaveInstanceState.
			int retainedPageNumber = retainedState.getInt(EXTRA_RETAINED_PAGES, 0);
			List<Fragment> list = new ArrayList<>();
			FragmentManager manager = getChildFragmentManager();
			for (int i = 0; i < retainedPageNumber; i++) {
				list.add(manager.getFragment(retainedState, String.valueOf(i)));
			}
			// The restored page is applied below, then replaced by page 1 in the recreation
			// branch.
			initialPageNumber = retainedState.getInt(EXTRA_RETAINED_CURRENT);
			mPaneAdapter = new CatalogPaneAdapter(getChildFragmentManager(), list);
		}

		mPanePager.setAdapter(mPaneAdapter);
		mPanePager.setCurrentItem(initialPageNumber);
		mPanePager.setScrollDurationFactor(4);

		// prevent double animation when rotate devices
		if (savedInstanceState == null) {
			startEnterAnimation();
		} else {
			// On recreation the pager is moved to page 1 without running the enter animation.
			mPanePager.setCurrentItem(1);
		}

		// open the last universe through the state handler, on first creation only: a recreated
		// pager restores its panes
		boolean isAllProducts = savedInstanceState == null && getArguments().getBoolean(EXTRA_ALL_PRODUCTS_REDIRECT, false);
		if (isAllProducts) {
			// The Runnable goes to ActivityStateHandler as the message object instead of being run
			// inline, so anything it triggers happens after this method returns.
			ActivityStateHandler stateHandler = new ActivityStateHandler();
			Message msg = stateHandler.obtainMessage();
			msg.obj = new Runnable() {
				@Override
				public void run() {
					// Opens the last child universe: with 5 children, index 4 is used.
					mUniverseListContract.enterUniverse(mExtraOperation, mExtraUniverseList.children.get(mExtraUniverseList.getChildrenCount() - 1), true);
				}
			};

			stateHandler.sendMessage(msg);
		}
	}

	@Override
	protected Operation getCurrentOperation() {
		// Null until onActivityCreated has run, so the base class skips its favorite menu logic
		// before then.
		return mExtraOperation;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_UNIVERSE_LIST, mExtraUniverseList);
		outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
		// The page index is saved first, then the pane count and each pane under its index string;
		// putFragment lets the child manager hand back the same fragments on restore.
		outState.putInt(EXTRA_RETAINED_CURRENT, mPanePager.getCurrentItem());

		List<Fragment> fragmentList = mPaneAdapter.getFragmentList();
		FragmentManager manager = getChildFragmentManager();
		outState.putInt(EXTRA_RETAINED_PAGES, fragmentList.size());
		for (int i = 0; i < fragmentList.size(); i++) {
			manager.putFragment(outState, String.valueOf(i), fragmentList.get(i));
		}
	}

	@Override
	public boolean onBackPressed() {
		int currentItemPosition;

		currentItemPosition = mPanePager.getCurrentItem();

		// On pages 0 and 1 the catalog animates out and closes; on deeper pages the pager scrolls
		// back to page 1 instead. Back is consumed in every case.
		if (currentItemPosition <= 1) {
			startExitAnimation();
		} else {
			mPanePager.setCurrentItem(1, true);
		}
		return true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only this contract is cleared; startExitAnimation can fetch it again while the fragment
		// is still added.
		mCatalogContract = null;
	}

//  Appearance ----------------------------------------------------------------------------------------------------------

	private void startEnterAnimation() {
		// fading in
		AlphaAnimation animationFade = new AlphaAnimation(0.f, 0.26f);
		// The container fades from 0 to 0.26 alpha over 400 ms while the pager slides in over 600
		// ms.
		animationFade.setDuration(400);
		mContainer.startAnimation(animationFade);

		// RELATIVE_TO_SELF 1.0 to 0.0 starts the pager one full pager width to the right and moves
		// it into place horizontally only.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		translateAnimation.setDuration(600);
		mPanePager.startAnimation(translateAnimation);
	}

	public void startExitAnimation() {
		// Fetches the contract again after onDetach has cleared it, but only while the fragment is
		// still added to an activity.
		if (mCatalogContract == null && getActivity() != null && isAdded()) {
			mCatalogContract = ((CatalogContract) getActivity());
		}
		if (mCatalogContract != null) {
			mCatalogContract.showBackActionItem(false);
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.26f, 0.0f);
		alphaAnimation.setDuration(400);
		mContainer.startAnimation(alphaAnimation);

		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		translateAnimation.setDuration(600);
		mPanePager.startAnimation(translateAnimation);

		// closeCatalog is posted 400 ms later, matching the fade, so the 600 ms slide is still
		// running when close is requested. The null check covers onDetach clearing the contract
		// during the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mCatalogContract != null) {
					mCatalogContract.closeCatalog();
				}
			}
		}, 400);
	}

//  Interaction ---------------------------------------------------------------------------------------------------------

	public void enterUniverse(Operation extraOperation, UniverseResult universe, ProductResult productResults) {

		if (universe != null) {
			LogUtils.logDebug(TAG, "enterUniverse");

			// A null universe is ignored. Otherwise a product-list pane is added and the pager
			// scrolls with animation to page 3.
			mPaneAdapter.addProductListFragment(ProductListFragment.newInstance(extraOperation, universe, productResults, mExtraUniverseList, false));
			mPanePager.setCurrentItem(3, true);
		}
	}

	/**
	 * Only writes a debug log line.
	 */
	public void showAllProduct(Operation operation, UniverseResult universeList) {
		LogUtils.logDebug(TAG, "showAllProduct");
	}

	/**
	 * The adapter chooses which product-list pane to remove.
	 */
	public void removeProductListPane() {
		mPaneAdapter.removeProductListFragment();
	}

//  Listeners -----------------------------------------------------------------------------------------------------------

	// Catalog Contract -----------------------------------------------------------------------------------------------
	public interface CatalogContract {
		/**
		 * Called here from the page-scroll listener and from the delayed task in
		 * startExitAnimation.
		 */
		void closeCatalog();

		void notifyCloseCatalog();

		/**
		 * Called with false when the exit animation starts.
		 */
		void showBackActionItem(boolean show);
	}
}

/*
 * Hosts the home screen: a tabbed ViewPager of operation list pages, a pull-to-refresh layout,
 * filter menu items and two floating shortcut buttons that jump to current or upcoming operations.
 * onActivityCreated builds the page adapter, binds the tabs and starts a loader keyed by this
 * fragment's hash code; onLoadFinished pushes the loaded list into every attached page and then
 * syncs the menu, refresh target and shortcut buttons. A pull to refresh fetches operations from
 * the network and, on success, restarts that same loader. The selected page index is stored on
 * each page change and reapplied in onResume, because onSaveInstanceState detaches the adapter.
 * The host activity must implement OperationsHomeContract, or onAttach throws.
 */
package com.garrinia.levoyage.ui.fragment.operation;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.anim.OperationsPagerPageTransformer;
import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.loader.OperationsLoader;
import com.garrinia.levoyage.manager.ToastManager;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.callback.OperationListCallbacks;
import com.garrinia.levoyage.ui.adapter.HomeOperationsAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.ui.widget.PagerSwipeRefreshLayout;
import com.garrinia.levoyage.util.CompatibilityUtils;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.List;

/**
 * OperationsHome fragment.
 * Handles displaying the operations pages.
 * Handle the shortcuts layout.
 * Set the current/future buttons
 */
public class OperationsHomeFragment extends BaseFragment {

	/**
	 * Host activity cast in onAttach and cleared in onDetach; the options menu uses it to open the
	 * filter screen.
	 */
	private OperationsHomeContract mContract;
	private ViewPager mViewPager;
	private HomeOperationsAdapter mHomeOperationsAdapter;
	private ImageView mCurrentBtn;
	private ImageView mUpcomingBtn;
	private View mShortcutsLayout;
	/**
	 * Last selected page, written in onPageSelected and reapplied in onResume after the adapter is
	 * reattached.
	 */
	private int mViewPagerCurrentItem = 0;
	/**
	 * Pull-to-refresh container around the pager; it is enabled only while the pager is idle.
	 */
	private PagerSwipeRefreshLayout mRefresh;
    /**
     * Filter and modify menu items; they are null outside the options menu's lifetime, which
     * manageButtonMenuVisibility checks before touching them.
     */
    private MenuItem mFilterMenu;
    private MenuItem mUpdateMenu;
	private TabLayout mTabLayout;
    /**
     * Last loader result that was accepted; an empty result rejected while a filter is enabled
     * leaves the previous list here.
     */
    private List<Operation> mAllOperations;

	// ------------------------------------------//
	// ------------[ NEW INSTANCE ]--------------//
	// ------------------------------------------//

	public static OperationsHomeFragment newInstance() {
		return new OperationsHomeFragment();
	}

	public void hideCatalog() {
	}

	// ------------------------------------------//
	// ---------[ LIFE CYCLE METHODS ]-----------//
	// ------------------------------------------//

	@Override
	public int getSelectedMenuItemId() {
		return MenuFragment.MENU_ITEM_HOME_ID;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Display the saved position
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reattaching is needed because onSaveInstanceState sets the pager adapter to null; for
		// example, a user on page 2 gets page 2 back from mViewPagerCurrentItem when the fragment
		// resumes.
		if (mHomeOperationsAdapter != null) {
			mViewPager.setAdapter(mHomeOperationsAdapter);
			mViewPager.setCurrentItem(mViewPagerCurrentItem);
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails with ClassCastException when the activity does not implement the contract,
			// rethrown with the same message.
			mContract = (OperationsHomeContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(e.getMessage());
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_home_operations, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.home_operations_pager);
        mRefresh = (PagerSwipeRefreshLayout) view.findViewById(R.id.operationshome_operations_refresh);

        // Set the background once the layout has been measured, so its size is known.
        mRefresh.post(new Runnable() {
            @Override
            public void run() {
                // The width and height read here are the measured size, which is why this runs in
                // a posted Runnable rather than directly.
                ImageLoaderUtils.loadDrawble(view.getContext(), new Point(mRefresh.getWidth(), mRefresh.getHeight()), mRefresh, R.drawable.main_bkg);
            }
        });
        mRefresh.setVisibility(View.VISIBLE);
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Callbacks for a manual refresh: the spinner is stopped on both the success and
				// the error path, and only success reloads the local data.
				OperationListCallbacks operationListCallbacks = new OperationListCallbacks(getActivity()) {
					@Override
					public boolean showWaitDialog() {
						return false;
					}

					@Override
					protected void onOperationsGrabbed() {
						mRefresh.setRefreshing(false);
						LoaderManager loaderManager = getLM();
						// Uses the same loader id as onActivityCreated, so the running loader is
						// replaced and its result again reaches mOperationLoader.onLoadFinished.
						loaderManager.restartLoader(OperationsHomeFragment.this.hashCode(), null, mOperationLoader);
					}

					@Override
					protected void onRequestError() {
						mRefresh.setRefreshing(false);
					}
				};
				// The fragment is passed along with the success and error listeners from the
				// callbacks object.
				OperationDataSource.getOperations(operationListCallbacks.getOnSuccess(), operationListCallbacks.getOnError(), OperationsHomeFragment.this);
			}
		});
		mRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tabs and shortcut views are looked up in the activity's layout, not the fragment's view,
		// so they must exist there once the activity is created.
		mTabLayout = (TabLayout) getActivity().findViewById(R.id.operationshome_categories_tabs);
		mTabLayout.setBackgroundColor(getResources().getColor(R.color.white));

		mHomeOperationsAdapter = new HomeOperationsAdapter(getChildFragmentManager(), getActivity());
		mViewPager.setAdapter(mHomeOperationsAdapter);
		// Called after setAdapter so the tabs are built from the adapter's pages.
		mTabLayout.setupWithViewPager(mViewPager);

		mShortcutsLayout = getActivity().findViewById(R.id.operationshome_shortcuts_layout);
		mCurrentBtn = (ImageView) getActivity().findViewById(R.id.operationshome_current_btn);
		mUpcomingBtn = (ImageView) getActivity().findViewById(R.id.operationshome_upcoming_btn);

		// Set listeners
		mViewPager.addOnPageChangeListener(new OnOperationsPageChangeListener());
		// The custom page transformer is applied only on tablets.
		if (DeviceUtils.isTablet(getActivity())) {
			mViewPager.setPageTransformer(false, new OperationsPagerPageTransformer());
		}
		mUpcomingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeOperationsAdapter != null) {
                    // Resolves the page fragment at the current pager index; a null page makes the
                    // click do nothing.
                    OperationsListFragment f = mHomeOperationsAdapter.getItem(mViewPager.getCurrentItem());
                    if (f != null) {
                        f.scrollToUpcoming();
                    }
                }
            }
        });
		mCurrentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeOperationsAdapter != null) {
                    OperationsListFragment f = mHomeOperationsAdapter.getItem(mViewPager.getCurrentItem());
                    if (f != null) {
                        f.scrollToCurrent();
                    }
                }
            }
        });

		// Initialize the operations loader
		LoaderManager loaderManager = getLM();
		// The loader id is this fragment's hashCode, shared by every restartLoader call here, so
		// each call replaces the previous load.
		loaderManager.restartLoader(hashCode(), null, mOperationLoader);
	}


	/**
	 * Force the loader to refresh
	 */
	public void refreshFilter(){
		// Simply restarts the operations loader so the pages are rebuilt with the current filter
		// state.
		restartLoader();
	}

	/**
	 * Actually restart the loader
	 */
	public void restartLoader() {
		LoaderManager loaderManager = getLM();
		loaderManager.restartLoader(hashCode(), null, mOperationLoader);
	}

    public List<Operation> getmAllOperations() {
        return mAllOperations;
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.operation_home, menu);
        mFilterMenu = menu.findItem(R.id.actionbar_filter);
        mUpdateMenu = menu.findItem(R.id.actionbar_update);

        // Titles come from getIceFoxText rather than directly from the string resources.
        mFilterMenu.setTitle(getIceFoxText(R.string.mob_voyage_home_global_button_filter));
        mUpdateMenu.setTitle(getIceFoxText(R.string.mob_voyage_global_controls_button_modify));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
        // Visibility is recomputed on every prepare, so filter changes show up the next time the
        // menu is invalidated.
        manageButtonMenuVisibility();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			/**
			 * Ui indicator for filter
			 */
			case R.id.actionbar_filter:
			// Both the filter and the modify items fall into this branch: send a click tracking
			// event, then ask the host to open the filter screen.
			case R.id.actionbar_update:
				XitiUtils.sendXitiClic(getRequestContext(), "Bouton_filtrer", XitiUtils.XitiLevel.LV7, ATParams.clicType.navigation);
				mContract.startOperationFilterScreen();
				break;

			// Unknown items return false so that other handlers can process them.
			default:
				handled = false;
				break;
		}
		return handled;
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		// Clearing the items keeps manageButtonMenuVisibility from touching items of a destroyed
		// menu.
		mFilterMenu = null;
        mUpdateMenu = null;
	}

    private void manageButtonMenuVisibility() {
        if (mFilterMenu != null && mUpdateMenu != null) {
            // Three states: no filter hides both items, an enabled filter shows only modify, and a
            // filter that exists but is disabled shows only filter.
            if (!FilterDataSource.hasFilter()) {
                // No filter, hide both
                mFilterMenu.setVisible(false);
                mUpdateMenu.setVisible(false);
            } else if (FilterDataSource.hasFilterEnable()) {
                // Filter enabled, show only modify
                mFilterMenu.setVisible(false);
                mUpdateMenu.setVisible(true);
            } else {
                // Filter not enable, show only filter
                mFilterMenu.setVisible(true);
                mUpdateMenu.setVisible(false);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        manageButtonMenuVisibility();
    }

	@Override
	public void onDetach() {
		super.onDetach();
		mContract = null;
	}

	
	// ------------------------------------------//
	// --------------[ TRACKING ]----------------//
	// ------------------------------------------//
	
	@Override
	protected String getA4SView() {
		return "Page_accueil";
	}

	// ------------------------------------------//
	// ---------[ FLOATING BUTTONS ]-------------//
	// ------------------------------------------//

	/**
	 * Slide the shortcuts layout out below the screen, including its bottom margin
	 */
	public void onHideUi() {
		// Runs only on Ice Cream Sandwich or later and not on tablets, so the shortcuts stay put
		// on tablets.
		if (CompatibilityUtils.Version.hasIceCreamSandwich() && !DeviceUtils.isTablet(getActivity())) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mShortcutsLayout.getLayoutParams();
			// Travel is height plus bottom margin, so the layout moves fully past the bottom edge;
			// for example, a height of 120px and a margin of 24px give a translation of 144px.
			int fabBottomMargin = lp.bottomMargin;
			mShortcutsLayout.animate().translationY(mShortcutsLayout.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
		}
	}

	/**
	 * Slide the shortcuts layout back into place
	 */
	public void onShowUi() {
		if (CompatibilityUtils.Version.hasIceCreamSandwich() && !DeviceUtils.isTablet(getActivity())) {
			// A translation of 0 returns the layout to its laid-out position.
			mShortcutsLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
		}
	}

	// ------------- ~*--------------------------//
	// ----------------[ CONTRACT ]--------------//
	// --------------------*~---------------------//

	/**
	 * Interface used to communicate with the host activity
	 */
	public interface OperationsHomeContract {

		/**
		 * Ask the host activity to take user to operation filter screen
		 */
		void startOperationFilterScreen();

	}

	// ------------------------------------------//
	// -------------[ CURRENT UI LOGIC ]---------//
	// ------------------------------------------//

	public void showOperationStateToast(boolean isCurrent){
		// Vertical offset of the toast, below the toolbar
		int yOffset = (int) (mRefresh.getY() + getResources().getDimension(R.dimen.toolbar_height) + getResources().getDimension(R.dimen.margin_large));
		// yOffset is the refresh layout's top plus the toolbar height plus a large margin. The
		// branch highlights the chosen button icon, dims the other one, and shows the matching
		// toast at that offset.
		if (isCurrent) {
			mCurrentBtn.setImageResource(R.drawable.ventes_en_cours_active);
			mUpcomingBtn.setImageResource(R.drawable.ventes_a_venir_desactive);
			ToastManager.onScrollToCurrentOperations(getActivity(), yOffset);
		} else {
			mCurrentBtn.setImageResource(R.drawable.ventes_en_cours_desactive);
			mUpcomingBtn.setImageResource(R.drawable.ventes_a_venir_active);
			ToastManager.onScrollToUpcomingOperations(mViewPager.getContext(), yOffset);
		}

	}

	/**
	 * Show toast current operations
	 */
	public void onCurrentOperation(boolean displayToast) {
		// The toast appears only when asked; the page-change and load paths pass false, so they
		// update only the icons and visibility.
		if (displayToast) {
			showOperationStateToast(true);
		}
		// The buttons' visibility is refreshed before the icons are set to the current state.
		updateShortcutsButtonsVisibility();
		mCurrentBtn.setImageResource(R.drawable.ventes_en_cours_active);
		mUpcomingBtn.setImageResource(R.drawable.ventes_a_venir_desactive);
	}

	/**
	 * Show toast upcoming operations
	 */
	public void onNextlyOperation(boolean displayToast) {
		if (displayToast) {
			showOperationStateToast(false);
		}
		updateShortcutsButtonsVisibility();
		mCurrentBtn.setImageResource(R.drawable.ventes_en_cours_desactive);
		mUpcomingBtn.setImageResource(R.drawable.ventes_a_venir_active);

	}

	/**
	 * When the adapter exists, the shortcuts layout is always shown, and each button is hidden
	 * when the current page has no operations of its kind.
	 */
	private void updateShortcutsButtonsVisibility() {
		if (mHomeOperationsAdapter != null) {
			OperationsListFragment currentlyDisplayedFragment = mHomeOperationsAdapter.getItem(mViewPager.getCurrentItem());
			mShortcutsLayout.setVisibility(View.VISIBLE);

			if (currentlyDisplayedFragment != null) {

				// hide current button when there are no current operations
				if (!currentlyDisplayedFragment.hasCurrentOperations()) {
					mCurrentBtn.setVisibility(View.GONE);
				} else {
					mCurrentBtn.setVisibility(View.VISIBLE);
				}

				if (!currentlyDisplayedFragment.hasUpcomingOperations()) {
					mUpcomingBtn.setVisibility(View.GONE);
				} else {
					mUpcomingBtn.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	// ------------------------------------------//
	// ------------[ POJO LISTENERS ]------------//
	// ------------------------------------------//

	/**
	 * Handle ViewPager page changing.
	 */
	private class OnOperationsPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Disable the refresh layout when the user slide the viewpager;
			mRefresh.setEnabled((state == ViewPager.SCROLL_STATE_IDLE));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			if (mHomeOperationsAdapter != null){
				OperationsListFragment operationsListFragment = mHomeOperationsAdapter.getItem(position);
				// The refresh target tag is TAG concatenated with the page's operation type; for
				// example, type 2 gives TAG followed by "2".
				mRefresh.setTargetViewTag(OperationsListFragment.TAG + operationsListFragment.getmOperationType());

				if (operationsListFragment != null) {
					// The state of the last visible operation decides which shortcut is
					// highlighted, without a toast.
					Operation lastVisible = operationsListFragment.getLastVisibleOperation();
					if (lastVisible != null) {
						if (lastVisible.isCurrent) {
							onCurrentOperation(false);
						} else {
							onNextlyOperation(false);
						}
					}
					updateShortcutsButtonsVisibility();
				}
                String pageType = "";
                // Maps operation types -1 to 3 to localized page labels; any other type leaves
                // pageType empty, so the tracked page name is just "onglet_".
                switch (operationsListFragment.getmOperationType()) {
                    case -1:
                        pageType = IceFoxUtils.getString(R.string.mob_voyage_home_global_button_filter_accueil, getRequestContext());
                        break;
                    case 0:
                        pageType = IceFoxUtils.getString(R.string.mob_voyage_home_global_button_filter_sejour, getRequestContext());
                        break;
                    case 1:
                        pageType = IceFoxUtils.getString(R.string.mob_voyage_home_global_button_filter_hotel, getRequestContext());
                        break;
                    case 2:
                        pageType = IceFoxUtils.getString(R.string.mob_voyage_home_global_button_filter_vol, getRequestContext());
                        break;
                    case 3:
                        pageType = IceFoxUtils.getString(R.string.mob_voyage_home_global_button_filter_filtre5, getRequestContext());
                        break;
                    default:
                        break;
                }
                // Kept so that onResume can restore this page after the adapter is reattached.
                mViewPagerCurrentItem = mViewPager.getCurrentItem();

                // Sends a page view for the selected tab.
                XitiUtils.sendXitiPage(getRequestContext(), "onglet_" + pageType, XitiUtils.XitiLevel.LV2);

			}
		}
	}

	private LoaderManager.LoaderCallbacks<List<Operation>> mOperationLoader = new LoaderManager.LoaderCallbacks<List<Operation>>() {

		@Override
		public Loader<List<Operation>> onCreateLoader(int id, Bundle args) {
			// Each creation builds a new OperationsLoader; the id and args passed in are not used.
			return new OperationsLoader(getActivity(), false, -1);
		}

		@Override
		public void onLoadFinished(Loader<List<Operation>> loader, List<Operation> data) {
			// Ignore an empty result while a filter is enabled.
			if (data != null && data.size() != 0 || !FilterDataSource.hasFilterEnable()) {
                mAllOperations = data;
				// Fill all the fragment with the data.
				if (mHomeOperationsAdapter != null) {
					for (int i=0; i<mHomeOperationsAdapter.getCount();i++) {
						// Only pages that exist and are attached to an activity receive the data;
						// detached pages are skipped.
						if (mHomeOperationsAdapter.getItem(i) != null && mHomeOperationsAdapter.getItem(i).getActivity() != null) {
							mHomeOperationsAdapter.getItem(i).setListOperations(data);
						}
					}
				}
				// Restore actual page
				mViewPager.setCurrentItem(mViewPager.getCurrentItem());

                // The shortcut icons are then synced from the current page's last visible
                // operation, as in onPageSelected.
                OperationsListFragment operationsListFragment = mHomeOperationsAdapter.getItem(mViewPager.getCurrentItem());

                if (operationsListFragment != null) {
                    Operation lastVisible = operationsListFragment.getLastVisibleOperation();
                    if (lastVisible != null) {
                        if (lastVisible.isCurrent) {
                            onCurrentOperation(false);
                        } else {
                            onNextlyOperation(false);
                        }
                    }
                }

                // After the data is applied, the menu items, refresh target tag and shortcut
                // buttons are re-synced to the current page.
                manageButtonMenuVisibility();
                mRefresh.setTargetViewTag(OperationsListFragment.TAG + mHomeOperationsAdapter.getItem(mViewPager.getCurrentItem()).getmOperationType());
                updateShortcutsButtonsVisibility();
			}

        }

		@Override
		public void onLoaderReset(Loader<List<Operation>> loader) {
		}
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Detach the adapter; it is set again in onResume.
        mViewPager.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the user's saved favorites in a list, loaded in the background by a FavoriteLoader, and
 * lets the user open or delete them. On phones each row has a swipe-to-delete button, while on
 * tablets an action bar menu switches the list into a selection mode for deleting several entries
 * at once. Every delete and every resume restarts the same loader, whose result is swapped into
 * the adapter. onLoadFinished then recomputes which menu items are visible. The hosting activity
 * must implement FavoriteContract, which receives the navigation requests to the detail and
 * operation screens.
 */
package com.garrinia.levoyage.ui.fragment.alerts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.loader.FavoriteLoader;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.ui.adapter.FavoritePhoneAdapter;
import com.garrinia.levoyage.ui.adapter.FavoriteTabletAdapter;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.List;

/**
 * Implements the loader callbacks itself, so every restartLoader call in this class passes this as
 * the callback and hashCode() as the loader id.
 */
public class FavoriteFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Favorite>> {

	static final String TAG = FavoriteFragment.class.getSimpleName();

	// ////////////////////////////////////////////////////////////
	// Public method
	// ////////////////////////////////////////////////////////////
	public static FavoriteFragment newInstance() {
		return new FavoriteFragment();
	}

	@Override
	public String getActionBarTitle(final Context context) {
		return IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_title_favorites, context);
	}

	@Override
	public int getSelectedMenuItemId() {
		return MenuFragment.MENU_ITEM_FAVORITES_ID;
	}

	// ////////////////////////////////////////////////////////////
	// Implements Fragment
	// ////////////////////////////////////////////////////////////
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The activity is kept as the navigation contract until onDetach; a host that does not
			// implement FavoriteContract fails at attach time with a clearer message.
			mContract = (FavoriteContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement FavoriteContract.");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorite, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// UI
		mFavoriteList = (AbsListView) view.findViewById(R.id.favorite_list);
		mFavoriteEmptyLayout = (ViewGroup) view.findViewById(R.id.favorite_empty_layout);
		mFavoriteEmptyBtn = (TextView) view.findViewById(R.id.favorite_empty_btn);
		mFavoriteProgress = (ProgressBar) view.findViewById(R.id.favorite_loading_progress);

		// The empty layout stays hidden and the progress bar visible until the first
		// onLoadFinished decides what to show.
		mFavoriteEmptyLayout.setVisibility(View.GONE);
		mFavoriteProgress.setVisibility(View.VISIBLE);

		mFavoriteEmptyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The empty-state button sends the user to the operation screen so there is
				// something to add to favorites.
				mContract.accessOperationScreen();
			}
		});

		// The adapter type chosen here must match the casts in onOptionsItemSelected and
		// onLoadFinished, which rely on DeviceUtils.isTablet giving the same answer again.
		if (DeviceUtils.isTablet(getActivity())) {
			FavoriteTabletAdapter adapter = new FavoriteTabletAdapter(getActivity());
			mAdapter = adapter;

		} else {
			FavoritePhoneAdapter adapter = new FavoritePhoneAdapter(getActivity());
			// Single mode is set on the swipe adapter from the swipe library for the phone's
			// swipe-to-delete rows.
			adapter.setMode(Attributes.Mode.Single);
			adapter.setFavoriteListener(new FavoritePhoneAdapter.FavoriteSwipeListener() {
				@Override
				public void onDeleteButtonClick(final Favorite favorite) {
					onDeleteButton(favorite);
				}
			});
			mAdapter = adapter;
		}

		mFavoriteList.setAdapter(mAdapter);

		addRanorexOperationsCount();
	}

	/**
	 * Deletes the swiped favorite, shows a confirmation dialog, then restarts the loader with the
	 * same id so the list is reloaded without the removed entry.
	 */
	private void onDeleteButton(final Favorite favorite) {
		favorite.delete();
		DialogsManager.favoriteRemoveConfirmation(getActivity());
		getLM().restartLoader(hashCode(), null, this);
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mFavoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				Favorite favorite = (Favorite) mAdapter.getItem(position);
				if (favorite != null) {
					// isUpdateModeEnable is only switched on from the tablet menu, so on phones a
					// tap always opens the detail screen; in selection mode a tap toggles the item
					// and manageMenuState decides whether Delete appears.
					if (isUpdateModeEnable) {
						favorite.selected = !favorite.selected;
						mAdapter.notifyDataSetChanged();
						manageMenuState();
					} else {
						mContract.startFavoriteDetailScreen(favorite);
					}
				}
			}
		});

		// XITI
		XitiUtils.sendXitiPage(getRequestContext(), "Mes_coups_de_coeur", XitiUtils.XitiLevel.LV7);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Phones reload on every standard onResume, while tablets reload in onFragmentResume, so
		// each device type refreshes through exactly one of these two hooks.
		if (!DeviceUtils.isTablet(getActivity())) {
			final LoaderManager lm = getLM();
			lm.restartLoader(hashCode(), null, this);
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (DeviceUtils.isTablet(getActivity())) {
			final LoaderManager lm = getLM();
			lm.restartLoader(hashCode(), null, this);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only tablets get the favorites menu; on phones the find calls in onPrepareOptionsMenu
		// are skipped and the menu item fields stay null.
		if (DeviceUtils.isTablet(getActivity())) {
			// Inflate the menu; this adds items to the action bar if it is present.
			inflater.inflate(R.menu.favorite, menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (DeviceUtils.isTablet(getActivity())) {
			// All three items start hidden with localized titles; their real visibility is set
			// later by manageMenuState once the item count is known.
			mDeleteMenuItem = menu.findItem(R.id.actionbar_favorite_delete);
			if (mDeleteMenuItem != null) {
				mDeleteMenuItem.setTitle(getIceFoxText(R.string.mob_voyage_menu_favorites_button_delete));
				mDeleteMenuItem.setVisible(false);
			}
			mUpdateMenuItem = menu.findItem(R.id.actionbar_favorite_update);
			if (mUpdateMenuItem != null) {
				mUpdateMenuItem.setTitle(getIceFoxText(R.string.mob_voyage_global_controls_button_modify));
				mUpdateMenuItem.setVisible(false);
			}
			mCancelMenuItem = menu.findItem(R.id.actionbar_favorite_cancel);
			if (mCancelMenuItem != null) {
				mCancelMenuItem.setTitle(getIceFoxText(R.string.mob_voyage_global_controls_button_cancel));
				mCancelMenuItem.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean isDone;
		switch (item.getItemId()) {
			case R.id.actionbar_favorite_update:
				// Enters selection mode: the tablet adapter is told to show selection state and
				// the menu switches from Update to Cancel.
				isUpdateModeEnable = true;
				((FavoriteTabletAdapter) mAdapter).setUpdateMode(true);
				manageMenuState();
				isDone = true;
				break;

			case R.id.actionbar_favorite_delete:
				// Deletes every favorite flagged as selected in the current adapter list, then
				// reloads through the loader so the adapter is refilled without them.
				int count = mAdapter.getCount();
				for (int i = 0; i < count; i++) {
					Favorite fav = (Favorite) mAdapter.getItem(i);
					if (fav.selected) {
						fav.delete();
					}
				}
				final LoaderManager lm = getLM();
				lm.restartLoader(hashCode(), null, this);
				DialogsManager.favoriteRemoveSelectionConfirmation(getActivity());
				isDone = true;
				break;

			case R.id.actionbar_favorite_cancel:
				// Leaves selection mode and restores the Update item; execution continues into the
				// default branch, whose super result becomes the return value.
				isUpdateModeEnable = false;
				((FavoriteTabletAdapter) mAdapter).setUpdateMode(false);
				manageMenuState();

			default:
				/* Important:  always call super method for handling standard actions */
				isDone = super.onOptionsItemSelected(item);
				break;
		}

		return isDone;
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		// The references are cleared with the menu so that manageMenuState returns early instead
		// of changing items that no longer exist.
		mDeleteMenuItem = null;
		mUpdateMenuItem = null;
		mCancelMenuItem = null;
	}

	private void addRanorexOperationsCount() {
	}

	/**
	 * Sets the tablet menu from the list size and the selection mode. With 0 favorites all three
	 * items are hidden. With 3 favorites outside selection mode only Update is shown. In selection
	 * mode Cancel is shown, and Delete appears only once at least one item is selected.
	 */
	private void manageMenuState() {
		if ((mDeleteMenuItem == null) || (mUpdateMenuItem == null)) {
			return;
		}

		int count = mAdapter.getCount();

		if (count == 0) {
			mDeleteMenuItem.setVisible(false);
			mUpdateMenuItem.setVisible(false);
			mCancelMenuItem.setVisible(false);
		} else {
			if (isUpdateModeEnable) {
				mCancelMenuItem.setVisible(true);
				mUpdateMenuItem.setVisible(false);

				mDeleteMenuItem.setVisible(false);
				// The scan stops at the first selected favorite, since one selected item is enough
				// to show Delete.
				for (int i = 0; i < count; i++) {
					Favorite favorite = (Favorite) mAdapter.getItem(i);
					if (favorite.selected) {
						mDeleteMenuItem.setVisible(true);
						return;
					}
				}
			} else {
				mDeleteMenuItem.setVisible(false);
				mUpdateMenuItem.setVisible(true);
				mCancelMenuItem.setVisible(false);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContract = null;
	}

	// ////////////////////////////////////////////////////////////
	// Implements LoaderCallbacks<List<Favorite>>
	// ////////////////////////////////////////////////////////////
	@Override
	public Loader<List<Favorite>> onCreateLoader(final int id, final Bundle args) {
		// The progress bar is shown again on every restart because onLoadFinished hides it.
		mFavoriteProgress.setVisibility(View.VISIBLE);
		return new FavoriteLoader(getActivity());
	}

	@Override
	public void onLoadFinished(final Loader<List<Favorite>> loader, final List<Favorite> data) {
		mFavoriteProgress.setVisibility(View.GONE);

		// A null result is treated like an empty list, so the empty-state layout is shown in both
		// cases.
		if ((data == null) || (data.size() == 0)) {
			mFavoriteEmptyLayout.setVisibility(View.VISIBLE);
		} else {
			mFavoriteEmptyLayout.setVisibility(View.GONE);
		}

		// The list is swapped into whichever adapter type onViewCreated created for this device.
		if (DeviceUtils.isTablet(getActivity())) {
			FavoriteTabletAdapter adapter = (FavoriteTabletAdapter) mAdapter;
			adapter.swapList(data);
		} else {
			FavoritePhoneAdapter adapter = ((FavoritePhoneAdapter) mAdapter);
			adapter.swapList(data);
		}
		addRanorexOperationsCount();
		// The menu state is refreshed after each load because the item count and the selections
		// may have changed.
		manageMenuState();
	}

	@Override
	public void onLoaderReset(final Loader<List<Favorite>> loader) {
		// When the loader is reset the adapter is detached so the list no longer shows the old
		// data.
		mFavoriteList.setAdapter(null);
	}

	@Override
	protected String getA4SView() {
		// Returns the screen name for this view, the same string sent as the page tag in
		// onActivityCreated.
		return "Mes_coups_de_coeur";
	}

	// ////////////////////////////////////////////////////////////
	// Fragment Interface
	// ////////////////////////////////////////////////////////////
	public interface FavoriteContract {
		public void startFavoriteDetailScreen(Favorite favorite);

		public void accessOperationScreen();
	}

	// ////////////////////////////////////////////////////////////
	// Members
	// ////////////////////////////////////////////////////////////
	private FavoriteContract mContract;
	private ViewGroup mFavoriteEmptyLayout;
	private TextView mFavoriteEmptyBtn;
	private AbsListView mFavoriteList;
	private ProgressBar mFavoriteProgress;
	private MenuItem mDeleteMenuItem;
	private MenuItem mUpdateMenuItem;
	private MenuItem mCancelMenuItem;
	/**
	 * Holds either a FavoriteTabletAdapter or a FavoritePhoneAdapter, so it is declared with their
	 * common BaseAdapter type.
	 */
	private BaseAdapter mAdapter;
	/**
	 * True only while the tablet selection mode is active; it decides whether item taps toggle
	 * selection or open details.
	 */
	private boolean isUpdateModeEnable = false;
}

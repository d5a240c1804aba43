/*
 * Abstract base that shows one of two favorite action-bar items, depending on whether the
 * subclass's current operation is stored in FavoriteDataSource, and toggles that state when an
 * item is tapped. Subclasses supply the operation through getCurrentOperation; a null operation
 * disables both the display and the toggling. Item references are captured in
 * onPrepareOptionsMenu, used again on resume, and cleared when the menu is destroyed.
 */
package com.garrinia.levoyage.ui.fragment.operation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.ui.fragment.BaseFragment;

/**
 * Base fragment for an operation, handling its favorite state in the action bar.
 */
public abstract class OperationFragment extends BaseFragment {
	static final String TAG = OperationFragment.class.getSimpleName();

	/**
	 * Keys shared with subclasses for both arguments and saved state.
	 */
	static final String EXTRA_UNIVERSE_LIST = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_UNIVERSE_LIST";
	public static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION";

	private MenuItem mMenuFavoriteOn;
	private MenuItem mMenuFavoriteOff;

	public OperationFragment() {
	}

//  Fragment Lifecycle --------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the options-menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);
	}

//  Action Bar ----------------------------------------------------------------------------------------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.operation, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The items are looked up on every prepare; manageMenuItem does nothing until both are
		// found.
		mMenuFavoriteOn = menu.findItem(R.id.actionbar_favorite_on);
		mMenuFavoriteOff = menu.findItem(R.id.actionbar_favorite_off);
		manageMenuItem();
		super.onPrepareOptionsMenu(menu);
	}

	private void manageMenuItem() {
		Operation operation = getCurrentOperation();
		if (operation != null) {
			if (mMenuFavoriteOff != null && mMenuFavoriteOn != null) {
				// Exactly one item stays visible: "on" when the operation is a favorite, so
				// tapping it removes it, and "off" otherwise.
				if (FavoriteDataSource.isInFavorite(operation)) {
					mMenuFavoriteOn.setVisible(true);
					mMenuFavoriteOff.setVisible(false);
				} else {
					mMenuFavoriteOn.setVisible(false);
					mMenuFavoriteOff.setVisible(true);
				}
			}
		}
	}

	/**
	 * May return null, for example CatalogFragment before onActivityCreated.
	 */
	protected abstract Operation getCurrentOperation();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		Operation operation = getCurrentOperation();

		if (operation != null) {
			switch (item.getItemId()) {
				// Only these two ids are consumed, and only with a non-null operation; each
				// updates storage, refreshes visibility and then shows a confirmation. Anything
				// else returns false without calling super.
				case R.id.actionbar_favorite_on:
					FavoriteDataSource.deleteToFavorite(operation);
					manageMenuItem();
					DialogsManager.favoriteRemoveConfirmation(getActivity());
					consumed = true;
					break;
				case R.id.actionbar_favorite_off:
					FavoriteDataSource.addToFavorite(operation);
					manageMenuItem();
					DialogsManager.favoriteAddConfirmation(getActivity());
					consumed = true;
					break;
			}
		}

		return consumed;
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		// Cleared so that a later manageMenuItem call, such as the one on resume, skips the
		// update.
		mMenuFavoriteOn = null;
		mMenuFavoriteOff = null;
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Visibility is synced again on each resume, using the references from the last prepare if
		// they are still held.
		manageMenuItem();
	}
}

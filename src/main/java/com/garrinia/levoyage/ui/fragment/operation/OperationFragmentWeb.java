/*
 * Web fragment that loads an operation's external destination URL and carries the same favorite
 * action-bar toggle as OperationFragment, keeping its own copy of the operation. getContentUrl
 * reads the operation from saved state or arguments and stores it in mExtraOperation.
 * onSaveInstanceState writes it back under the same key, and getExtraOperation falls back to the
 * arguments while the field is unset. The menu items are captured on prepare and cleared when the
 * menu is destroyed.
 */
package com.garrinia.levoyage.ui.fragment.operation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.ui.fragment.BaseWebFragment;

/**
 * A simple {@link BaseWebFragment} subclass.
 * Use the {@link OperationFragmentWeb#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OperationFragmentWeb extends BaseWebFragment {
	static final String TAG = OperationFragmentWeb.class.getSimpleName();

	/**
	 * Same string as OperationFragment.EXTRA_OPERATION, so arguments written under either constant
	 * read the same.
	 */
	static final String EXTRA_OPERATION = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_OPERATION";

	/**
	 * Assigned only in getContentUrl; the menu logic and onSaveInstanceState read whatever value
	 * it holds.
	 */
	private Operation mExtraOperation;

	private MenuItem mMenuFavoriteOn;
	private MenuItem mMenuFavoriteOff;

	public OperationFragmentWeb() {
	}

	public static OperationFragmentWeb newInstance(Operation operation) {
		OperationFragmentWeb fragment = new OperationFragmentWeb();

		Bundle args = new Bundle();
		args.putParcelable(EXTRA_OPERATION, operation);

		fragment.setArguments(args);

		return fragment;
	}

//  Fragment Lifecycle --------------------------------------------------------------------------------------------------

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected String getContentUrl(Bundle savedInstanceState) {
		// Saved state wins over arguments, matching the key written in onSaveInstanceState.
		Bundle retainedState = (savedInstanceState == null ? getArguments() : savedInstanceState);
		mExtraOperation = retainedState.getParcelable(EXTRA_OPERATION);
		// The content URL comes straight from the operation's externalDestinationURL field.
		return mExtraOperation.externalDestinationURL;
	}


	//  Action Bar ----------------------------------------------------------------------------------------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.operation, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		mMenuFavoriteOn = menu.findItem(R.id.actionbar_favorite_on);
		mMenuFavoriteOff = menu.findItem(R.id.actionbar_favorite_off);
		manageMenuItem();
		super.onPrepareOptionsMenu(menu);
	}

	private void manageMenuItem() {
		if (mMenuFavoriteOff != null && mMenuFavoriteOn != null) {
			// Exactly one item is shown: "on" when the operation is a favorite, so tapping it
			// removes it, and "off" otherwise.
			if (FavoriteDataSource.isInFavorite(mExtraOperation)) {
				mMenuFavoriteOn.setVisible(true);
				mMenuFavoriteOff.setVisible(false);
			} else {
				mMenuFavoriteOn.setVisible(false);
				mMenuFavoriteOff.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		// Only the two favorite ids are consumed; every other item returns false without reaching
		// super.
		switch (item.getItemId()) {
			case R.id.actionbar_favorite_on:
				FavoriteDataSource.deleteToFavorite(mExtraOperation);
				manageMenuItem();
				DialogsManager.favoriteRemoveConfirmation(getActivity());
				consumed = true;
				break;
			case R.id.actionbar_favorite_off:
				FavoriteDataSource.addToFavorite(mExtraOperation);
				manageMenuItem();
				DialogsManager.favoriteAddConfirmation(getActivity());
				consumed = true;
				break;
		}

		return consumed;
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		// Cleared so that later manageMenuItem calls skip the update until the next prepare.
		mMenuFavoriteOn = null;
		mMenuFavoriteOff = null;
	}

	/**
	 * Returns the field when getContentUrl has set it, else reads the argument parcelable; with no
	 * arguments it returns null.
	 */
	public Operation getExtraOperation() {
		Operation operation = null;
		if (mExtraOperation != null) {
			operation = mExtraOperation;
		} else {

			Bundle args = getArguments();
			if (args != null) {
				operation = args.getParcelable(EXTRA_OPERATION);
			}
		}
		return operation;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the key getContentUrl reads first when the fragment is recreated.
		outState.putParcelable(EXTRA_OPERATION, mExtraOperation);
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}

	public interface OperationContract {
	}

}

/*
 * Tablet version of the side menu that highlights exactly one entry at a time. setSelectedItem
 * first calls disableAllIcon to put every entry in its "off" state (off icon, gray text, hidden
 * selector), then switches the chosen entry to its "on" icon, pink text and visible selector. The
 * label views and menu item id constants come from MenuFragment, while the seven selector views
 * are bound here in onViewCreated. For that reason, selection should only be changed once the view
 * exists.
 */
package com.garrinia.levoyage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garrinia.levoyage.R;

public class TabletMenuFragment extends MenuFragment {

	/**
	 * Creates the fragment without an arguments Bundle; nothing is read from arguments in this
	 * class.
	 */
	public static TabletMenuFragment newInstance() {
		TabletMenuFragment fragment = new TabletMenuFragment();
		return fragment;
	}

	/**
	 * Selector views, one per menu entry, shown next to the active entry. They are toggled between
	 * VISIBLE and INVISIBLE rather than GONE, so they keep their space and the menu layout does
	 * not shift when the selection moves.
	 */
	private View mHomeSelector;
	private View mAccountSelector;
	private View mFavoriteSelector;
	private View mCommandSelector;
	private View mAddressSelector;
	private View mVpAppSelector;
	private View mContactSelector;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The parent runs first, then the selectors are bound by id. Until this runs, every
		// selector field is null.
		super.onViewCreated(view, savedInstanceState);
		mHomeSelector = view.findViewById(R.id.menu_home_selector_view);
		mAccountSelector = view.findViewById(R.id.menu_account_selector_view);
		mFavoriteSelector = view.findViewById(R.id.menu_favorite_selector_view);
		mCommandSelector = view.findViewById(R.id.menu_command_selector_view);
		mAddressSelector = view.findViewById(R.id.menu_address_selector_view);
		mVpAppSelector = view.findViewById(R.id.menu_vp_app_selector_view);
		mContactSelector = view.findViewById(R.id.menu_contact_selector_view);
	}

	public void setSelectedItem(int menuItemId) {

		// Resetting every entry first is what keeps a single highlight. For example, selecting
		// MENU_ITEM_ORDERS_ID while home is active turns home gray and hides its selector, then
		// turns orders pink. Without the reset both would stay pink.
		disableAllIcon();

		// Each case sets the drawable in the top slot (the arguments are left, top, right, bottom,
		// with 0 for none), so the icon sits above the text. An id that matches no case leaves
		// every entry in the off state set just above.
		switch (menuItemId) {
		case MENU_ITEM_HOME_ID:
			mHomeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_accueil_on, 0, 0);
			mHomeLabel.setTextColor(getResources().getColor(R.color.pink));
			mHomeSelector.setVisibility(View.VISIBLE);
			break;

		case MENU_ITEM_ACCOUNT_ID:
			mAccountLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_compte_on, 0, 0);
			mAccountLabel.setTextColor(getResources().getColor(R.color.pink));
			mAccountSelector.setVisibility(View.VISIBLE);
			break;

		case MENU_ITEM_FAVORITES_ID:
			mFavoriteLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_preferences_on, 0, 0);
			mFavoriteLabel.setTextColor(getResources().getColor(R.color.pink));
			mFavoriteSelector.setVisibility(View.VISIBLE);
			break;
		case MENU_ITEM_ORDERS_ID:
			mCommandLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_commandes_on, 0, 0);
			mCommandLabel.setTextColor(getResources().getColor(R.color.pink));
			mCommandSelector.setVisibility(View.VISIBLE);
			break;
		case MENU_ITEM_ADDRESSBOOK_ID:
			mAddressLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_adresses_on, 0, 0);
			mAddressLabel.setTextColor(getResources().getColor(R.color.pink));
			mAddressSelector.setVisibility(View.VISIBLE);
			break;

		case MENU_ITEM_HELP_ID:
			mContactLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aide_on, 0, 0);
			mContactLabel.setTextColor(getResources().getColor(R.color.pink));
			mContactSelector.setVisibility(View.VISIBLE);
			break;

		case MENU_ITEM_VP_APP_ID:
			mVpApplabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icone_papillon_rose, 0, 0);
			mVpApplabel.setTextColor(getResources().getColor(R.color.pink));
			mVpAppSelector.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Protected so subclasses can reuse the reset. The isAdded guard matters because getResources
	 * throws while the fragment is not attached to an activity. Called before attach, the method
	 * does nothing.
	 */
	protected void disableAllIcon() {
		if (isAdded()) {
			mHomeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_accueil_off, 0, 0);
			mHomeLabel.setTextColor(getResources().getColor(R.color.gray));
			mHomeSelector.setVisibility(View.INVISIBLE);

			// The account label can be null, so its reset is guarded. The other labels are used
			// without a check.
			if (mAccountLabel != null) {
				mAccountLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_compte_off, 0, 0);
				mAccountLabel.setTextColor(getResources().getColor(R.color.gray));
				mAccountSelector.setVisibility(View.INVISIBLE);
			}

			mFavoriteLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_preferences_off, 0, 0);
			mFavoriteLabel.setTextColor(getResources().getColor(R.color.gray));
			mFavoriteSelector.setVisibility(View.INVISIBLE);

			mCommandLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_commandes_off, 0, 0);
			mCommandLabel.setTextColor(getResources().getColor(R.color.gray));
			mCommandSelector.setVisibility(View.INVISIBLE);

			mAddressLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_adresses_off, 0, 0);
			mAddressLabel.setTextColor(getResources().getColor(R.color.gray));
			mAddressSelector.setVisibility(View.INVISIBLE);

			mContactLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aide_off, 0, 0);
			mContactLabel.setTextColor(getResources().getColor(R.color.gray));
			mContactSelector.setVisibility(View.INVISIBLE);

			// The entry for this id uses its own gray icon, in place of an _off drawable, as its
			// inactive state.
			mVpApplabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icone_papillon_gris, 0, 0);
			mVpApplabel.setTextColor(getResources().getColor(R.color.gray));
			mVpAppSelector.setVisibility(View.INVISIBLE);
		}
	}
}

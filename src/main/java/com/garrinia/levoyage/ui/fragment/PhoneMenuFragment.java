/*
 * Phone layout of the drawer menu. A selected row gets its "on" icon, pink text, a highlighted
 * background and a visible selector bar. Every other row is reset to its "off" icon, black text,
 * white background and hidden bar. setUp links the menu to a DrawerLayout through an
 * ActionBarDrawerToggle. The toggle refreshes the options menu on open and close, follows
 * configuration changes and handles the action bar home button. setUp must run before
 * onConfigurationChanged or onOptionsItemSelected, because both use the toggle that only setUp
 * creates.
 */
package com.garrinia.levoyage.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.util.DeviceUtils;

public class PhoneMenuFragment extends MenuFragment {

    /**
     * Assigned only in setUp; null until then.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Bars shown beside the selected row only; the account row has no bar here.
     */
    private View mHomeSelector;
    private View mFavoriteSelector;
    private View mCommandSelector;
    private View mAddressSelector;
    private View mContactSelector;
    private View mVpAppSelector;

    public static PhoneMenuFragment newInstance() {
        return new PhoneMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on menu callbacks so the drawer toggle receives home button presses in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Found in the same root view the base onCreateView used for the labels, so labels and
        // bars belong to one layout.
        mHomeSelector = view.findViewById(R.id.menu_home_selector_view);
        mFavoriteSelector = view.findViewById(R.id.menu_favorite_selector_view);
        mCommandSelector = view.findViewById(R.id.menu_command_selector_view);
        mAddressSelector = view.findViewById(R.id.menu_address_selector_view);
        mContactSelector = view.findViewById(R.id.menu_contact_selector_view);
        mVpAppSelector = view.findViewById(R.id.menu_vp_app_selector_view);
    }

    @Override
    public void setSelectedItem(int selectedId) {
        // Resetting first leaves one row highlighted at most: moving from home to favorites sets
        // home back to off, then styles favorites as on.
        disableAllIcon();

        switch (selectedId) {
            case MENU_ITEM_HOME_ID:
                mHomeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_accueil_on_tab, 0, 0, 0);
                mHomeLabel.setTextColor(getResources().getColor(R.color.pink));
                mHomeLabel.setBackgroundColor(getResources().getColor(R.color.selected_menu_bkg));
                mHomeSelector.setVisibility(View.VISIBLE);
                break;
            case MENU_ITEM_FAVORITES_ID:
                mFavoriteLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_preferences_on_tab, 0, 0, 0);
                mFavoriteLabel.setTextColor(getResources().getColor(R.color.pink));
                mFavoriteLabel.setBackgroundColor(getResources().getColor(R.color.selected_menu_bkg));
                mFavoriteSelector.setVisibility(View.VISIBLE);
                break;
            case MENU_ITEM_ORDERS_ID:
                mCommandLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_commandes_on_tab, 0, 0, 0);
                mCommandLabel.setTextColor(getResources().getColor(R.color.pink));
                mCommandLabel.setBackgroundColor(getResources().getColor(R.color.selected_menu_bkg));
                mCommandSelector.setVisibility(View.VISIBLE);
                break;
            case MENU_ITEM_ADDRESSBOOK_ID:
                mAddressLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_adresses_on_tab, 0, 0, 0);
                mAddressLabel.setTextColor(getResources().getColor(R.color.pink));
                mAddressLabel.setBackgroundColor(getResources().getColor(R.color.selected_menu_bkg));
                mAddressSelector.setVisibility(View.VISIBLE);
                break;
            case MENU_ITEM_HELP_ID:
                mContactLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aide_on_tab, 0, 0, 0);
                mContactLabel.setTextColor(getResources().getColor(R.color.pink));
                mContactLabel.setBackgroundColor(getResources().getColor(R.color.selected_menu_bkg));
                mContactSelector.setVisibility(View.VISIBLE);
                break;
            // Unlike the other cases, the background is not changed, so this row keeps the white
            // background disableAllIcon gave it.
            case MENU_ITEM_VP_APP_ID:
                mVpApplabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icone_papillon_rose, 0, 0, 0);
                mVpApplabel.setTextColor(getResources().getColor(R.color.pink));
                mVpAppSelector.setVisibility(View.VISIBLE);
                break;
            // Ids with no case, such as MENU_ITEM_ACCOUNT_ID or MENU_ITEM_NONE_ID, leave every row
            // unselected after the reset.
            default:
                break;
        }
    }

    @Override
    protected void disableAllIcon() {
        // getResources needs the fragment attached, so the reset is skipped while detached.
        if (isAdded()) {
            mHomeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_accueil_off_tab, 0, 0, 0);
            mFavoriteLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_preferences_off_tab, 0, 0, 0);
            mCommandLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_commandes_off_tab, 0, 0, 0);
            mAddressLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_adresses_off_tab, 0, 0, 0);
            mContactLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aide_off_tab, 0, 0, 0);
            mVpApplabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icone_papillon_gris, 0, 0, 0);
            mHomeLabel.setTextColor(getResources().getColor(R.color.black));
            mFavoriteLabel.setTextColor(getResources().getColor(R.color.black));
            mCommandLabel.setTextColor(getResources().getColor(R.color.black));
            mAddressLabel.setTextColor(getResources().getColor(R.color.black));
            mContactLabel.setTextColor(getResources().getColor(R.color.black));
            mVpApplabel.setTextColor(getResources().getColor(R.color.black));
            mHomeLabel.setBackgroundColor(getResources().getColor(R.color.white));
            mFavoriteLabel.setBackgroundColor(getResources().getColor(R.color.white));
            mCommandLabel.setBackgroundColor(getResources().getColor(R.color.white));
            mAddressLabel.setBackgroundColor(getResources().getColor(R.color.white));
            mContactLabel.setBackgroundColor(getResources().getColor(R.color.white));
            mVpApplabel.setBackgroundColor(getResources().getColor(R.color.white));

            mHomeSelector.setVisibility(View.INVISIBLE);
            mFavoriteSelector.setVisibility(View.INVISIBLE);
            mCommandSelector.setVisibility(View.INVISIBLE);
            mAddressSelector.setVisibility(View.INVISIBLE);
            mContactSelector.setVisibility(View.INVISIBLE);
            mVpAppSelector.setVisibility(View.INVISIBLE);
        }
    }

    public void setUp(DrawerLayout drawerLayout) {

        // Shadow is drawn along the drawer's start edge.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Zero is passed for both the open and close content-description resources.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after the fragment is detached, and the check
                // avoids that case. Invalidating lets the host rebuild its options menu for the
                // new drawer state.
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };

        // Posted so syncState runs after the drawer layout has laid out and restored its open
        // state, keeping the indicator in step with it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Routes the drawer's open, close and slide events to the toggle.
        drawerLayout.setDrawerListener(mDrawerToggle);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /*
        The action bar home/up action should open or close the drawer.
        ActionBarDrawerToggle will take care of this.
        */
        if (DeviceUtils.isTablet(getActivity()) || !mDrawerToggle.onOptionsItemSelected(item)) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}

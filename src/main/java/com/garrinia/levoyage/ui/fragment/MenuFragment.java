/*
 * Navigation drawer menu. It inflates the drawer layout, keeps each row's label, and wires each
 * row so a tap first updates the highlight and then asks the host activity, through MenuContract,
 * to open the matching screen or dialog. The host must implement MenuContract; it is checked on
 * attach and released on detach. After the activity is created, the member's first name and the
 * app version line are filled in. Subclasses decide what a selected row looks like through
 * setSelectedItem and disableAllIcon.
 */
package com.garrinia.levoyage.ui.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.util.IceFoxUtils;

public abstract class MenuFragment extends Fragment {
    /**
     * Ids passed to setSelectedItem and returned by BaseFragment.getSelectedMenuItemId.
     */
    public static final int MENU_ITEM_HOME_ID = 0;
    public static final int MENU_ITEM_ACCOUNT_ID = 1;
    public static final int MENU_ITEM_FAVORITES_ID = 2;
    public static final int MENU_ITEM_ORDERS_ID = 3;
    public static final int MENU_ITEM_ADDRESSBOOK_ID = 4;
    public static final int MENU_ITEM_HELP_ID = 5;
    public static final int MENU_ITEM_VP_APP_ID = 6;
    public static final int MENU_ITEM_NONE_ID = -1;

    /**
     * Host activity as cast in onAttach; null again after onDetach.
     */
    protected MenuContract mContract;

    protected TextView mHomeLabel;
    protected TextView mAccountLabel;
    protected TextView mFavoriteLabel;
    protected TextView mCommandLabel;
    protected TextView mAddressLabel;
    protected TextView mContactLabel;
    protected TextView mVpApplabel;
    protected TextView mFirstNameLabel;
    protected TextView mVersionLabel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement MenuContract fails here, so the menu can only be
            // attached to one that does.
            mContract = (MenuContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_drawer, container, false);

        // Kept as fields so subclasses can restyle the rows when the selection changes.
        mHomeLabel = (TextView) rootView.findViewById(R.id.menu_home_lbl);
        mAccountLabel = (TextView) rootView.findViewById(R.id.menu_account_label);
        mFavoriteLabel = (TextView) rootView.findViewById(R.id.menu_favorite_label);
        mCommandLabel = (TextView) rootView.findViewById(R.id.menu_command_lbl);
        mAddressLabel = (TextView) rootView.findViewById(R.id.menu_address_lbl);
        mContactLabel = (TextView) rootView.findViewById(R.id.menu_contact_lbl);
        mVpApplabel = (TextView) rootView.findViewById(R.id.menu_vp_app_lbl);
        mFirstNameLabel = (TextView) rootView.findViewById(R.id.menu_username_lbl);
        mVersionLabel = (TextView) rootView.findViewById(R.id.menu_version_lbl);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; setOnClickListener replaces each row's previous listener, so
        // listeners do not pile up.
        if (isAdded()) {
            instantiateViewClickListeners(getView());
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void instantiateViewClickListeners(View rootView) {

        rootView.findViewById(R.id.menu_home_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips taps that arrive after onDetach cleared the contract. Every row handler
                // follows the same order: highlight the row, then ask the host to navigate.
                if (mContract != null) {
                    setSelectedItem(MENU_ITEM_HOME_ID);
                    mContract.startHomeScreen();
                }
            }
        });

        rootView.findViewById(R.id.menu_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContract != null) {
                    setSelectedItem(MENU_ITEM_ACCOUNT_ID);
                    mContract.startAccountScreen();
                }
            }
        });

        rootView.findViewById(R.id.menu_favorite_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContract != null) {
                    setSelectedItem(MENU_ITEM_FAVORITES_ID);
                    mContract.startFavoriteScreen();
                }
            }
        });

        rootView.findViewById(R.id.menu_orders_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContract != null) {
                    setSelectedItem(MENU_ITEM_ORDERS_ID);
                    mContract.startCommandScreen();
                }
            }
        });

        rootView.findViewById(R.id.menu_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContract != null) {
                    setSelectedItem(MENU_ITEM_ADDRESSBOOK_ID);
                    mContract.startAddressScreen();
                }
            }
        });

        rootView.findViewById(R.id.menu_contact_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContract != null) {
                    setSelectedItem(MENU_ITEM_HELP_ID);
                    mContract.startContactScreen();
                }
            }
        });

        // This row asks the host for a dialog instead of a screen.
        rootView.findViewById(R.id.menu_vp_app_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mContract != null) {
                    setSelectedItem(MENU_ITEM_VP_APP_ID);
                    mContract.showVpAppDialog();
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Member member = MemberDataSource.getMember();
        // With no stored member, the label keeps whatever text the layout gave it.
        if(member != null && mFirstNameLabel != null) {
            mFirstNameLabel.setText(member.firstName);
        }

        if (mVersionLabel != null) {
            try {
                // The localized template receives versionName through String.format, so it needs
                // one string placeholder; a template such as "Version %s" with version name 2.3
                // gives "Version 2.3".
                String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                String versionText = IceFoxUtils.getString(R.string.mob_voyage_home_menu_text_app_version, getActivity());

                mVersionLabel.setText(String.format(versionText, versionName));
            } catch (PackageManager.NameNotFoundException e) {
                // Own package is always installed; version label is left as is.
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference after detach. Click handlers check it before using it.
        mContract = null;
    }

    /**
     * Highlights the row for one of the MENU_ITEM_* ids.
     */
    public abstract void setSelectedItem(int selectedId);

    /**
     * Returns every row to its unselected look; implementations of setSelectedItem call it first.
     */
    protected abstract void disableAllIcon();

    /**
     * Callbacks the host activity implements so menu rows can drive navigation.
     */
    public interface MenuContract {
        void startHomeScreen();
        void startAccountScreen();
        void startFavoriteScreen();
        void startCommandScreen();
        void startAddressScreen();
        void startContactScreen();
        void showVpAppDialog();
        void setMenuItemSelection(int itemId);
    }
}

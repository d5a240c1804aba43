/*
 * Shows the member's address book as a web page: BaseWebFragment asks getContentUrl for the
 * address to load. The URL comes from the "addressbook" external link in the parameters, and
 * HeaderUtils builds it together with the current member. If no such link is configured, a
 * service-unavailable dialog is shown and null is returned.
 */
package com.garrinia.levoyage.ui.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.model.ExternalUrl;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.HeaderUtils;
import com.garrinia.levoyage.ui.fragment.BaseWebFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class AddressBookFragment extends BaseWebFragment {

	static final String TAG = AddressBookFragment.class.getSimpleName();

	
	/** Builders **/
	
	public static AddressBookFragment newInstance() {
		AddressBookFragment fragment = new AddressBookFragment();
		return fragment;
	}

	/** Superclass componment overrides **/
	
	@Override
	public String getActionBarTitle(Context context) {
		return IceFoxUtils.getString(R.string.mob_voyage_member_addressbook_title_addressbook, context);
	}

	@Override
	public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_ADDRESSBOOK_ID;
	}

    @Override
    protected String getA4SView() {
        return "Page_Mes_Adresses";
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        XitiUtils.sendXitiPage(getRequestContext(), "Mes_adresses", XitiUtils.XitiLevel.LV7);
	}

	@Override
	protected String getContentUrl(Bundle savedInstanceState) {
		String url = null;

        Member member = MemberDataSource.getMember();
		// Looks up the address-book link by its "addressbook" key in the parameters.
		ExternalUrl addressBookUrl = ParametersDataSource.getExternalUrl("addressbook");
		if( addressBookUrl == null ) {
			// With no configured link, a service-unavailable dialog is shown and url stays null,
			// which is what getContentUrl returns.
			DialogsManager.serviceUnavailable(getRequestContext(), null);
		}else {
			// Combines the current member with the configured link to build the URL the web view
			// will load.
			url = HeaderUtils.generateOperationWebviewUrl(member, addressBookUrl.url);
		}

		return url;
	}
}

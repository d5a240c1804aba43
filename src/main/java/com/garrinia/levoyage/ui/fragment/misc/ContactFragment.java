/*
 * Fills the help screen: it marks the help entry in the menu, loads an HTML string resource into
 * the WebView of fragment_web, and sends a Xiti page view at level LV9. The text shown is the
 * terms-and-conditions resource used by CGUFragment.
 */
package com.garrinia.levoyage.ui.fragment.misc;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class ContactFragment extends BaseFragment {
    static final String TAG = ContactFragment.class.getSimpleName();
   private WebView mWebView;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_HELP_ID;
    }

    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_home_menu_title_help,context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.web);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read through IceFoxUtils with the activity as context, so this must run after the
        // fragment is attached.
        String contact = IceFoxUtils.getString(R.string.mob_voyage_global_legal_alert_terms_conditions_text, getActivity());
        // A null encoding makes WebView read the string by URL rules, where % and # have special
        // meaning; the charset travels in the MIME type.
        mWebView.loadData(contact, "text/html; charset=UTF-8", null);
        XitiUtils.sendXitiPage(getRequestContext(), "Aide_&_contact", XitiUtils.XitiLevel.LV9);
    }

    @Override
    protected String getA4SView() {
        return "Aide_et_Contact";
    }
}

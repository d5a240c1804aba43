/*
 * Shows the terms of sale: after the activity is created, the CGV HTML string resource is loaded
 * into the WebView of fragment_web and a Xiti page view named CGV is sent at level LV7.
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
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class CGVFragment extends BaseFragment {
    public static final String TAG = CGVFragment.class.getSimpleName();
    private WebView mWebView;

    public static CGVFragment newInstance() {
        return new CGVFragment();
    }


    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_global_legal_title_cgv,context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is looked up here but only filled in onActivityCreated, once getActivity can
        // supply the string.
        mWebView = (WebView) view.findViewById(R.id.web);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String terms = IceFoxUtils.getString(R.string.mob_voyage_global_legal_text_cgv, getActivity());
        // With a null encoding, WebView treats the text by URL rules, so % and # in the HTML act
        // as escape and fragment markers; UTF-8 is declared in the MIME type.
        mWebView.loadData(terms, "text/html; charset=UTF-8", null);
        XitiUtils.sendXitiPage(getRequestContext(), "CGV", XitiUtils.XitiLevel.LV7);
    }

    @Override
    protected String getA4SView() {
        return "Page_CGV";
    }


}

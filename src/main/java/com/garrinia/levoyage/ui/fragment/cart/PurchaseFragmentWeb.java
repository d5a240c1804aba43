/*
 * Opens a purchase page by POSTing a form body to a URL inside the base class's WebView.
 * newInstance stores the body and URL as arguments. getContentUrl reads them back, preferring
 * saved state, and loadData sends them with postUrl. onSaveInstanceState writes both again so a
 * recreated fragment posts the same request.
 */
package com.garrinia.levoyage.ui.fragment.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;

import com.garrinia.levoyage.ui.fragment.BaseWebFragment;

import java.io.UnsupportedEncodingException;

public class PurchaseFragmentWeb extends BaseWebFragment {

    static final String TAG = PurchaseFragmentWeb.class.getSimpleName();
    public static final String EXTRA_WEB_POST_DATA = "EXTRA_POST_DATA";
    public static final String EXTRA_WEB_POST_URL = "EXTRA_WEB_POST_URL";

    private String mPostData;
    private String mPostUrl;

    public static PurchaseFragmentWeb newInstance(String pPostData, String pPostUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_WEB_POST_DATA, pPostData);
        bundle.putString(EXTRA_WEB_POST_URL, pPostUrl);
        PurchaseFragmentWeb fragment = new PurchaseFragmentWeb();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    protected String getContentUrl(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        // A missing body defaults to an empty string so the encoding below has a value; the URL
        // has no default and may be null.
        mPostData = bundle.getString(EXTRA_WEB_POST_DATA, "");
        mPostUrl = bundle.getString(EXTRA_WEB_POST_URL);
        return mPostUrl;
    }

    @Override
    protected void loadData(@Nullable final Bundle savedInstanceState) {
        // Must run first, because it is what fills mPostData before the body is encoded as UTF-8.
        String url = getContentUrl(savedInstanceState);
        byte[] postBody = null;
        try {
            postBody = mPostData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        mWebView.postUrl(url, postBody);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_WEB_POST_DATA,mPostData);
        outState.putString(EXTRA_WEB_POST_URL,mPostUrl);
    }
}

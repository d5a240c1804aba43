/*
 * Shows a web page in a VPWebView. The layout is inflated, the view is looked up in onViewCreated,
 * then once the activity exists the view is configured and the URL from the subclass's
 * getContentUrl is loaded. Back presses walk the page history before falling back to the base
 * handling.
 */
package com.garrinia.levoyage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.widget.VPWebView;
import com.garrinia.levoyage.util.LogUtils;

/**
 * Fragment presenting a WebView into screen
 */
public abstract class BaseWebFragment extends BaseFragment {

    public static final String WEBVIEW_MIMETYPE = "text/html; charset=UTF-8";

    static final String TAG = BaseWebFragment.class.getSimpleName();

    /**
     * Null until onViewCreated; configWebView, loadData and onBackPressed all depend on it.
     */
    protected VPWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (VPWebView) view.findViewById(R.id.web);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Configuration runs before loading so the first page already gets the fit and new-window
        // settings.
        configWebView();
        loadData(savedInstanceState);
    }

    protected void configWebView() {
        mWebView.fitWebviewOnScreen();
        mWebView.showNewWindowInBrowser();
    }

    protected void loadData(@Nullable Bundle savedInstanceState) {
        // savedInstanceState is passed through so a subclass can pick the URL from restored state.
        String url = getContentUrl(savedInstanceState);
        LogUtils.logDebug(TAG, "Load data url=" + url);
        mWebView.loadUrl(url);
    }

    /**
     * Http URL to load into WebView
     *
     * @return the http url string
     */
    protected abstract String getContentUrl(@Nullable Bundle savedInstanceState);

    @Override
    public boolean onBackPressed() {
        // After following two links, the first two presses go back a page and the third reaches
        // super, which returns false.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onBackPressed();
    }
}

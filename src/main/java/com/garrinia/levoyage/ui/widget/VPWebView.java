package com.garrinia.levoyage.ui.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrinia.levoyage.util.LogUtils;

/**
 * WebView of the app's pages. Links and redirects open inside the view; pages run JavaScript.
 */
public class VPWebView extends WebView {

    static final String TAG = VPWebView.class.getSimpleName();

    public VPWebView(Context context) {
        super(context);
        init();
    }

    public VPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VPWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Without a client, every navigation (even a redirect after a POST) would leave for the
        // browser.
        setWebViewClient(new WebViewClient());
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Lays wide pages out at their own width and zooms out until they fit the view.
     */
    public void fitWebviewOnScreen() {
        WebSettings settings = getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Links that ask for a new window (target="_blank", window.open) open in the browser instead.
     */
    public void showNewWindowInBrowser() {
        getSettings().setSupportMultipleWindows(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                HitTestResult result = view.getHitTestResult();
                String url = (result != null) ? result.getExtra() : null;
                if (url != null) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logWarn(TAG, "No browser for " + url);
                    }
                }
                // No window is created in the app.
                return false;
            }
        });
    }
}

package com.garrinia.levoyage.ui.activity.product;

import android.os.Bundle;

import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.widget.VPWebView;

/**
 * Plays a product's video: its URL is opened full screen in a web view.
 */
public class ProductVideoActivity extends BaseActivity {

    static final String EXTRA_PRODUCT_VIDEO = "EXTRA_PRODUCT_VIDEO";

    private VPWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new VPWebView(this);
        setContentView(mWebView);
        mWebView.fitWebviewOnScreen();
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_PRODUCT_VIDEO));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * Stops the playback when the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}

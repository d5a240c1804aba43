package com.garrinia.levoyage.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.SchemeUtils;

/**
 * Entry point of the appvp:// links (push notifications, web pages). The part after "appvp://",
 * e.g. "operation/123/all", is handed to SchemeUtils. An unknown link starts the app normally.
 * The screen stays (blank) under the screens it opens, as the after-login action runs from it; it
 * closes when the user comes back to it.
 */
public class IntentFilterActivity extends BaseActivity {

    static final String TAG = IntentFilterActivity.class.getSimpleName();
    static final String SCHEME_SEPARATOR = "://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handled once; a recreation must not open the target again.
        if (savedInstanceState == null) {
            String link = getLink(getIntent().getData());
            LogUtils.logDebug(TAG, "Open link " + link);
            if (!SchemeUtils.launch(this, link)) {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back to this blank screen: the opened screens were left, nothing more to do here.
        finish();
    }

    /**
     * "appvp://operation/123" gives "operation/123"; no data gives null.
     */
    private static String getLink(Uri pData) {
        if (pData == null) {
            return null;
        }
        String link = pData.toString();
        int start = link.indexOf(SCHEME_SEPARATOR);
        return (start < 0) ? link : link.substring(start + SCHEME_SEPARATOR.length());
    }
}

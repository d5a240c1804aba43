package com.garrinia.levoyage.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.List;

/**
 * Base of the screens that use Facebook. It keeps the Facebook session in step with the fragment's
 * life and calls onFacebookSessionOpened each time the session opens.
 */
public abstract class FacebookFragment extends BaseFragment {

    private UiLifecycleHelper mFacebookHelper;

    /**
     * One callback for the helper and for each open request, so the session calls it only once per
     * change.
     */
    private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session != null && session.isOpened() && isAdded()) {
                onFacebookSessionOpened(session);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFacebookHelper = new UiLifecycleHelper(getActivity(), mStatusCallback);
        mFacebookHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFacebookHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFacebookHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mFacebookHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFacebookHelper.onDestroy();
    }

    /**
     * Opens the active Facebook session, asking the user to log in if allowed.
     *
     * @param pFragment     fragment that receives the log-in result
     * @param pAllowLoginUI true to show the log-in screen when no token is cached
     * @param pPermissions  read permissions to ask for, or null for the default ones
     */
    protected void openActiveSession(Fragment pFragment, boolean pAllowLoginUI, List<String> pPermissions) {
        if (pPermissions == null) {
            Session.openActiveSession(getActivity(), pFragment, pAllowLoginUI, mStatusCallback);
        } else {
            Session.openActiveSession(getActivity(), pFragment, pAllowLoginUI, pPermissions, mStatusCallback);
        }
    }

    /**
     * Called when the Facebook session is open. Does nothing by default.
     */
    protected void onFacebookSessionOpened(Session session) {
    }

    protected UiLifecycleHelper getFacebookHelper() {
        return mFacebookHelper;
    }
}

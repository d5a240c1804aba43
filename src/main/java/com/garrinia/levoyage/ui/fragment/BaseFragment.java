/*
 * Common base for the app's fragments. It ties network requests to the fragment through the
 * Requestable tag and context, and cancels every request filed under that tag through the
 * application object on destroy. It turns on the options menu once the activity exists, sets an
 * A4S view name while resumed and resets it on pause. Subclasses override the no-op hooks for back
 * handling, action bar title and icon, and the selected drawer item.
 */
package com.garrinia.levoyage.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.inputmethod.InputMethodManager;

import com.ad4screen.sdk.A4S;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.TrackingUtils;

public abstract class BaseFragment extends Fragment implements Requestable {
    static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public String getRequestTag() {
        // onDestroy cancels requests by this same value, so requests must be filed with it and an
        // override changes which requests get cancelled.
        return this.toString();
    }

    @Override
    public Context getRequestContext() {
        // Null before attach and after detach.
        return getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        tagA4sView();
    }

    public void onFragmentResume() {

    }

    @Override
    public void onPause() {
        super.onPause();
        resetA4sView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once detached there is no context to reach the application, so pending requests are not
        // cancelled in that case.
        if (getActivity() != null) {
            VPVApplication.getApplicationFromContext(getActivity()).cancelAllRequestByTag(getRequestTag());
        }
    }

    /**
     * Subclasses return true when they consumed the press; BaseWebFragment does so while its page
     * history can go back.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected LoaderManager getLM() {
        // A nested fragment uses its parent's loader and fragment managers rather than its own
        // child-scoped ones.
        return (getParentFragment() != null) ? getParentFragment().getLoaderManager() : getLoaderManager();
    }

    protected FragmentManager getFM() {
        return (getParentFragment() != null) ? getParentFragment().getFragmentManager() : getFragmentManager();
    }

    public String getActionBarTitle(Context context) {
        return null;
    }

    public String getActionBarIconAddress() {
        return null;
    }

    /**
     * -1 matches none of the MENU_ITEM_* ids, so no drawer row is selected.
     */
    public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_NONE_ID;
    }

    protected String getIceFoxText(int resId) {
        return IceFoxUtils.getString(resId, getActivity());
    }

    protected void closeKeyboard() {
        // Needs an attached activity. toggleSoftInput flips the keyboard state, so it would show a
        // hidden keyboard.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items already in the menu so each fragment starts empty; subclasses add their own
        // items after calling super.
        if (menu != null && menu.size() > 0) {
            menu.clear();
        }
    }

    protected A4S getA4S() {
        Activity activity = getActivity();
        // Null when detached or when the host is not a BaseActivity.
        return (activity != null && activity instanceof BaseActivity) ? ((BaseActivity) activity).getA4S() : null;
    }

    /**
     * View name tagged with Ad4Push while this fragment is resumed.
     *
     * @return A view name, or null to tag nothing
     */
    protected String getA4SView() {
        return null;
    }

    private void tagA4sView() {
        String viewName = getA4SView();
        // A null name skips setting the view, while resetA4sView runs on every pause either way.
        if (viewName != null) {
            TrackingUtils.Ad4Push.setView(getA4S(), viewName);
        }
    }

    private void resetA4sView() {
        TrackingUtils.Ad4Push.resetView(getA4S());
    }

}

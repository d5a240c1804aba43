/*
 * Base for the app's dialog fragments. onCreateDialog builds the window from the createDialog and
 * isCanceledOnTouchOutside hooks that subclasses may override. Each fragment also acts as a
 * request owner whose tag is used to cancel its pending requests when it is destroyed. The getLM
 * and getFM helpers choose loader and fragment managers according to whether the dialog is nested
 * in another fragment.
 */
package com.garrinia.levoyage.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.Window;
import android.view.WindowManager;

import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.util.IceFoxUtils;

/**
 * Base class for all dialog
 */
public abstract class BaseDialogFragment extends DialogFragment implements Requestable {

    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    protected Dialog createDialog(Context context) {
        return new Dialog(context);
    }

    @Override
    public String getRequestTag() {
        return this.toString();
    }

    @Override
    public Context getRequestContext() {
        return getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog customDialog = createDialog(getActivity());
        // The no-title feature must be requested before the dialog gets content, which is why it
        // is set on the freshly created dialog. The resize mode lets the window shrink above the
        // soft keyboard.
        customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        customDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());

        return customDialog;
    }

    protected LoaderManager getLM() {
        // A dialog nested in a fragment uses that fragment's loader manager; otherwise it uses its
        // own.
        return this.getParentFragment() != null ? this.getParentFragment().getLoaderManager() : this.getLoaderManager();
    }

    protected FragmentManager getFM() {
        return this.getParentFragment() != null ? this.getChildFragmentManager() : this.getFragmentManager();
    }

    protected String getIceFoxText(int key) {
        return IceFoxUtils.getString(key, this.getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity is null once the fragment is detached. The cancel uses the same tag as
        // getRequestTag, so only requests made under this dialog's tag are dropped.
        if (this.getActivity() != null) {
            VPVApplication.getApplicationFromContext(getActivity()).cancelAllRequestByTag(getRequestTag());
        }
    }

}

/*
 * Shows a loading spinner shared by the whole app. A single static instance is created by show and
 * released by dismissWaitDialog, so callers anywhere can open and close it without holding a
 * reference. A second show while one is open returns the existing dialog rather than stacking
 * another. Back presses close it and, when it was made cancelable, also cancel all pending
 * requests.
 */
package com.garrinia.levoyage.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.util.CompatibilityUtils;

/**
 * A dialog to show when processing request and waiting for response.
 */

public class WaitDialog extends Dialog {
    /**
     * The one live dialog, or null when none is showing; every show and dismiss goes through this
     * field.
     */
    private static WaitDialog waitDialog;
    private boolean isCancelable;

    /**
     * Dismissing first forces a new dialog on the given context, even if one is already open
     * elsewhere.
     */
    public static WaitDialog dismissAndShow(Context context) {
        dismissWaitDialog();
        return show(context, true);
    }

    public static WaitDialog show(Context context) {
        return show(context, true);
    }

    public static WaitDialog show(Context context, boolean isCancelable) {
        if (context == null) {
            return null;
        }

        try {
            // The cast assumes an Activity context. Any exception from it or from showing is
            // swallowed, and the current instance, possibly null, is returned.
            if (waitDialog == null && !((Activity) context).isFinishing()) {
                waitDialog = new WaitDialog(context, isCancelable);
                waitDialog.setCancelable(true);
                waitDialog.show();
            }
        } catch (Exception ignored) {

        }

        return waitDialog;
    }

    public static void dismissWaitDialog() {
        if (waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (Exception e) {

            }
        }
        // Cleared even when dismiss throws, so the next show can create a fresh dialog.
        waitDialog = null;
    }

    private WaitDialog(Context context, boolean isCancelable) {
        super(context, R.style.WaitDialog);
        // Kept only for onBackPressed, which uses it to decide whether to cancel requests.
        this.isCancelable = isCancelable;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The same loader-sized params are used for the spinner inside the layout and for the
        // layout in the dialog window.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (int) getContext().getResources().getDimension(R.dimen.vp_loader_width),
                (int) getContext().getResources().getDimension(R.dimen.vp_loader_height));

        Context context = getContext();
        Drawable drawable = CompatibilityUtils.getDrawable(context.getResources(), R.drawable.anim_loader);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(drawable);
        progressBar.setIndeterminate(true);

        linearLayout.addView(progressBar, linearLayoutParams);

        addContentView(linearLayout, linearLayoutParams);
    }

    @Override
    public void onBackPressed() {
        // When cancelable, back cancels every pending request in the app, not just this screen's.
        // Back closes the dialog either way, so the static instance is released either way.
        if (isCancelable) {
            if (waitDialog.getContext() != null) {
                VPVApplication.getApplicationFromContext(waitDialog.getContext()).cancelAllRequests();
            }
        }
        WaitDialog.dismissWaitDialog();
        super.onBackPressed();
    }
}

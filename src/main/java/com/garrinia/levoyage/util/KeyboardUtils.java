/*
 * Hides the soft keyboard through InputMethodManager. It also judges whether the keyboard is open
 * by asking the manager to show input, then waiting on the calling thread for the result code
 * delivered to a ResultReceiver.
 */
package com.garrinia.levoyage.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility class for Keyboard
 */
public class KeyboardUtils {

    /**
     * Returns true if the soft keyboard is open.
     *
     * @param context The application context
     * @return true if the soft keyboard is open, false otherwise
     */
    public static boolean getSoftKeyboardState(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        IMMResult result = new IMMResult(); // see below
        // The reported code lands in result, and getResult then blocks for up to about one second.
        imm.showSoftInput(null, 0, result);
        return result.getResult();
    }

    public static void hideKeyboard(Context pContext, View pView) {
        InputMethodManager in = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(pView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = activity != null ? (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE) : null;

        // Does nothing when the activity is null, the service is missing or no view has focus,
        // since the window token comes from the focused view.
        if (activity != null && imm != null && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    private static class IMMResult extends ResultReceiver {
        /**
         * -1 means no code has arrived yet. The field is volatile because onReceiveResult writes
         * it from a thread other than the poller.
         */
        public volatile int result = -1;

        public IMMResult() {
            // A null handler makes the callback run directly on the delivering thread instead of
            // being posted to a looper.
            super(null);
        }

        @Override
        public void onReceiveResult(int r, Bundle data) {
            result = r;
        }

        // poll result value for up to 1000 milliseconds
        public boolean getResult() {
            int attempts = 0;
            try {
                // Waits for at most 20 sleeps of 50 ms, and an interrupt ends the wait early.
                while (result == -1 && attempts < 1000) {
                    Thread.sleep(50);
                    attempts += 50;
                }
            } catch (InterruptedException e) {
            }
            // Only the two shown codes count as open, so a timeout leaves -1 and gives false.
            return result == InputMethodManager.RESULT_UNCHANGED_SHOWN ||
                    result == InputMethodManager.RESULT_SHOWN;
        }
    }


}

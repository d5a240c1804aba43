/*
 * Builds toasts from a custom layout and keeps at most one of them alive at a time. makeToast
 * inflates the layout, puts the message in its text view, places the toast near the bottom using a
 * dimension offset, cancels the toast stored in the static TOAST and stores the new one. Each
 * public method builds a toast this way, restyles the text pink with a leading icon, moves it to
 * the top at the caller's offset and shows it. Because TOAST is shared, showing either kind of
 * toast cancels whichever toast came before it.
 */
package com.garrinia.levoyage.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrinia.levoyage.ui.widget.FormattedTextView;
import com.garrinia.levoyage.util.IceFoxUtils;

public class ToastManager
{
    private static final int DEFAULT_GRAVITY = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * Holds the last toast built by makeToast, so that the next call can cancel it before another
     * one appears.
     */
    private static Toast TOAST;

    @SuppressLint("ShowToast")
    private static Toast makeToast(Context context, String message)
    {
        // The text passed here is empty because the default view is replaced by the inflated
        // custom layout just below.
        Toast toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);

        View yourAwesomeView = (LayoutInflater.from(context.getApplicationContext())).inflate(com.garrinia.levoyage.R.layout.toast_custom, null);

        TextView yourAwesomeMessageTextView = (TextView) yourAwesomeView.findViewById(com.garrinia.levoyage.R.id.toast_text);
        toast.setView(yourAwesomeView);

        int yOffSet = context.getResources().getDimensionPixelSize(com.garrinia.levoyage.R.dimen.toast_y_offset);
        // This bottom placement is only a default, since both public methods call setGravity again
        // before show.
        toast.setGravity(DEFAULT_GRAVITY, 0, yOffSet);

        yourAwesomeMessageTextView.setText(message);

        // Null only before the first toast has been built.
        if (TOAST != null)
        {
            TOAST.cancel();
        }
        TOAST = toast;

        return toast;
    }

    public static void onScrollToCurrentOperations(Context context, int topOffset)
    {
        final String message = IceFoxUtils.getString(com.garrinia.levoyage.R.string.mob_voyage_home_global_button_current, context);
        Toast toast = makeToast(context, message);

        // The cast requires the layout to put a FormattedTextView at toast_text; any other view
        // type there throws ClassCastException.
        FormattedTextView yourAwesomeMessageTextView = (FormattedTextView) toast.getView().findViewById(com.garrinia.levoyage.R.id.toast_text);
        yourAwesomeMessageTextView.setTextColor(context.getResources().getColor(com.garrinia.levoyage.R.color.pink));
        yourAwesomeMessageTextView.setCompoundDrawablesWithIntrinsicBounds(com.garrinia.levoyage.R.drawable.ventes_en_cours_active, 0, 0, 0);


        // Overrides the bottom gravity set in makeToast, so topOffset is a pixel offset measured
        // down from the top edge.
        toast.setGravity(Gravity.TOP, 0, topOffset);
        toast.show();
    }

    public static void onScrollToUpcomingOperations(Context context, int topOffset)
    {
        final String message = IceFoxUtils.getString(com.garrinia.levoyage.R.string.mob_voyage_home_global_button_shortly, context);
        Toast toast = makeToast(context, message);

        FormattedTextView yourAwesomeMessageTextView = (FormattedTextView) toast.getView().findViewById(com.garrinia.levoyage.R.id.toast_text);
        yourAwesomeMessageTextView.setTextColor(context.getResources().getColor(com.garrinia.levoyage.R.color.pink));
        yourAwesomeMessageTextView.setCompoundDrawablesWithIntrinsicBounds(com.garrinia.levoyage.R.drawable.ventes_a_venir_active, 0, 0, 0);


        toast.setGravity(Gravity.TOP, 0, topOffset);
        toast.show();
    }

}

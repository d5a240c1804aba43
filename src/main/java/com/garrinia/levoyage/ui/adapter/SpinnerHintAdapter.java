/*
 * A String ArrayAdapter for spinners that keeps a hint text supplied through setHint.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinnerHintAdapter extends ArrayAdapter<String> {

    private String mHintText;

    public SpinnerHintAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public void setHint(String hint) {
        mHintText = hint;
    }

}

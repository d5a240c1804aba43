/*
 * A CheckBox that passes its construction-time text and any error text through
 * IceFoxUtils.getString, and offers setters that take a string resource id. It reads no custom
 * attributes and sets no font. It also keeps its current text when state is restored.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.StringUtils;

/**
 * creation de la checkBox costumisée
 */

public class FormattedCheckBox extends CheckBox {
    public FormattedCheckBox(Context context) {
        super(context);
        if (!isInEditMode()) {
            formatText(context);
        }
    }

    public FormattedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            formatText(context);
        }
    }

    public FormattedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            formatText(context);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The text is captured before the super restore and set again afterwards, so the restored
        // state cannot replace it.
        CharSequence text = getText();
        super.onRestoreInstanceState(state);
        setText(text); //keep the current text after restoring the state
    }

    @Override
    public void setError(CharSequence error) {
        if (error == null) {
            super.setError(null);
        } else {
            super.setError(IceFoxUtils.getString(error));
        }
    }

    public void setTextVp(int stringResId) {
        // If the lookup throws, the exception is swallowed and the current text stays.
        try {
            setText(IceFoxUtils.getString(stringResId, getContext()));
        } catch (Exception e) {
            // ignored, the current text is kept
        }
    }

    public void setTextVpFormat(int strId, Object... params) {
        setText(StringUtils.formatSafe(IceFoxUtils.getString(strId, getContext()), params));
    }

    private void formatText(Context context) {
        // Empty or null text is skipped, so nothing is looked up for a blank label.
        if (getText() != null && !getText().toString().isEmpty()) {
            String text = IceFoxUtils.getString(getText().toString());
            setText(text);
        }
    }
}

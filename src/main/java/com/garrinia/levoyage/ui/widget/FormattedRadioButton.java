/*
 * A RadioButton that passes its construction-time text and any error text through
 * IceFoxUtils.getString, and keeps that text when its state is restored. Unlike FormattedButton,
 * it reads no attributes and sets no font.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.garrinia.levoyage.util.IceFoxUtils;

/**Création du RadioButton customisé
 */
public class FormattedRadioButton extends RadioButton {
    public FormattedRadioButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            formatText(context);
        }
    }

    public FormattedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            formatText(context);
        }
    }

    public FormattedRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            formatText(context);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The current label is captured before the super restore and set again afterwards, so the
        // restored state cannot replace it.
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

    private void formatText(Context context) {
        // Blank or null text is skipped.
        if (getText() != null && !getText().toString().isEmpty()) {
            String text = IceFoxUtils.getString(getText().toString());
            setText(text);
        }
    }
}

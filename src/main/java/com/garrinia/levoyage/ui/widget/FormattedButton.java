/*
 * A Button that takes a font choice and an HTML flag from XML attributes, and passes its initial
 * text, error text and resource-based text through IceFoxUtils.getString. Every constructor calls
 * initView, which does nothing in the layout editor's preview mode.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.FontManager;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.StringUtils;

/**
 * Création du boutton customain
 */

public class FormattedButton extends Button {
    final static String TAG = FormattedButton.class.getSimpleName();
    private boolean mIsHtml;

    private FontManager.AvailableFont mTypeFace;


    public FormattedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public FormattedButton(Context context) {
        super(context);
        initView(context, null);
    }

    public FormattedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            if (attrs != null) {
                // Uses the FormattedTextView styleable, so the same vpTypeface and vpHtml
                // attributes work on this widget.
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormattedTextView);

                int fontFamily = a.getInt(R.styleable.FormattedTextView_vpTypeface, 0);

                // vpTypeface 1, 2 and 3 select a font. The default 0, or any other value, leaves
                // mTypeFace null, and the button keeps its inherited typeface.
                switch (fontFamily) {
                    case 1:
                        mTypeFace = FontManager.AvailableFont.SANS_LIGHT;
                        break;
                    case 2:
                        mTypeFace = FontManager.AvailableFont.SANS_REGULAR;
                        break;
                    case 3:
                        mTypeFace = FontManager.AvailableFont.ROUNDED_LIGHT;
                        break;
                }
                mIsHtml = a.getBoolean(R.styleable.FormattedTextView_vpHtml, false);

                // Both attribute values are already read into locals or fields, so the TypedArray
                // can be recycled before they are used.
                a.recycle();
            }

            // Only text present at construction, such as text set in XML, is processed here; empty
            // or null text is left alone.
            if(getText() != null && !getText().toString().isEmpty()) {
                String text = IceFoxUtils.getString(getText().toString());
                if(mIsHtml) {
                    // Html.fromHtml runs only when vpHtml is true; otherwise the text is shown
                    // literally.
                    setText(Html.fromHtml(text));
                } else {
                    setText(text);
                }
            }

            if (mTypeFace != null) {
                setTypeface(FontManager.getInstance().getFont(mTypeFace));
            }
        }
    }

    public void setTextVp(int stringResId) {
        // Any exception from the lookup is swallowed, so the button keeps its previous text.
        try {
            setText(IceFoxUtils.getString(stringResId, getContext()));
        } catch (Exception e) {
            // ignored, the current text is kept
        }
    }

    @Override
    public void setError(CharSequence error) {
        // A null error clears the error directly and does not pass through IceFoxUtils.getString.
        if (error == null) {
            super.setError(null);
        } else {
            super.setError(IceFoxUtils.getString(error));
        }
    }

    public void setTextVpFormat(int strId, Object... params) {
        // StringUtils.formatSafe fills the params into the looked-up string.
        setText(StringUtils.formatSafe(IceFoxUtils.getString(strId, getContext()), params));
    }
}

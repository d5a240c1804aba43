/*
 * An EditText that applies a font selected by the vpTypeface attribute, and passes its hint, text
 * and error text through IceFoxUtils.getString. setText(CharSequence, BufferType) is overridden,
 * so text set by initView, by setTextVpFormat or by any caller also goes through getString. Only
 * the XML-inflation constructors exist.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.FontManager;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.StringUtils;

/**
 * Creation du EditText costumisé
 */

public class FormattedEditText extends EditText {
    final static String TAG = FormattedEditText.class.getSimpleName();


    private FontManager.AvailableFont mTypeFace;


    public FormattedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public FormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Does nothing in the layout editor's preview mode, so the preview shows the raw hint, text
     * and font.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormattedTextView);

                int fontFamily = a.getInt(R.styleable.FormattedTextView_vpTypeface, 0);

                // Values 1, 2 and 3 select a font. Any other value leaves mTypeFace null, and no
                // typeface is set below.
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

                a.recycle();
            }

            if (!TextUtils.isEmpty(getHint())) {
                // The argument is a String, so this calls the setHint(String) overload declared
                // below rather than TextView.setHint directly.
                setHint(IceFoxUtils.getString(getHint().toString()));
            }

            if (!TextUtils.isEmpty(getText())) {
                // This setText call reaches the overridden setText(CharSequence, BufferType)
                // below.
                setText(IceFoxUtils.getString(getText().toString()));
            }

            if (mTypeFace != null) {
                setTypeface(FontManager.getInstance().getFont(mTypeFace));
            }
        }
    }

    /**
     * This only overloads setHint for a static String argument. A hint passed as another
     * CharSequence type goes to the inherited setHint unchanged.
     */
    public void setHint(String text) {
        super.setHint(IceFoxUtils.getString(text));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(IceFoxUtils.getString(text), type);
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
        setText(StringUtils.formatSafe(IceFoxUtils.getString(strId, getContext()), params));
    }
}

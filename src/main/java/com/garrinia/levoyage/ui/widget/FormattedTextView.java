/*
 * A TextView that applies a font chosen by the vpTypeface attribute, defaulting to SANS_LIGHT, and
 * can render its initial text as HTML when vpHtml is set. Its text and error text are passed
 * through IceFoxUtils.getString. DateDisplayPicker extends it, so these steps also run for that
 * picker. The class also catches ActivityNotFoundException during touch handling and keeps its
 * text across state restores.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.FontManager;
import com.garrinia.levoyage.util.IceFoxUtils;

/**
 * Création du textView Customisé
 */

public class FormattedTextView extends TextView {
    final static String TAG = FormattedTextView.class.getSimpleName();

    private boolean mIsHtml;

    private FontManager.AvailableFont mTypeFace;

    public FormattedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public FormattedTextView(Context context) {
        super(context);
        initView(context, null);

    }

    public FormattedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The default is assigned before any check, so a view with no attributes, or with
        // vpTypeface 0, still gets SANS_LIGHT. This differs from FormattedButton and
        // FormattedEditText, where the font stays null in those cases.
        mTypeFace = FontManager.AvailableFont.SANS_LIGHT;
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormattedTextView);

                int fontFamily = a.getInt(R.styleable.FormattedTextView_vpTypeface, 0);

                // Only values 1, 2 and 3 change the font; any other value keeps the SANS_LIGHT
                // default set above.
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

                a.recycle();
            }
            // Only non-empty text present at construction is processed, and it is parsed as HTML
            // only when vpHtml was true.
            if (getText() != null && !getText().toString().isEmpty()) {
                String text = IceFoxUtils.getString(getText().toString());
                if (mIsHtml) {
                    setText(Html.fromHtml(text));
                } else {
                    setText(text);
                }
            }

            if (mTypeFace != null) {
                // The font is applied only here, during construction, outside preview mode.
                setTypeface(FontManager.getInstance().getFont(mTypeFace));
            }
        }
    }

    /**
     * This only stores the field. initView, which applies the font, runs only from the
     * constructors, so calling this afterwards does not change the displayed typeface by itself.
     */
    public void setTypeFace(FontManager.AvailableFont mTypeFace) {
        this.mTypeFace = mTypeFace;
    }

    public void setIceFoxText(int textId) {
        setText(IceFoxUtils.getString(textId, getContext()));
    }

    @Override
    public void setError(CharSequence error) {
        // In the layout editor the error is shown as given, without IceFoxUtils.getString.
        if (isInEditMode()) {
            super.setError(error);
        } else if (error == null) {
            super.setError(null);
        } else {
            super.setError(IceFoxUtils.getString(error));
        }

    }

    private void underlineText() {
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void strokeTextView() {
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    // -----------------------------------------------------------------------------
    // Exception management

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        boolean result = false;
        try {
            // Touch handling can start an activity, for example for a tapped link. If no activity
            // handles it, the exception is swallowed and false is returned, so the event counts as
            // unhandled.
            result = super.onTouchEvent(motionEvent);
        } catch (ActivityNotFoundException activityNotFound) {
            // no activity can handle the touched link
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The current text is captured before the super restore and set again afterwards, so the
        // restored state cannot replace it.
        CharSequence text = getText();
        super.onRestoreInstanceState(state);
        setText(text); //keep the current text after restoring the state
    }
}

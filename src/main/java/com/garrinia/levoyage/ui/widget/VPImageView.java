/*
 * Measures an ImageView as a square, as a height derived from the width by a ratio, or normally,
 * chosen by three styled XML attributes read at construction. The square form takes precedence
 * over the ratio.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garrinia.levoyage.R;

public class VPImageView extends ImageView {

    public int placeHolderId;
    // Available form
    public static int SQUARE_FORM = 1;
    public static int DEFAULT_FORM = 0;

    private int mFormType;

    /**
     * -1 marks no ratio; the single-argument constructor skips initAttributes and so leaves this
     * value, the default form and a zero placeholder.
     */
    private float mHRatio = -1;

    public VPImageView(Context context) {
        super(context);
    }

    public VPImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    public VPImageView(Context context, AttributeSet attributeSet, int pDefaultStyle) {
        super(context, attributeSet, pDefaultStyle);
        initAttributes(context, attributeSet);
    }

    private void initAttributes(final Context pContext, final AttributeSet pAttributeSet) {
        final TypedArray a = pContext.obtainStyledAttributes(pAttributeSet, R.styleable.VPImageView);

        // attribute indexes: placeholder, form, height ratio
        placeHolderId = a.getResourceId(R.styleable.VPImageView_vpPlaceholder, 0);
        mFormType = a.getInt(R.styleable.VPImageView_vpShape, DEFAULT_FORM);
        mHRatio = a.getFloat(R.styleable.VPImageView_vpSizeRatio, -1);
        a.recycle();

        // Set imageres for rendering and tests
        if (isInEditMode()) {
            // Only in the layout editor preview is the placeholder set as the image here.
            setImageResource(placeHolderId);
        }

    }

    @Override
    protected void onMeasure(int pWidth, int pHeight) {
        if (mFormType == SQUARE_FORM) {
            // Square size
            super.onMeasure(pWidth, pWidth);
        } else if (mHRatio != -1) {
            int width = View.MeasureSpec.getSize(pWidth);
            // Height is the width divided by the ratio, rounded up: width 1000 with ratio 3 gives
            // 333.33, measured as 334. The incoming height spec is ignored.
            int height = (int) Math.ceil(width / mHRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(pWidth, pHeight);
        }

    }
}

/*
 * Generates pan transitions for a KenBurnsView that slide a crop of the viewport's aspect ratio
 * between the left and right edges of the image. The duration is computed on the first call and
 * then reused. mTransitionCount alternates the pan direction on each call, and the same two rects
 * are reset every call.
 */
package com.garrinia.levoyage.anim;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.Transition;
import com.flaviofaria.kenburnsview.TransitionGenerator;

/**
 * Option on a KenBurn Effect
 */
public class HorizontalTransitionGenerator implements TransitionGenerator {


    private RectF mSrcRect = new RectF();
    private RectF mDstRect = new RectF();

    private long mTransitionDuration = -1;
    private int mTransitionCount = 0;
    private Interpolator mTransitionInterpolator = new AccelerateDecelerateInterpolator();


    @Override
    public Transition generateNextTransition(RectF bounds, RectF viewport) {

        // Returns null when the image has zero width.
        if (bounds.width() == 0) {
            return null;
        }

        // Get an arbitrary duration relative to the image's displayed size.
        if (mTransitionDuration == -1) {
            double smallScreen = 67620.0;
            // Scales with image width times viewport width: 1000 by 676.2 gives
            // 1000*676.2/67620*1000 = 10000 ms.
            mTransitionDuration = (long) (bounds.width() * viewport.width() / smallScreen * 1000.0);
        }

        //Calc the source rect (crop)
        float drawableRatio = bounds.width() / bounds.height();
        float viewportRatio = viewport.width() / viewport.height();
        RectF srcRect;
        // The crop keeps the viewport's shape. A wider image uses its full height, so a 2000x1000
        // image in a 500x500 viewport gives a 1000x1000 crop. Otherwise the full width is used.
        if (drawableRatio > viewportRatio) {
            float cropWidth = bounds.height() / viewport.height() * viewport.width();
            float cropHeight = bounds.height();
            srcRect = new RectF(0f, 0f, cropWidth, cropHeight);
        } else {
            float cropWidth = bounds.width();
            float cropHeight = bounds.width() / viewport.width() * viewport.height();
            srcRect = new RectF(0f, 0f, cropWidth, cropHeight);
        }


        float top;
        float bottom;
        // When the viewport's bottom lies above the image's, the band is centred on half of
        // bounds.bottom and spans viewport.bottom; otherwise it spans the full bounds height.
        if (viewport.bottom < bounds.bottom) {
            top = bounds.bottom / 2f - viewport.bottom / 2f;
            bottom = bounds.bottom / 2f + viewport.bottom / 2f;
        } else {
            top = bounds.top;
            bottom = bounds.bottom;
        }
        // The source rect sits at the left edge and the destination at the right edge, with the
        // same crop width.
        mSrcRect.set(0, top, srcRect.right, bottom);
        mDstRect.set(bounds.right - srcRect.right, top, bounds.right, bottom);

        Transition transition;
        // The first (even) transition pans left to right and each odd one pans back.
        if (mTransitionCount % 2 != 0) {
            transition = new Transition(mDstRect, mSrcRect, mTransitionDuration, mTransitionInterpolator);
        } else {
            transition = new Transition(mSrcRect, mDstRect, mTransitionDuration, mTransitionInterpolator);
        }
        ++mTransitionCount;
        return transition;
    }
}

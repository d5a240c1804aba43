package com.garrinia.levoyage.generator;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.Transition;
import com.flaviofaria.kenburnsview.TransitionGenerator;

/**
 * Pans horizontally between the left and right edges of the drawable and reverses direction on
 * every call.
 */
public class HorizontalTransitionGenerator implements TransitionGenerator {
    static final String TAG = HorizontalTransitionGenerator.class.getSimpleName();

    private RectF mSrcRect = new RectF();
    private RectF mDstRect = new RectF();
    private long mTransitionDuration = -1;
    private int mTransitionCount = 0;
    private Interpolator mTransitionInterpolator;

    public HorizontalTransitionGenerator() {
        this.mTransitionInterpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    public Transition generateNextTransition(RectF drawableBounds, RectF viewportBounds) {
        // An empty drawable gets no transition and leaves the duration uncomputed, so a later
        // drawable with a real size still sets it.
        if (drawableBounds.width() == 0) {
            return null;
        }
        if (mTransitionDuration == -1) {
            // Duration is computed once, from the first drawable and viewport sizes
            mTransitionDuration = (long) (drawableBounds.width() * viewportBounds.width() / 67620.0 * 1000.0);
        }

        final float drawableRatio = drawableBounds.width() / drawableBounds.height();
        final float viewportRatio = viewportBounds.width() / viewportBounds.height();

        // What is the maximum crop possible for the current displayed drawable,
        // while keeping a ratio equal to the one of the viewport?
        RectF maxCrop;

        if (drawableRatio > viewportRatio) {
            maxCrop = new RectF(
                    0,
                    0,
                    // One dimension will be less than the drawable's
                    viewportBounds.width() * (drawableBounds.height() / viewportBounds.height()),
                    // The other dimension will be the maximum possible, because it'll perfectly fit the drawable
                    drawableBounds.height()
            );
        } else {
            maxCrop = new RectF(
                    0,
                    0,
                    // One dimension will be the maximum possible, because it'll perfectly fit the drawable
                    drawableBounds.width(),
                    // The other dimension will be less than the drawable's
                    viewportBounds.height() * (drawableBounds.width() / viewportBounds.width())
            );
        }
        float top = drawableBounds.top;
        float bottom = drawableBounds.bottom;
        // This treats bottom as height, so it expects both rects to start at 0. If the viewport is
        // shorter, a band as tall as the viewport is centred: drawable bottom 1000 and viewport
        // bottom 600 give top 200 and bottom 800.
        if (viewportBounds.bottom < drawableBounds.bottom) {
            top = drawableBounds.bottom / 2 - viewportBounds.bottom / 2;
            bottom = drawableBounds.bottom / 2 + viewportBounds.bottom / 2;
        }

        // Both rects share the same vertical band. Source sits on the left edge and destination on
        // the right edge, each maxCrop.right wide.
        mSrcRect.set(0, top, maxCrop.right, bottom);
        mDstRect.set(drawableBounds.right - maxCrop.right, top, drawableBounds.right, bottom);

        Transition transition = null;
        // The first call (count 0) pans from the right edge to the left, and each later call swaps
        // direction.
        if (mTransitionCount % 2 != 0) {
            transition = new Transition(mSrcRect, mDstRect, mTransitionDuration, mTransitionInterpolator);
        } else {
            transition = new Transition(mDstRect, mSrcRect, mTransitionDuration, mTransitionInterpolator);
        }

        mTransitionCount++;

        return transition;
    }
}

package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.garrinia.levoyage.util.LogUtils;

import java.lang.reflect.Field;

/**
 * ViewPager whose page settling can be slowed down: every scroll the pager starts (a fling, a
 * release or setCurrentItem) lasts setScrollDurationFactor times longer.
 */
public class VelocityViewPager extends ViewPager {

    static final String TAG = VelocityViewPager.class.getSimpleName();

    private DurationScroller mScroller;

    public VelocityViewPager(Context context) {
        super(context);
        installScroller();
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /**
     * ViewPager keeps its Scroller in a private field: it is replaced by one that stretches the
     * durations.
     */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            mScroller = new DurationScroller(getContext());
            field.set(this, mScroller);
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "Scroll duration cannot be changed: " + e.getMessage());
            mScroller = null;
        }
    }

    /**
     * 1 keeps the normal speed; 4 makes every page change four times as long.
     */
    public void setScrollDurationFactor(double factor) {
        if (mScroller != null) {
            mScroller.mFactor = factor;
        }
    }

    private static class DurationScroller extends Scroller {

        /**
         * The pager's own easing: fast start, slow end.
         */
        private static final Interpolator EASE_OUT = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        double mFactor = 1;

        DurationScroller(Context context) {
            super(context, EASE_OUT);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}

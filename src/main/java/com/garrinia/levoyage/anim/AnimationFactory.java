/*
 * Builds view animations: a two-half 3D flip for switching a ViewAnimator's children, empty
 * listener adapters, and a fade helper that changes a view's alpha and visibility. flipAnimation
 * makes a pair of FlipAnimation halves, the outgoing one at index 0 and the incoming one at index
 * 1. The flipTransition methods install that pair as the ViewAnimator's out and in animations
 * before moving one child. AlphaLayerAnimation keeps one isAnimating flag, so a show or hide
 * request made while a fade is running is ignored.
 */
package com.garrinia.levoyage.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ViewAnimator;

public class AnimationFactory {

    /**
     * Create a flip animation between two view
     */
    public static Animation[] flipAnimation(View fromView, View toView, FlipDirection direction, long duration, Interpolator interpolator) {
        Animation[] result = new Animation[2];

        // Both halves pivot on the centre of fromView, so it must already be laid out; with zero
        // width and height the pivot falls on its top-left corner.
        float centerX = fromView.getWidth() / 2.0f;
        float centerY = fromView.getHeight() / 2.0f;
        float depthZ = 0.5f;
        Animation flip = new FlipAnimation(direction.getStartDegreeForFirstView(), direction.getEndDegreeForFirstView(), centerX, centerY, depthZ, FlipAnimation.ScaleUpDownEnum.SCALE_DOWN);
        flip.setDuration(duration);
        flip.setFillAfter(true);
        // A null interpolator falls back to linear; the second half repeats this check.
        flip.setInterpolator(interpolator == null ? new LinearInterpolator() : interpolator);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(flip);
        // Slot 0 is the outgoing half: it rotates from 0 to plus or minus 90 degrees and scales
        // down.
        result[0] = set;

        flip = new FlipAnimation(direction.getStartDegreeForSecondView(), direction.getEndDegreeForSecondView(), centerX, centerY, depthZ, FlipAnimation.ScaleUpDownEnum.SCALE_UP);
        flip.setDuration(duration);
        flip.setFillAfter(true);
        flip.setInterpolator(interpolator == null ? new LinearInterpolator() : interpolator);
        // Delaying the incoming half by one duration makes the halves play back to back, so 250 ms
        // halves give a 500 ms flip.
        flip.setStartOffset(duration);

        set = new AnimationSet(true);
        set.addAnimation(flip);
        result[1] = set;

        return result;
    }

    /**
     * Build a simple flip transition between 2 child of a viewAnimator
     *
     * @param viewAnimator
     * @param direction    flip direction
     */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
        View fromView = viewAnimator.getCurrentView();
        int currentIndex = viewAnimator.getDisplayedChild();
        // The index wraps after the last child: with 3 children and child 2 shown, nextIndex is 0.
        int nextIndex = (currentIndex + 1) % viewAnimator.getChildCount();
        View toView = viewAnimator.getChildAt(nextIndex);
        // Wrapping back to an earlier child reverses the spin, so the last-to-first flip turns the
        // opposite way.
        if (nextIndex < currentIndex) {
            direction = direction.theOtherDirection();
        }
        Animation[] animations = AnimationFactory.flipAnimation(fromView, toView, direction, 250, new LinearInterpolator());
        viewAnimator.setOutAnimation(animations[0]);
        viewAnimator.setInAnimation(animations[1]);
        // showNext runs the out animation on the current child and the in animation on the next
        // one.
        viewAnimator.showNext();
    }

    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction, int index) {
        View fromView = viewAnimator.getCurrentView();
        int currentIndex = viewAnimator.getDisplayedChild();
        int nextIndex = (currentIndex + 1) % viewAnimator.getChildCount();

        View toView = viewAnimator.getChildAt(nextIndex);
        // Unlike the two-argument version, the direction is used as given and never reversed.
        Animation[] animations = AnimationFactory.flipAnimation(fromView, toView, direction, 250, new LinearInterpolator());
        viewAnimator.setOutAnimation(animations[0]);
        viewAnimator.setInAnimation(animations[1]);

        // Moves only one step: a higher index shows the next child, except going from child 0 to
        // the last child, which is treated as one step backwards. With 4 children, current 0 and
        // index 3, showPrevious runs.
        if (index > currentIndex) {
            if (currentIndex == 0 && index == viewAnimator.getChildCount() - 1) {
                viewAnimator.showPrevious();
            } else {
                viewAnimator.showNext();
            }
        } else {
            viewAnimator.showPrevious();
        }

    }

    /**
     * The first view turns from 0 to 90 (LEFT_RIGHT) or to -90 (RIGHT_LEFT), and the second view
     * starts at the opposite angle and ends at 0, so it turns in from the other edge.
     */
    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT;

        public float getStartDegreeForFirstView() {
            return 0;
        }

        public float getStartDegreeForSecondView() {
            float val = 0;
            switch (this) {
                case LEFT_RIGHT:

                    val = -90;
                    break;
                case RIGHT_LEFT:
                    val = 90;
                    break;
            }
            return val;
        }

        public float getEndDegreeForFirstView() {
            float val = 0;
            switch (this) {
                case LEFT_RIGHT:
                    val = 90;
                    break;
                case RIGHT_LEFT:
                    val = -90;
                    break;
            }
            return val;
        }

        public float getEndDegreeForSecondView() {
            return 0;
        }

        public FlipDirection theOtherDirection() {
            FlipDirection val = null;
            switch (this) {
                case LEFT_RIGHT:
                    val = RIGHT_LEFT;
                    break;
                case RIGHT_LEFT:
                    val = LEFT_RIGHT;
                    break;
            }
            return val;
        }
    }


    /**
     * Empty callbacks, so a subclass overrides only the events it needs.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Same empty-adapter pattern for property Animator listeners, including cancel.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {


        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * One instance shares a single isAnimating flag across every view passed to it, so one fade
     * blocks requests for other views too.
     */
    public static class AlphaLayerAnimation {

        private boolean isAnimating = false;

        public ObjectAnimator createObjectAnimator(final View pView, boolean hide) {
            // Whole-number alpha bounds: a hide fades 1 to 0 and a show fades 0 to 1.
            final int alphaBegin = hide ? 1 : 0;
            final int alphaEnd = hide ? 0 : 1;

            ObjectAnimator hideIndicatorAnimation = ObjectAnimator.ofFloat(pView, "alpha", alphaBegin, alphaEnd);
            // Fade-in takes 300 ms; fade-out defaults to 100 ms and hideLayerAnimation overrides
            // it with its own duration.
            hideIndicatorAnimation.setDuration(hide ? 100 : 300);
            hideIndicatorAnimation.setInterpolator(new DecelerateInterpolator());
            hideIndicatorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                    // The view is made visible as the animation starts, so a fade-in on an
                    // INVISIBLE or GONE view can be seen.
                    if (pView.getVisibility() != View.VISIBLE) {
                        pView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a fade-out the view becomes INVISIBLE and keeps its layout space. A
                    // cancel ends here too, after onAnimationCancel.
                    if (alphaEnd == 0) {
                        pView.setVisibility(View.INVISIBLE);
                    }
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            return hideIndicatorAnimation;
        }


        public void showLayerAnimation(View pView) {
            // The flag is set before start(), so a second call made before onAnimationStart fires
            // is already ignored; a view that is already visible is left alone.
            if (!isAnimating && pView.getVisibility() != View.VISIBLE) {
                isAnimating = true;
                ObjectAnimator animation = createObjectAnimator(pView, false);
                animation.start();
            }
        }


        public void hideLayerAnimation(View pView) {
            // Uses a 100 ms fade-out.
            hideLayerAnimation(pView, 100);
        }


        public void hideLayerAnimation(View pView, int pDuration) {
            // A null view is ignored, and only a visible view fades out.
            if (!isAnimating && pView != null) {
                if (pView.getVisibility() == View.VISIBLE) {
                    isAnimating = true;
                    ObjectAnimator animation = createObjectAnimator(pView, true);
                    animation.setDuration(pDuration);
                    animation.start();
                }
            }
        }
    }
}

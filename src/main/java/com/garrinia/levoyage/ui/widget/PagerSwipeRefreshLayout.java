/*
 * Lets a SwipeRefreshLayout start a refresh only when a tagged descendant view is found, shown and
 * scrolled to its top. setTargetViewTag names the view, canChildScrollUp finds it lazily by tag
 * through ensureTarget and caches it in mTarget, and canViewScrollUp decides whether it can still
 * move upward.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class PagerSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Stays null until a view carrying mViewTag is found, so the lookup repeats on every check
     * until that view exists in the hierarchy.
     */
    private View mTarget; // child to check whether can scroll up
    private String mViewTag;

    public PagerSwipeRefreshLayout(Context context) {
        super(context);
    }

    public PagerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetViewTag(String viewTag) {
        mViewTag = viewTag;
        mTarget = null; // so ensureTarget() can find new view
    }

    private void ensureTarget() {
        if (mTarget == null) {
            mTarget = findViewWithTag(mViewTag);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (mTarget == null) {
            ensureTarget();
        }

        // Returning true blocks the pull-to-refresh gesture, so a missing or hidden target blocks
        // it too.
        return mTarget == null || !mTarget.isShown() || canViewScrollUp(mTarget);
    }

    private static boolean canViewScrollUp(View view) {
        // From API 14 the platform answers directly; below that, a list counts as scrolled when
        // its first visible item is past position 0 or its first child sits above the top padding,
        // and any other view when scrollY is positive.
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(view, -1);
        } else if (view instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) view;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                    .getTop() < absListView.getPaddingTop());
        } else {
            return view.getScrollY() > 0;
        }
    }
}

/*
 * Animates ViewPager pages as they scroll: a page leaving to the left slides its operation_list
 * content out while the page itself is held in place, and an incoming page fades and grows from
 * 75% scale. The content view is found once per page and cached in the page's tag.
 */
package com.garrinia.levoyage.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrinia.levoyage.R;

public class OperationsPagerPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Relies on the page's tag being free for this cache; after the first lookup findViewById
        // is skipped.
        View content = (View) view.getTag();
        if (content == null) {
            content = view.findViewById(R.id.operation_list);
            view.setTag(content);
        }

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            content.setTranslationX(pageWidth * position);
            // Offsetting the page by -position widths cancels the pager's scroll, so only the
            // content moves. With width 1000 and position -0.5, content moves -500 and the page
            // +500.
            view.setTranslationX(pageWidth * -position);

            content.setScaleX(1);
            content.setScaleY(1);
            view.setAlpha(1 - position);
            view.setVisibility(View.VISIBLE);

        } else if (position <= 1) { // (0,1]

            view.setTranslationX(pageWidth * -position);

            view.setAlpha(1 - position);
            // Scale grows linearly from 0.75 at position 1 to 1 at 0; at position 0.5 it is 0.75 +
            // 0.25*0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            content.setScaleX(scaleFactor);
            content.setScaleY(scaleFactor);

            if (position == 1) {
                // A page exactly one width to the right is hidden completely.
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}

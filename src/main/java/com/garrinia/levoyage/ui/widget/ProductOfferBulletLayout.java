/*
 * Shows a vertical list of text bullets in which only the first three are visible until a pink
 * toggle line under them is tapped. Callers queue strings with addBulletPoint and then call
 * compile, which rebuilds every child view from the queued list and adds the toggle only when some
 * bullets are hidden. The toggle's click handler sends a click event tagged with the suffix given
 * to compile, then flips isExpanded between showing all bullets and hiding those past the third.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductOfferBulletLayout extends LinearLayout {
    static final int BULLET_DEFAULT_SHOW_NBR = 3;
    /**
     * Strings queued by addBulletPoint; compile never clears this list, so bullets added after one
     * compile are rendered together with the earlier ones on the next compile.
     */
    private List<String> mBulletList = new ArrayList<>();
    private List<FormattedTextView> mBulletViewList = new ArrayList<>();
    private FormattedTextView mShowAll;
    /**
     * Toggle state shared with the click handler; compile resets it to false because the rebuilt
     * bullets start collapsed.
     */
    private boolean isExpanded;

    public ProductOfferBulletLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(VERTICAL);
    }

    public ProductOfferBulletLayout(Context context) {
        this(context, null);
    }

    public void addBulletPoint(String str) {
        mBulletList.add(str);
    }

    /**
     * Must run after the bullets are queued; each call discards all previous child views and the
     * old toggle before rebuilding them.
     */
    public void compile(final String trackSuffix) {
        // reset
        mBulletViewList.clear();
        mShowAll = null;
        isExpanded = false;
        removeAllViews();

        final int bulletCount = mBulletList.size();

        // don't show bullet if no bullet file
        if (bulletCount == 0)
            return;

        Drawable d = null;

        int compoundPadding = (int) DeviceUtils.dipToPx(getContext(), 10);
        int padding = (int) DeviceUtils.dipToPx(getContext(), 5);

        // One params object is shared by every added child: full width, with height wrapping the
        // text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < bulletCount; i++) {
            String bullet = mBulletList.get(i);

            FormattedTextView bulletLbl = new FormattedTextView(getContext());
            bulletLbl.setText(bullet);
            bulletLbl.setTextSize(13);
            bulletLbl.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            bulletLbl.setCompoundDrawablePadding(compoundPadding);
            bulletLbl.setGravity(Gravity.CENTER_VERTICAL);
            bulletLbl.setPadding(padding, padding, padding, padding);

            // set gone bullets which are over BULLET_DEFAULT_SHOW_NBR
            if (i >= BULLET_DEFAULT_SHOW_NBR) {
                // With five bullets, indices 3 and 4 start GONE, so they take no space until the
                // toggle expands them.
                bulletLbl.setVisibility(View.GONE);
            }

            addView(bulletLbl, layoutParams);
            mBulletViewList.add(bulletLbl);
        }

        // The toggle is added only when some bullet is hidden, past BULLET_DEFAULT_SHOW_NBR.
        if (bulletCount > BULLET_DEFAULT_SHOW_NBR) {
            // add show more textview
            mShowAll = new FormattedTextView(getContext());
            mShowAll.setTextColor(getResources().getColor(R.color.pink));
            mShowAll.setGravity(Gravity.RIGHT);
            String showMore = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_button_more_details, getContext());
            mShowAll.setText(showMore);
            mShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    // The same event is sent on every tap, whether the tap expands or collapses
                    // the list.
                    XitiUtils.sendXitiClic(ProductOfferBulletLayout.this.getContext(), "afficher_plus::" + trackSuffix, XitiUtils.XitiLevel.LV5, ATParams.clicType.action);
                    // isExpanded is true while every bullet is shown. It starts false, so the
                    // first tap expands and switches the label to "less details".
                    if (!isExpanded) {
                        for (TextView text : mBulletViewList) {
                            text.setVisibility(View.VISIBLE);
                        }
                        isExpanded = true;
                        mShowAll.setText(IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_button_less_details, getContext()));
                    } else {
                        isExpanded = false;
                        mShowAll.setText(IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_button_more_details, getContext()));
                        // Collapsing hides index 3 onward again; bulletCount is the value captured
                        // when compile ran, which equals the size of mBulletViewList.
                        for (int i = 0; i < bulletCount; i++) {
                            if (i > BULLET_DEFAULT_SHOW_NBR - 1) {
                                mBulletViewList.get(i).setVisibility(View.GONE);
                                requestLayout();
                            }
                        }

                    }
                }
            });
            addView(mShowAll, layoutParams);
        }
    }

}

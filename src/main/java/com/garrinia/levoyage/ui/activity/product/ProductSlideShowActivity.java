/*
 * Shows the image URLs passed as a string array extra in a ViewPager built in code on a black
 * background. SlideShowAdapter creates one fit-centred ImageView per page, loads its URL through
 * ImageLoaderUtils, and removes the view when the pager drops the page. On first creation the
 * pager jumps to the index of the initial URL.
 */
package com.garrinia.levoyage.ui.activity.product;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.util.ImageLoaderUtils;

import java.util.Arrays;

/**
 * Full-screen slide show of a product's images, one per page. It opens on the image whose URL is
 * given, or on the first one.
 */
public class ProductSlideShowActivity extends BaseActivity {

    static final String EXTRA_PRODUCT_SLIDE_SHOW = "EXTRA_PRODUCT_SLIDE_SHOW";
    /**
     * Holds a URL from the slide show array, not an index.
     */
    static final String EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION = "EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION";

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] slideShow = getIntent().getStringArrayExtra(EXTRA_PRODUCT_SLIDE_SHOW);
        // With no array the pager gets zero pages instead of failing on a null array.
        if (slideShow == null) {
            slideShow = new String[0];
        }

        mPager = new ViewPager(this);
        mPager.setBackgroundColor(getResources().getColor(R.color.black));
        setContentView(mPager);
        mPager.setAdapter(new SlideShowAdapter(slideShow));

        // The pager keeps its page through a recreation.
        if (savedInstanceState == null) {
            String initPath = getIntent().getStringExtra(EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION);
            // Matching uses equals, and a missing or null URL gives -1. With {a, b, c} and "c",
            // the position is 2. With "a", it is 0, already the pager's default page, so it is
            // skipped like -1.
            int position = Arrays.asList(slideShow).indexOf(initPath);
            if (position > 0) {
                // False jumps straight to the page, without the scroll animation.
                mPager.setCurrentItem(position, false);
            }
        }
    }

    private static class SlideShowAdapter extends PagerAdapter {

        private final String[] mImageUrls;

        SlideShowAdapter(String[] pImageUrls) {
            mImageUrls = pImageUrls;
        }

        @Override
        public int getCount() {
            return mImageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The view is attached before the load starts, so the loader fills a view already
            // shown on the page.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoaderUtils.loadMediaBitmap(mImageUrls[position], image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, which is also why
            // isViewFromObject can compare by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

/*
 * Pages a given list of already-built fragments in a ViewPager without creating any itself; a null
 * list gives zero pages.
 */
package com.garrinia.levoyage.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ProductCatalogPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mTemplates;

    public ProductCatalogPagerAdapter(FragmentManager fragmentManager, List<Fragment> templates) {
        super(fragmentManager);
        mTemplates = templates;
    }

    @Override
    public float getPageWidth(int position) {
        // The first page fills the pager; later pages take 90% of its width so the following page
        // partly shows.
        return position == 0 ? 1.0f : 0.9f;
    }

    @Override
    public Fragment getItem(int position) {
        return mTemplates == null ? null : mTemplates.get(position);
    }

    @Override
    public int getCount() {
        return mTemplates == null ? 0 : mTemplates.size();
    }
}

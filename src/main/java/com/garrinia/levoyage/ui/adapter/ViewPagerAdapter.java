package com.garrinia.levoyage.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrinia.levoyage.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments. The item id is the position, so each page is
 * tagged "android:switcher:<pager id>:<position>" and can be found by that tag.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mFragmentList;

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragmentList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}

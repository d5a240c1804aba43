/*
 * Supplies the three pages of the welcome pager, each a WelcomeFragment built from an
 * illustration, a title string and a body string. The pager reads getCount for the number of pages
 * and calls getItem to build each page.
 */
package com.garrinia.levoyage.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.fragment.WelcomeFragment;

/**
 * Holds the logic for Welcome screen adapter
 */
public class WelcomeAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the number of cases in getItem, since a position without a case returns null.
     */
    private static final int TOTAL_ITEM = 3;

    public WelcomeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        WelcomeFragment fragment = null;
        switch (position) {
            case 0:
                // The first page passes 0 in the title slot instead of a string resource.
                fragment = WelcomeFragment.newInstance(R.drawable.wp_1, 0, R.string.mob_voyage_prelogin_authentication_wp1_text);
                break;

            case 1:
                fragment = WelcomeFragment.newInstance(R.drawable.wp_2, R.string.mob_voyage_prelogin_authentication_wp3_title, R.string.mob_voyage_prelogin_authentication_wp3_text);
                break;

            case 2:
                fragment = WelcomeFragment.newInstance(R.drawable.wp_3, R.string.mob_voyage_prelogin_authentication_wp4_title, R.string.mob_voyage_prelogin_authentication_wp4_text);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return TOTAL_ITEM;
    }
}

package com.garrinia.levoyage.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrinia.levoyage.ui.fragment.EmptyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding the catalog panes
 */
public class CatalogPaneAdapter extends FragmentPagerAdapter {

  /**
   * These constants are list indexes as well as page numbers, so the list order must match them.
   */
  public static final int EXIT_PAGE = 0;
  public static final int DEFAULT_PAGE = 1;
  public static final int UNIVERSE_LIST_PAGE = 2;
  public static final int PRODUCT_LIST_PAGE = 3;

  private List<Fragment> mFragmentList;

  private FragmentManager mFm;

  /**
   * Default constructor
   * @param fm Manager
   */
  public CatalogPaneAdapter(FragmentManager fm) {
    super(fm);
    mFm = fm;
    mFragmentList = new ArrayList<>();
    // Two placeholder panes fill indexes 0 and 1 so the universe pane can later be inserted at
    // index 2.
    mFragmentList.add(EXIT_PAGE, new EmptyFragment());
    mFragmentList.add(DEFAULT_PAGE, new EmptyFragment());
  }

  /**
   * Constructor handling a list of fragments
   * @param fm Manager
   * @param fragments  List of fragments
   */
  public CatalogPaneAdapter(FragmentManager fm, List<Fragment> fragments) {
    super(fm);
    mFm = fm;
    mFragmentList = fragments;
  }

  @Override
  public Fragment getItem(int position) {
    return mFragmentList.get(position);
  }

  @Override
  public int getItemPosition(Object object) {
    // Returning POSITION_NONE for fragments no longer in the list makes the pager drop their pages
    // on notifyDataSetChanged.
    int index = mFragmentList.indexOf(object);
    if (index == -1)
      index = POSITION_NONE;
    return index;
  }

  @Override public float getPageWidth(int position) {
    return 0.5F;
  }

  @Override
  public int getCount() {
    return mFragmentList.size();
  }

  public List<Fragment> getFragmentList() {
    return mFragmentList;
  }

  public void addUniverseListFragment(Fragment fragment) {
    // The product pane at index 3 is removed first; in the reverse order it would shift to index 2
    // and survive. Each old pane leaves the manager too, as in addProductListFragment.
    if (mFragmentList.size() == 4) mFm.beginTransaction().remove(mFragmentList.remove(PRODUCT_LIST_PAGE)).commitNowAllowingStateLoss();
    if (mFragmentList.size() == 3) mFm.beginTransaction().remove(mFragmentList.remove(UNIVERSE_LIST_PAGE)).commitNowAllowingStateLoss();
    mFragmentList.add(UNIVERSE_LIST_PAGE, fragment);
    notifyDataSetChanged();
  }

  public void addProductListFragment(Fragment fragment) {
    if (mFragmentList.size() == 4) {
      // FragmentPagerAdapter reuses a fragment already attached for a position, so the old one
      // leaves the manager first (now, not on a later turn), or it would be shown instead of the new one.
      mFm.beginTransaction().remove(mFragmentList.get(PRODUCT_LIST_PAGE)).commitNowAllowingStateLoss();
      mFragmentList.remove(PRODUCT_LIST_PAGE);
    }
    // Needs at least three panes, otherwise inserting at index 3 throws.
    mFragmentList.add(PRODUCT_LIST_PAGE, fragment);
    notifyDataSetChanged();
  }

  public void removeProductListFragment() {
    if (mFragmentList.size() == 4) {
      mFm.beginTransaction().remove(mFragmentList.get(PRODUCT_LIST_PAGE)).commitAllowingStateLoss();
      mFragmentList.remove(PRODUCT_LIST_PAGE);
    }

    notifyDataSetChanged();
  }
}

/*
 * Pages through favorites, building a new FavoriteReminderFragment for each position from the
 * favorite at that position. getFavorite lets a caller reach the model behind a page. The list
 * must not be null, since getCount reads its size directly.
 */
package com.garrinia.levoyage.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.ui.fragment.alerts.FavoriteReminderFragment;

import java.util.List;

public class FavoriteRemindAdapter extends FragmentStatePagerAdapter {

  private List<Favorite> mFavoriteList;

  public FavoriteRemindAdapter(FragmentManager fm, List<Favorite> favoriteList) {
    super(fm);
    mFavoriteList = favoriteList;
  }

  public Favorite getFavorite(int position) {
    return mFavoriteList.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    return FavoriteReminderFragment.newInstance(mFavoriteList.get(position));
  }

  @Override
  public int getCount() {
    return mFavoriteList.size();
  }


}

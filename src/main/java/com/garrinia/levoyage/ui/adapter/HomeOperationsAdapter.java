/*
 * Builds the home tabs, each an operations list fragment paired with its title. The first tab is
 * always present and gets -1. One more tab each for types 0 to 3 is added only if
 * OperationDataSource reports operations of that type, so there are one to five pages. getItem
 * hands back the fragments made in the constructor, and getPageTitle renders the stored title in
 * the regular sans font.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.manager.FontManager;
import com.garrinia.levoyage.ui.fragment.operation.OperationsListFragment;
import com.garrinia.levoyage.util.IceFoxUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeOperationsAdapter extends FragmentStatePagerAdapter {

  /**
   * Page order is insertion order; each pair holds a title and its fragment.
   */
  private List<Pair<String, OperationsListFragment>> mFragmentList = new ArrayList<>();
  private Context mContext;

  public HomeOperationsAdapter(FragmentManager fm, Context context) {
    super(fm);
    mContext = context.getApplicationContext();
    addFragment(R.string.mob_voyage_home_global_button_filter_accueil, OperationsListFragment.newInstance(false, -1));
    // Positions need not equal types. With only types 1 and 3 present, the pages are -1, 1 and 3,
    // so the type-3 list sits at position 2.
    if (OperationDataSource.hasOperationsbyType(0))
      addFragment(R.string.mob_voyage_home_global_button_filter_sejour, OperationsListFragment.newInstance(false, 0));
    if (OperationDataSource.hasOperationsbyType(1))
      addFragment(R.string.mob_voyage_home_global_button_filter_hotel, OperationsListFragment.newInstance(false, 1));
    if (OperationDataSource.hasOperationsbyType(2))
      addFragment(R.string.mob_voyage_home_global_button_filter_vol, OperationsListFragment.newInstance(false, 2));
    if (OperationDataSource.hasOperationsbyType(3))
      addFragment(R.string.mob_voyage_home_global_button_filter_filtre5, OperationsListFragment.newInstance(false, 3));
  }

  private void addFragment(int titleResId, OperationsListFragment fragment) {
    // Titles are resolved once with the application context and stored as strings.
    addFragment(IceFoxUtils.getString(titleResId, mContext), fragment);
  }

  private void addFragment(String title, OperationsListFragment fragment) {
    mFragmentList.add(new Pair<>(title, fragment));
  }

  @Override
  public OperationsListFragment getItem(int position) {
    return mFragmentList.get(position).second;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // The font is fetched on each call and captured by the span below.
    final Typeface sansRegular = FontManager.getInstance().getFont(FontManager.AvailableFont.SANS_REGULAR);
    CharSequence text = mFragmentList.get(position).first;
    SpannableStringBuilder s = new SpannableStringBuilder(text);
    // A Typeface is no span; this span sets it on the paint that draws the title.
    s.setSpan(new MetricAffectingSpan() {
      // Both hooks set the font, so the title is measured and drawn with the same widths.
      @Override public void updateMeasureState(TextPaint p) { p.setTypeface(sansRegular); }
      @Override public void updateDrawState(TextPaint p) { p.setTypeface(sansRegular); }
    }, 0, text.length(), 0);
    return s;
  }

  @Override
  public int getCount() {
    return mFragmentList.size();
  }
}

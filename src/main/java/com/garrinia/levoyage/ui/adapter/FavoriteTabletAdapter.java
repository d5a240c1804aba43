/*
 * Lists favorites as rows with an icon, a title and an expiry text, plus a selection mark shown
 * only in update mode. getView reuses rows through a ViewHolder kept as the view tag and binds the
 * favorite on every call. setUpdateMode switches the mode and redraws the list. The mark reflects
 * each favorite's own selected flag.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.util.IceFoxUtils;

import java.util.List;

public class FavoriteTabletAdapter extends BaseAdapter {

  private LayoutInflater mInflater;
  private List<Favorite> mFavoriteList;
  private int mExpiryColor;
  private int mNormalTitleColor;
  private int mNormalExpiryColor;
  private ImageLoader mImageLoader;
  private Context mContext;
  /**
   * Starts off, so the selection mark stays hidden until setUpdateMode(true) is called.
   */
  private boolean isUpdateModeEnable = false;

  public FavoriteTabletAdapter(Context context) {
    this(context, null);
  }

  public FavoriteTabletAdapter(Context context, List<Favorite> favoriteList) {
    mImageLoader = ImageLoader.getInstance();
    mContext = context.getApplicationContext();
    mInflater = LayoutInflater.from(context);
    mFavoriteList = favoriteList;
    mExpiryColor = context.getResources().getColor(R.color.pink);
    mNormalTitleColor = context.getResources().getColor(R.color.black);
    mNormalExpiryColor = context.getResources().getColor(R.color.gray);
  }

  public void setUpdateMode(boolean state) {
    // Entering the mode clears the selected flag on every Favorite object in the list, so all rows
    // start unchecked; leaving the mode keeps the flags as they are.
    if (state && mFavoriteList != null) {
      for (Favorite favorite : mFavoriteList)
        favorite.selected = false;
    }
    isUpdateModeEnable = state;
    // Redraws all rows, since the mark's visibility changes for each one.
    notifyDataSetChanged();
  }

  public void swapList(List<Favorite> favoriteList) {
    mFavoriteList = favoriteList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mFavoriteList == null ? 0 : mFavoriteList.size();
  }

  @Override
  public Favorite getItem(int position) {
    return mFavoriteList == null ? null : mFavoriteList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids come from the favorite's getId; a null list gives 0.
    return mFavoriteList == null ? 0 : getItem(position).getId();
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {
    ViewHolder holder;
    // Views are looked up only when a row is first inflated; recycled rows bring their holder in
    // the tag.
    if (rowView == null) {
      rowView = mInflater.inflate(R.layout.view_favorite, parent, false);

      holder = new ViewHolder();
      holder.icon = (ImageView) rowView.findViewById(R.id.favorite_icon);
      holder.title = (TextView) rowView.findViewById(R.id.favorite_title_lbl);
      holder.expiry = (TextView) rowView.findViewById(R.id.favorite_expiry_lbl);
      holder.selected = (ImageView) rowView.findViewById(R.id.favorite_selection_btn);


      rowView.setTag(holder);
    } else {
      holder = (ViewHolder) rowView.getTag();
    }

    Favorite favorite = getItem(position);

    mImageLoader.displayImage(favorite.iconUrl, holder.icon);
    String expireStr = IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_text_expire, mContext);
    int remainingDays = favorite.getRemainingDays();
    holder.expiry.setText(String.format(expireStr, remainingDays));
    holder.title.setText(favorite.title);
    // Fewer than 2 remaining days, for example 1, colors the title and expiry pink; otherwise the
    // title is black and the expiry gray.
    if (remainingDays < 2) {
      holder.expiry.setTextColor(mExpiryColor);
      holder.title.setTextColor(mExpiryColor);
    } else {
      holder.expiry.setTextColor(mNormalExpiryColor);
      holder.title.setTextColor(mNormalTitleColor);
    }

    // Each branch sets the mark's visibility, so a recycled row never keeps the previous row's
    // state.
    if (isUpdateModeEnable) {
      holder.selected.setVisibility(View.VISIBLE);
      if (favorite.selected) {
        holder.selected.setImageResource(R.drawable.deleted_checked);
      } else {
        holder.selected.setImageResource(R.drawable.deleted_unchecked);
      }
    } else {
      holder.selected.setVisibility(View.GONE);
    }

    return rowView;
  }

  static class ViewHolder {
    TextView automationId;
    ImageView icon;
    TextView title;
    TextView expiry;
    ImageView selected;
  }
}

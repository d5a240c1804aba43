/*
 * Lists favorites as swipeable rows, each with an icon, a title, an expiry text and a delete
 * button. The swipe base class calls generateView to build a row and its ViewHolder, then
 * fillValues to bind a favorite to it. fillValues also stores the row position on the delete
 * button. A single click listener, the adapter itself, reads that position back, reports the
 * favorite to the FavoriteSwipeListener, and then closes every open row.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.util.IceFoxUtils;

import java.util.List;

public class FavoritePhoneAdapter extends BaseSwipeAdapter implements View.OnClickListener {

  private LayoutInflater mInflater;
  private List<Favorite> mFavoriteList;
  private int mExpiryColor;
  private int mNormalTitleColor;
  private int mNormalExpiryColor;

  private FavoriteSwipeListener mListener;
  private ImageLoader mImageLoader;
  private Context mContext;

  public FavoritePhoneAdapter(Context context) {
    this(context, null);
  }

  public FavoritePhoneAdapter(Context context, List<Favorite> favoriteList) {
    mImageLoader = ImageLoader.getInstance();
    // Only the application context is kept; it later feeds IceFoxUtils.getString for the expiry
    // text.
    mContext = context.getApplicationContext();
    mInflater = LayoutInflater.from(context);
    mFavoriteList = favoriteList;
    // Colors are resolved once here rather than on each bind.
    mExpiryColor = context.getResources().getColor(R.color.pink);
    mNormalTitleColor = context.getResources().getColor(R.color.black);
    mNormalExpiryColor = context.getResources().getColor(R.color.gray);
  }

  public void setFavoriteListener(FavoriteSwipeListener listener) {
    mListener = listener;
  }

  /**
   * The list is replaced, not merged, and may be null, which shows no rows.
   */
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
    // Row ids come from each favorite's getId, not from its position.
    return mFavoriteList == null ? 0 : getItem(position).getId();
  }

  @Override
  public int getSwipeLayoutResourceId(int position) {
    return R.id.favorite_swipe;
  }

  @Override
  public View generateView(int position, ViewGroup viewGroup) {
    View rowView = mInflater.inflate(R.layout.view_favorite, viewGroup, false);

    ViewHolder holder = new ViewHolder();
    holder.icon = (ImageView) rowView.findViewById(R.id.favorite_icon);
    holder.title = (TextView) rowView.findViewById(R.id.favorite_title_lbl);
    holder.expiry = (TextView) rowView.findViewById(R.id.favorite_expiry_lbl);

    holder.delete = rowView.findViewById(R.id.favorite_delete_btn);
    // Every delete button shares this adapter as its listener, so the tapped row is known only
    // from the tag set in fillValues.
    holder.delete.setOnClickListener(this);

    rowView.setTag(holder);

    return rowView;
  }

  @Override
  public void fillValues(int position, View view) {
    ViewHolder holder = (ViewHolder) view.getTag();
    Favorite favorite = getItem(position);

    mImageLoader.displayImage(favorite.iconUrl, holder.icon);
    String expireStr = IceFoxUtils.getString(R.string.mob_voyage_menu_favorites_text_expire, mContext);
    int remainingDays = favorite.getRemainingDays();
    holder.expiry.setText(String.format(expireStr, remainingDays));
    holder.title.setText(favorite.title);
    // Fewer than 2 days left, for example 1 or 0, turns both title and expiry pink; 2 or more uses
    // the normal black and gray.
    if (remainingDays < 2) {
      holder.expiry.setTextColor(mExpiryColor);
      holder.title.setTextColor(mExpiryColor);
    } else {
      holder.expiry.setTextColor(mNormalExpiryColor);
      holder.title.setTextColor(mNormalTitleColor);
    }

    // This is set on each bind, so a recycled row reports its current position, not the one it was
    // built for.
    holder.delete.setTag(position);
  }

  @Override
  public void onClick(View v) {
    int position = (Integer) v.getTag();
    if (mListener != null) {
      mListener.onDeleteButtonClick(getItem(position));
    }
    // Rows are closed whether or not a listener is set.
    closeAllItems();
  }

  public interface FavoriteSwipeListener {
    void onDeleteButtonClick(Favorite favorite);
  }

  static class ViewHolder {
    TextView automationId;
    ImageView icon;
    TextView title;
    TextView expiry;
    View delete;
  }
}

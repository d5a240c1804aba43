/*
 * Lists destination filters, each row with a label and a check image, and colors each row by its
 * filter's state. Rows are recycled through a ViewHolder kept as the view tag. isEnabled marks
 * unselectable filters as disabled rows, so the list does not treat them as clickable.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Filter;

import java.util.List;

public class FilterDestinationAdapter extends BaseAdapter {

  private LayoutInflater mInflater;
  private List<Filter> mFilterList;
  private int mSelectedColor;
  private int mDefaultColor;
  private int mUnSelectableColor;

  public FilterDestinationAdapter(Context context) {
    this(context, null);
  }

  public FilterDestinationAdapter(Context context, List<Filter> filterList) {
    mInflater = LayoutInflater.from(context);
    // The list may be null; getCount then reports no rows.
    mFilterList = filterList;
    mSelectedColor = context.getResources().getColor(R.color.validate_enable_filter_btn);
    mDefaultColor = context.getResources().getColor(R.color.black_light);
    mUnSelectableColor = context.getResources().getColor(R.color.gray_vlight);
  }

  public void swapList(List<Filter> filterList) {
    mFilterList = filterList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mFilterList == null ? 0 : mFilterList.size();
  }

  @Override
  public Filter getItem(int position) {
    return mFilterList == null ? null : mFilterList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return mFilterList == null ? 0 : getItem(position).getId();
  }

  /**
   * The list view asks this for each row; returning false for a filter that is not selectable
   * makes that row disabled.
   */
  @Override
  public boolean isEnabled(int position) {
    Filter filter = getItem(position);
    return filter.isSelectable();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder vh;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.view_filter_destination, parent, false);

      vh = new ViewHolder();
      vh.destination = (TextView) convertView.findViewById(R.id.filter_destination_lbl);
      vh.selected = (ImageView) convertView.findViewById(R.id.filter_destination_selected_img);


      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }

    Filter filter = getItem(position);
    vh.destination.setText(filter.label);
    // There are three cases. A filter that is not selectable gets the very light gray with no
    // check. A selectable, pending filter shows the check in the selected color. A selectable
    // filter that is not pending uses the default color with no check.
    if (filter.isSelectable()) {
      if (filter.isPending()) {
        vh.selected.setVisibility(View.VISIBLE);
        vh.destination.setTextColor(mSelectedColor);
      } else {
        vh.selected.setVisibility(View.GONE);
        vh.destination.setTextColor(mDefaultColor);
      }
    } else {
      // The check is hidden here too, because a recycled row may still show it.
      vh.selected.setVisibility(View.GONE);
      vh.destination.setTextColor(mUnSelectableColor);
    }

    return convertView;
  }

  static class ViewHolder {
    TextView destination;
    ImageView selected;
  }
}

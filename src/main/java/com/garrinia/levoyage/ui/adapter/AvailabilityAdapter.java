/*
 * Shows a list of availabilities, one row per entry, each with its label and a price line. getView
 * inflates a row once and keeps its views in a ViewHolder stored as the view tag, so recycled rows
 * skip the lookups. updateView then fills the row for the given position. Disabled entries are
 * drawn in light gray with the out-of-store label shown; the others are drawn in gray with it
 * hidden.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.util.StringUtils;

import java.util.List;

public class AvailabilityAdapter extends BaseAdapter {

  private LayoutInflater mInflater;
  private List<FormatedOffers.Availability> mAvailabilities;
  private Context mContext;
  private String mIceFoxPrice;

  public AvailabilityAdapter(Context context, List<FormatedOffers.Availability> pAvailabilities, String iceFoxPrice) {
    mInflater = LayoutInflater.from(context);
    mAvailabilities = pAvailabilities;
    mContext = context;
    this.mIceFoxPrice = iceFoxPrice;
  }

  public int getCount() {
    // A null list counts as empty, so the list view asks for no rows.
    return mAvailabilities == null ? 0 : mAvailabilities.size();
  }

  public FormatedOffers.Availability getItem(int position) {
    return mAvailabilities.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.view_availability, parent, false);
      holder = new ViewHolder();
      holder.disabledLayout = convertView.findViewById(R.id.disabled_layout);
      holder.date = (TextView) convertView.findViewById(R.id.dateLbl);
      holder.amount = (TextView) convertView.findViewById(R.id.priceLbl);
      holder.outOfStoreLbl = (TextView) convertView.findViewById(R.id.out_of_store_lbl);


      // The holder is kept on the view as its tag; the else branch reads it back when Android
      // hands in a recycled row.
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    updateView(position, holder);
    return convertView;
  }

  static class ViewHolder {
    TextView date;
    TextView amount;
    TextView outOfStoreLbl;
    View disabledLayout;
  }

  protected void updateView(final int position, final ViewHolder holder) {
    holder.date.setText(mAvailabilities.get(position).label);

    String amountLabel;
    // With a brochure price the line reads the ttc price, then the mIceFoxPrice text, then the
    // brochure price, joined by spaces. A brochure price of exactly zero leaves only the ttc
    // price.
    if (mAvailabilities.get(position).brochurePrice != 0.00f) {
      amountLabel = StringUtils.formatPrice(mAvailabilities.get(position).ttcPrice) + " "  + mIceFoxPrice + " " + StringUtils.formatPrice(mAvailabilities.get(position).brochurePrice);
    } else {
      amountLabel = StringUtils.formatPrice(mAvailabilities.get(position).ttcPrice);
    }

    holder.amount.setText(amountLabel);

    String toBold = StringUtils.formatPrice(mAvailabilities.get(position).ttcPrice);
    // The label begins with the formatted ttc price, so indexOf finds it at the start, and only
    // that leading part, toBold's length long, gets the style.
    StringUtils.boldColorSizeTextView(holder.amount, amountLabel, amountLabel.indexOf(toBold), toBold.length(), R.style.PriceBold);

    // Both branches set every color, the enabled state and the label visibility, because a
    // recycled row may still carry the other state.
    if (mAvailabilities.get(position).disabled) {
      holder.date.setTextColor(mContext.getResources().getColor(R.color.gray_light));
      holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_light));
      holder.disabledLayout.setEnabled(false);
      StringUtils.boldColorSizeTextView(holder.amount, amountLabel, amountLabel.indexOf(toBold), toBold.length(), R.style.PriceBoldDisabled);
      holder.outOfStoreLbl.setVisibility(View.VISIBLE);
    } else {
      holder.date.setTextColor(mContext.getResources().getColor(R.color.gray));
      holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray));
      holder.disabledLayout.setEnabled(true);
      StringUtils.boldColorSizeTextView(holder.amount, amountLabel, amountLabel.indexOf(toBold), toBold.length(), R.style.PriceBold);
      holder.outOfStoreLbl.setVisibility(View.INVISIBLE);
    }
  }
}

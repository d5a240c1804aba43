/*
 * Shows orders as non-clickable view_order rows with booking reference, optional name, order date
 * and amount with their value parts styled, optional check-in date, status text, a 1-based row
 * number and a background picked from the operation code's sector prefix. The three label strings
 * are read once in the constructor and reused for every row. getView builds an OrderViewHolder on
 * first inflation and takes it from the view tag afterwards. swapList replaces the list and
 * redraws.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Order;
import com.garrinia.levoyage.util.DateUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.StringUtils;

import java.util.List;
import java.util.Locale;

public class OrdersAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Order> mOrders;
    private final String mDateText;
    private final String mAmountText;
    private final String mOrderNumberText;

    public OrdersAdapter(Context context, List<Order> orders) {
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mOrders = orders;
        // Labels are fetched once here, so binding a row only concatenates strings.
        mDateText = IceFoxUtils.getString(R.string.mob_voyage_menu_orders_text_order_date, mContext);
        mAmountText = IceFoxUtils.getString(R.string.mob_voyage_menu_orders_text_order_amount, mContext);
        mOrderNumberText = IceFoxUtils.getString(R.string.mob_voyage_menu_orders_text_order_number, mContext);
    }

    public void swapList(List<Order> orders) {
        mOrders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOrders == null ? 0 : mOrders.size();
    }

    @Override
    public Order getItem(int i) {
        // Out-of-range positions yield null, and getView then leaves the row's views as they were.
        return (i >= 0 && i < mOrders.size()) ? mOrders.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list ignores taps on orders.
        return false;
    }

    static class OrderViewHolder {
        TextView reference;
        TextView automationId;
        TextView name;
        TextView date;
        TextView amount;
        TextView state;
        TextView checkingDate;
        TextView orderPosition;
        ImageView bgBySector;

        /**
         * Looks up all row views once when the row is inflated.
         */
        public OrderViewHolder(View view, Context context) {
            orderPosition = (TextView) view.findViewById(R.id.order_name_num);
            reference = (TextView) view.findViewById(R.id.order_reference_lbl);
            name = (TextView) view.findViewById(R.id.order_name_lbl);
            date = (TextView) view.findViewById(R.id.order_date_lbl);
            amount = (TextView) view.findViewById(R.id.order_amount_lbl);
            checkingDate = (TextView) view.findViewById(R.id.order_checkin_date_lbl);
            state = (TextView) view.findViewById(R.id.order_state_lbl);
            bgBySector = (ImageView) view.findViewById(R.id.bg_by_secteur_layout);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_order, parent, false);
            viewHolder = new OrderViewHolder(convertView, mContext);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }

        Order order = getItem(position);
        String price;
        String value;
        String date;

        if (order != null) {
            // The name line is set visible again when present because a recycled row may have
            // hidden it.
            if (TextUtils.isEmpty(order.fullName)) {
                viewHolder.name.setVisibility(View.GONE);
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText(order.fullName);
            }
            viewHolder.reference.setText(order.bookingNumber);
            date = DateUtils.formatString(order.orderDate, "dd/MM/yyyy");
            // The date follows the label and one space, so the styled span starts at the label
            // length plus one: with a 5-character label the date starts at index 6 and runs for
            // its own length.
            value = mDateText + " " + date;
            StringUtils.boldColorTextView(viewHolder.date, value, mDateText.length() + 1, date.length(),
                    R.color.black_light);
            price = StringUtils.formatPrice(order.orderAmount);
            // The amount uses the same layout: formatted price after the label and one space,
            // styled from label length plus one.
            value = mAmountText + " " + price;
            StringUtils.boldColorTextView(viewHolder.amount, value, mAmountText.length() + 1, price.length(),
                    R.color.black_light);
            // The check-in date is optional; GONE collapses its line when it is missing.
            if (!TextUtils.isEmpty(order.checkingDate)) {
                date = DateUtils.formatString(order.checkingDate, "dd/MM/yyyy");
                viewHolder.checkingDate.setText(date);
                viewHolder.checkingDate.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkingDate.setVisibility(View.GONE);
            }

            // The stay background is the default and is kept for null codes, codes of six
            // characters or fewer, codes without '_' at index 5, and unrecognised prefixes.
            int backgroundBySector = R.drawable.commande_sejour_background;

            // The sector is encoded in the operation code prefix, e.g. "VPV_H_"
            if (order.operationCode != null && order.operationCode.length() > 5) {
                // Index 5 must be the underscore that closes a six-character prefix before the
                // prefix is compared.
                String separator = "" + order.operationCode.charAt(5);
                if (separator.equalsIgnoreCase("_")) {
                    // Comparison ignores case: "vpv_a_12" maps to the activity background,
                    // "VPV_V_9" to flight, and "VPV_X_1" keeps the stay background.
                    String sectorCode = order.operationCode.substring(0, 6);
                    if (sectorCode.equalsIgnoreCase("VPV_H_")) {
                        backgroundBySector = R.drawable.commande_hotel_background;
                    }
                    if (sectorCode.equalsIgnoreCase("VPV_A_")) {
                        backgroundBySector = R.drawable.commande_activite_background;
                    }
                    if (sectorCode.equalsIgnoreCase("VPV_V_")) {
                        backgroundBySector = R.drawable.commande_vol_background;
                    }
                } else {
                    backgroundBySector = R.drawable.commande_sejour_background;
                }


            }
            // ResourcesCompat resolves the drawable with no theme.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), backgroundBySector, null);
            viewHolder.bgBySector.setImageDrawable(drawable);

            viewHolder.state.setText(order.orderStatusName);

            // The row number is the position plus one, formatted with the order-number string in
            // the default locale, so position 0 shows 1.
            viewHolder.orderPosition.setText(String.format(Locale.getDefault(),
                    IceFoxUtils.getString(R.string.mob_voyage_menu_orders_text_order_number, mContext), position + 1));
        }

        return convertView;
    }
}

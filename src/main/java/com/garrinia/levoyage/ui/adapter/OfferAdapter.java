/*
 * Binds a list of FormatedOffers.Booking entries to view_offer rows, each showing a label, a price
 * with the price part styled, and an optional retail price. getView inflates a row once, caches
 * its three TextViews in a ViewHolder stored as the view tag, and hands binding to updateView.
 * updateView reads the booking's minPrice on every call to choose format strings and decide on the
 * retail line. A null list gives getCount zero, so no row is ever bound.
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
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.StringUtils;

import java.util.List;

public class OfferAdapter extends BaseAdapter {

    private List<FormatedOffers.Booking> mOffers;
    private LayoutInflater mInflater;
    private int m40dp = -1;
    private Context mContext;

    public OfferAdapter(Context context, List<FormatedOffers.Booking> offers) {
        mInflater = LayoutInflater.from(context);
        mOffers = offers;
        mContext = context;
    }

    public OfferAdapter(Context context) {
        this(context, null);
    }

    @Override
    public int getCount() {
        return mOffers == null ? 0 : mOffers.size();
    }

    @Override
    public FormatedOffers.Booking getItem(int i) {
        return mOffers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id; the booking returned by getItem is discarded.
        getItem(i);
        return i;
    }

    /**
     * Caches the row's TextViews so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView price;
        TextView retailPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when there is no view to recycle; otherwise the holder
        // saved in the view's tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_offer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.product_offer_title);
            viewHolder.price = (TextView) convertView.findViewById(R.id.product_offer_price_lbl);
            viewHolder.retailPrice = (TextView) convertView.findViewById(R.id.product_offer_ref_lbl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updateView(position, viewHolder);
        return convertView;
    }

    protected void updateView(int position, ViewHolder viewHolder) {

        viewHolder.title.setText(mOffers.get(position).label);
        String priceFormat;
        String retailPriceFormat;
        // A price type containing "Pers" (case-sensitive) picks the per-person format strings; any
        // other value picks the housing pair.
        if (mOffers.get(position).minPrice.priceType.contains("Pers")) {
            priceFormat = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_vp_price_person, mContext);
            retailPriceFormat = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_retail_price_person, mContext);
        } else {
            priceFormat = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_vp_price_housing, mContext);
            retailPriceFormat = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_retail_price_housing, mContext);
        }

        // minPrice.price is a numeric string; Float.parseFloat throws on null or non-numeric text,
        // so every booking must carry a parseable price.
        viewHolder.price.setText(String.format(priceFormat,
                StringUtils.formatPrice(Float.parseFloat(mOffers.get(position).minPrice.price))));

        // The formatted price is rebuilt so its position inside the finished label can be found
        // and only that span styled.
        String price = StringUtils.formatPrice(Float.parseFloat(mOffers.get(position).minPrice.price));
        String textPrice = viewHolder.price.getText().toString();
        int start = textPrice.indexOf(price);
        // Highlight only the price part of the label
        StringUtils.boldColorSizeTextView(viewHolder.price, textPrice, start, price.length(), R.style.PriceBold);

        // The retail line shows only when fullPrice is present and strictly above price: fullPrice
        // "150" with price "120" shows it, while "120" with "120" hides it.
        if (mOffers.get(position).minPrice.fullPrice != null && !(Float.parseFloat(mOffers.get(position)
                .minPrice.fullPrice) <= Float.parseFloat(mOffers.get(position).minPrice.price))) {
            viewHolder.retailPrice.setVisibility(View.VISIBLE);
            viewHolder.retailPrice.setText(String.format(retailPriceFormat,
                    StringUtils.formatPrice(Float.parseFloat(mOffers.get(position).minPrice.fullPrice))));
        } else {
            // INVISIBLE rather than GONE keeps the row height the same whether or not a retail
            // price is shown.
            viewHolder.retailPrice.setVisibility(View.INVISIBLE);
        }
    }
}

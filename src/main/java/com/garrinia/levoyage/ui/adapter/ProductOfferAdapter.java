/*
 * Lists a product's bookable offers, each row holding a single ProductOfferView that receives the
 * booking and its position. Tapping a row copies the whole offer list and reports it, together
 * with the tapped position and the booking URL given at construction, to the ProductContract
 * callback. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.ui.fragment.product.ProductFragment;
import com.garrinia.levoyage.ui.widget.ProductOfferView;

import java.util.ArrayList;
import java.util.List;

public class ProductOfferAdapter extends BaseAdapter {

  private String mBookingUrl;
  ProductFragment.ProductContract mContract;

  private List<FormatedOffers.Booking> mOffers;
    private LayoutInflater mInflater;
    private int m40dp = -1;
    private Context mContext;

    public ProductOfferAdapter(Context context, List<FormatedOffers.Booking> offers, ProductFragment.ProductContract
      pContract, String pBookingUrl) {
        mInflater = LayoutInflater.from(context);
        mOffers = offers;
        mContext = context;
      mContract = pContract;
      mBookingUrl = pBookingUrl;
    }

    public ProductOfferAdapter(Context context) {
        this(context, null, null, null);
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
     * Caches the one custom view each row holds.
     */
    static class ViewHolder {
        ProductOfferView offerView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.view_offer_product, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.offerView = (ProductOfferView) convertView.findViewById(R.id.product_offer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind so the captured position matches the row now
        // shown, not the one the recycled view first displayed.
        viewHolder.offerView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The click handler passes a new ArrayList built from the adapter's offers, not the
            // adapter's own list object.
            ArrayList<FormatedOffers.Booking> bookings = new ArrayList<>(mOffers.size());
            bookings.addAll(mOffers);
            mContract.onProductOfferClick(bookings, position, mBookingUrl);
          }
        });
        viewHolder.offerView.setOffer(mOffers.get(position), position);

        return convertView;
    }
}

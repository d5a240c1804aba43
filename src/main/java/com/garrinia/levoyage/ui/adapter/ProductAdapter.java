/*
 * Displays Product entries in view_product rows with an image, title, price, a struck-through
 * reference price and an optional subtitle. getView inflates once, caches row views in a
 * ViewHolder tag and delegates binding to updateView. The layout also holds a section header, and
 * subclasses override updateView to show that header in place of product content. A null list
 * gives zero rows.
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
import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.StringUtils;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private List<Product> mProducts;
    private LayoutInflater mInflater;
    private int m40dp = -1;
    private Context mContext;

    public ProductAdapter(Context context, List<Product> products) {
        mInflater = LayoutInflater.from(context);
        mProducts = products;
        mContext = context;
    }

    public ProductAdapter(Context context) {
        this(context, null);
    }

    @Override
    public int getCount() {
        return mProducts == null ? 0 : mProducts.size();
    }

    @Override
    public Product getItem(int i) {
        return mProducts.get(i);
    }

    @Override
    public long getItemId(int i) {
        Product product = getItem(i);
        // The item id is the product's own id rather than its position.
        return product.id;
    }

    /**
     * Holds views for both the product content and the section header, since the layout carries
     * both and updateView switches which one is visible.
     */
    static class ViewHolder {
        ViewGroup product;
        ViewGroup section_layout;
        TextView section_lbl;
        ViewGroup container;
        ImageView image;
        TextView name;
        TextView price;
        TextView description;
        TextView location;
        TextView ref;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_product, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.container = (ViewGroup) convertView.findViewById(R.id.product_container);
            viewHolder.description = (TextView) convertView.findViewById(R.id.product_description);
            viewHolder.section_layout = (ViewGroup) convertView.findViewById(R.id.product_section_layout);
            viewHolder.section_lbl = (TextView) convertView.findViewById(R.id.product_section_lbl);
            viewHolder.product = (ViewGroup) convertView.findViewById(R.id.product);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.product_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.product_name_lbl);
            viewHolder.price = (TextView) convertView.findViewById(R.id.product_price_lbl);
            viewHolder.ref = (TextView) convertView.findViewById(R.id.product_ref_lbl);
            // Strike-through is set once on the paint at inflation; the recycled view keeps it, so
            // binding does not repeat it.
            viewHolder.ref.getPaint().setStrikeThruText(true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updateView(position, viewHolder);
        return convertView;
    }

    protected void updateView(int position, ViewHolder viewHolder) {
        // Resets the header to hidden and the content to visible, because a recycled row may last
        // have shown a section header in a subclass.
        viewHolder.section_layout.setVisibility(View.GONE);
        viewHolder.container.setVisibility(View.VISIBLE);

        Product product = getItem(position);
        ImageLoaderUtils.loadMediaBitmap(product.imagePath, viewHolder.image);

        viewHolder.name.setText(product.title);
        viewHolder.price.setText(StringUtils.formatPrice(product.price));
        // A full price of exactly 0 means there is no reference price, and the struck-through line
        // is removed entirely.
        if (product.fullPrice == 0.0f) {
            viewHolder.ref.setVisibility(View.GONE);
        } else {
            viewHolder.ref.setVisibility(View.VISIBLE);
            viewHolder.ref.setText(StringUtils.formatPrice(product.fullPrice));
        }
        // A null or empty subtitle collapses the description line.
        if (product.subTitle != null && !product.subTitle.isEmpty()) {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(product.subTitle);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }
    }
}

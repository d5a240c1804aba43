/*
 * Lists Operation entries in view_operation rows with a category name, a date line and a banner
 * image chosen by whether the operation is current. setOperationDurationText is static, so code
 * outside the adapter can format an operation's date the same way. computeIndexes is not called by
 * the adapter itself; a caller runs it and then reads the first-current and first-upcoming
 * positions through the two getters. swapList replaces the list and redraws, and only current
 * operations are enabled for clicks.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.util.DateUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.StringUtils;

import java.util.List;

public class OperationsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Operation> mOperationList;
    private int mIdxFirstCurrent = -1;
    private int mIdxFistUpcoming = -1;

    public OperationsAdapter(Context context, List<Operation> operationList) {
        // Only the inflater uses the passed context; string lookups go through the application
        // context, so the adapter keeps no reference to the caller's context.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mOperationList = operationList;
    }

    /**
     * Current operations show their end date in the opening-date string; others show their begin
     * date in the closing-date string. Dates are reformatted to "dd MMMM", and a null or empty
     * date hides the text while keeping its space.
     */
    public static void setOperationDurationText(Context context, Operation operation, TextView dateText) {
        // A recycled row may have hidden the date of an earlier operation.
        dateText.setVisibility(View.VISIBLE);
        if (operation.isCurrent) {

            String date = operation.getEndDate();
            if (date != null && !TextUtils.isEmpty(date)) {
                date = DateUtils.formatString(date, "dd MMMM");
                dateText.setText(StringUtils.formatSafe(IceFoxUtils.getString(R.string.mob_voyage_home_global_opening_date,
                        context), date));
            } else {
                dateText.setVisibility(View.INVISIBLE);
            }
        } else {
            String date = operation.getBeginDate();
            if (date != null && !TextUtils.isEmpty(date)) {
                date = DateUtils.formatString(date, "dd MMMM");
                dateText.setText(StringUtils.formatSafe(IceFoxUtils.getString(R.string.mob_voyage_home_global_closing_date,
                        context), date));
            } else {
                dateText.setVisibility(View.INVISIBLE);
            }
        }

    }

    public int getmIdxFirstCurrent() {
        return mIdxFirstCurrent;
    }

    public int getmIdxFistUpcoming() {
        return mIdxFistUpcoming;
    }

    /**
     * Records the index of the first current operation, then stops at the first non-current entry
     * and stores its index. For [current, current, upcoming, current] the results are 0 and 2; for
     * [upcoming, current] the current index keeps its prior value and upcoming is 0. A null list
     * changes nothing.
     */
    public void computeIndexes() {
        if (mOperationList != null) {

            int length = mOperationList.size();
            for (int i = 0; i < length; i++) {
                Operation ope = mOperationList.get(i);
                if (ope.isCurrent && mIdxFirstCurrent == -1) {
                    mIdxFirstCurrent = i;
                }
                if (!ope.isCurrent) {
                    mIdxFistUpcoming = i;
                    break;
                }
            }
        }
    }

    public void swapList(List<Operation> operationList) {
        mOperationList = operationList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOperationList == null ? 0 : mOperationList.size();
    }

    @Override
    public Operation getItem(int i) {
        // A null or empty list yields null; any other index goes straight to List.get.
        return mOperationList == null || mOperationList.isEmpty() ? null : mOperationList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The operation id is narrowed with intValue before being widened to the long return type.
        return mOperationList == null ? 0 : getItem(i).id.intValue();
    }

    @Override
    public boolean isEnabled(int position) {
        Operation operation = getItem(position);
        // Only current operations are clickable; upcoming rows are disabled.
        return operation.isCurrent;
    }

    static class ViewHolder {
        TextView category;
        TextView date;
        TextView automatisationId;
        ImageView bannerImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_operation, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.bannerImage = (ImageView) convertView.findViewById(R.id.operation_banner_img);
            viewHolder.category = (TextView) convertView.findViewById(R.id.operation_category_txt);
            viewHolder.date = (TextView) convertView.findViewById(R.id.operation_date_txt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Operation item = getItem(position);
        viewHolder.category.setText(item.fullName);
        setOperationDurationText(mContext, item, viewHolder.date);

        // Current operations load the regular banner; upcoming ones load the "soon" banner.
        if (item.isCurrent) {
            ImageLoaderUtils.loadMediaBitmap(item.getBannerImage(), viewHolder.bannerImage);
        } else {
            ImageLoaderUtils.loadMediaBitmap(item.getBannerImageSoon(), viewHolder.bannerImage);
        }

        return convertView;
    }
}

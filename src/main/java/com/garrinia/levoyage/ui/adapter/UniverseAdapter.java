/*
 * Feeds an expandable list with a two-level tree of universes: each entry of the root result's
 * children is a group row, and that entry's own children are its child rows. When the select-all
 * flag is on, one extra group row follows the universes. It has no backing data, so getGroup
 * returns null for it, and the other methods treat that null as the all-products row: resource
 * label, id -1, no children. The list and the flag can be replaced at any time through swapList or
 * setSelectAllState, and each of these asks the list to redraw.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.FontManager;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.ui.widget.FormattedTextView;
import com.garrinia.levoyage.util.IceFoxUtils;

public class UniverseAdapter extends BaseExpandableListAdapter {

    private boolean mSelectAllAvailable = false;
    private LayoutInflater mInflater;
    private UniverseResult mUniverseList;
    /**
     * Group label colours are pink while a group is expanded and black while it is collapsed; both
     * are read once from resources in the constructor.
     */
    private int mExpandColor;
    private int mCollapseColor;
    private String mAllProductText;

    public UniverseAdapter(Context context, UniverseResult list) {
        this(context, false, list);
    }

    /**
     * When selectAllAvailable is true, an ALL PRODUCT entry is shown after the universes.
     */
    public UniverseAdapter(Context context, boolean selectAllAvailable, UniverseResult universeList) {
        mInflater = LayoutInflater.from(context);
        mUniverseList = universeList;
        mSelectAllAvailable = selectAllAvailable;

        Resources res = context.getResources();
        mExpandColor = res.getColor(R.color.pink);
        mCollapseColor = res.getColor(R.color.black);
        mAllProductText = IceFoxUtils.getString(R.string.mob_voyage_catalog_home_text_all_products, context);
    }

    /**
     * Every constructor funnels into the three-argument one, so resource lookups happen in one
     * place. A null list is allowed and yields only the optional all-products row.
     */
    public UniverseAdapter(Context context, boolean selectAll) {
        this(context, selectAll, null);
    }


    public UniverseAdapter(Context context) {
        this(context, false);
    }


    public void swapList(UniverseResult list) {
        this.mUniverseList = list;
        notifyDataSetChanged();
    }


    public void setSelectAllState(boolean selectAllAvailable) {
        this.mSelectAllAvailable = selectAllAvailable;
        notifyDataSetChanged();
    }

    /**
     * Sets the flag and the list together, so the list redraws once with a matching pair instead
     * of twice.
     */
    public void swapList(UniverseResult list, boolean isSelectAllStillValid) {
        this.mSelectAllAvailable = isSelectAllStillValid;
        mUniverseList = list;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from each universe's id field rather than from positions, with -1 reserved for
        // the all-products row.
        return true;
    }

    @Override
    public int getGroupCount() {
        // Example: three universes with select-all on give 4 groups. A null list gives 1 group
        // with select-all on and 0 with it off.
        int size = 0;
        if (mUniverseList == null) {
            if (mSelectAllAvailable) {
                size = 1;
            }
        } else {
            size = mUniverseList.children.size();
            if (mSelectAllAvailable) {
                size += 1;
            }
        }

        return size;
    }

    @Override
    public UniverseResult getGroup(int groupPosition) {
        // Positions at or past the end of the universes are the all-products row when select-all
        // is on. Returning null for them keeps children.get from being called out of range.
        if (mUniverseList == null || isSelectAllItemPosition(groupPosition)) {
            return null;
        } else {
            return mUniverseList.children.get(groupPosition);
        }

    }

    @Override
    public long getGroupId(int groupPosition) {
        // The all-products row gets -1. A null group, which only happens with no list and
        // select-all off, falls back to 0.
        long id = -1;

        if (isSelectAllItemPosition(groupPosition)) {
            return -1;
        } else {
            UniverseResult universe = getGroup(groupPosition);
            if (universe != null) {
                id = universe.id;
            } else {
                id = 0;
            }
        }

        return id;
    }

    /**
     * Decides whether a group position is the extra row. With no list, every non-negative position
     * qualifies; otherwise any position not below the number of universes does, e.g. position 3
     * with three universes. Always false when select-all is off.
     */
    private boolean isSelectAllItemPosition(int groupPosition) {
        boolean isSelectAll = false;

        if (mSelectAllAvailable) {
            if (mUniverseList == null) {
                if (groupPosition >= 0) {
                    isSelectAll = true;
                }
            } else {
                if (mUniverseList.children.size() <= groupPosition) {
                    isSelectAll = true;
                }
            }
        }
        return isSelectAll;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder vh;
        // find the views to display if necessary
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_universe, parent, false);

            vh = new GroupViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.universe_name_lbl);
            vh.arrow = (ImageView) convertView.findViewById(R.id.universe_arrow_img);

            convertView.setTag(vh);
        } else {
            vh = (GroupViewHolder) convertView.getTag();
        }

        // display the data into the views
        UniverseResult universe = getGroup(groupPosition);

        if (isExpanded) {
            // An expanded group shows the down arrow only if it has sub-universes. An expanded
            // empty group keeps the right arrow but still takes the expanded colour.
            vh.arrow.setImageResource(getChildrenCount(groupPosition) > 0 ? R.drawable.fleche_bas_on : R.drawable.fleche_droite_off);
            vh.name.setTextColor(mExpandColor);
        } else {
            vh.arrow.setImageResource(R.drawable.fleche_droite_off);
            vh.name.setTextColor(mCollapseColor);
        }

        // A null group here is the all-products row, labelled with the text loaded in the
        // constructor.
        if (universe == null) {
            vh.name.setText(mAllProductText);
        } else {
            vh.name.setText(universe.label_fr);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        UniverseResult universe = getGroup(groupPosition);
        // The all-products row and a universe whose children list is null both report zero
        // children, so the list asks for no child rows under them.
        return universe == null || universe.children == null ? 0 : universe.children.size();
    }

    @Override
    public UniverseResult getChild(int groupPosition, int childPosition) {
        UniverseResult universe = getGroup(groupPosition);
        if (universe == null) {
            return null;
        } else {
            return universe.children.get(childPosition);
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Falls back to 0 when the group is the all-products row or the entry at childPosition is
        // null.
        long id = 0;

        UniverseResult uni = getGroup(groupPosition);

        if (uni != null) {
            UniverseResult subUni = uni.children.get(childPosition);
            if (subUni != null) {
                id = subUni.id;
            }
        }

        return id;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only a non-null sub-universe under a real universe is selectable.
        boolean ret = false;

        UniverseResult uni = getGroup(groupPosition);
        if (uni != null) {
            UniverseResult subUni = uni.children.get(childPosition);
            if (subUni != null) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder vh;

        // find the views to display if necessary
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_universe_sub, parent, false);

            vh = new ChildViewHolder();
            vh.name = (FormattedTextView) convertView.findViewById(R.id.universe_name_lbl);

            convertView.setTag(vh);
        } else {
            vh = (ChildViewHolder) convertView.getTag();
        }

        UniverseResult universe = getChild(groupPosition, childPosition);
        if (universe != null && universe.selected) {
            // Selected sub-universes use the regular font and the others (and a null entry, drawn
            // as an empty row) use the light one.
            vh.name.setTypeface(FontManager.getInstance().getFont(FontManager.AvailableFont.SANS_REGULAR));
        } else {
            vh.name.setTypeface(FontManager.getInstance().getFont(FontManager.AvailableFont.SANS_LIGHT));
        }

        // A null entry clears the text, so a recycled row does not keep an old label.
        vh.name.setText(universe == null ? null : universe.label_fr);

        return convertView;
    }

    /**
     * Holders cache a row's views in its tag, so recycled rows skip findViewById.
     */
    static class GroupViewHolder {
        TextView name;
        ImageView arrow;
    }

    static class ChildViewHolder {
        FormattedTextView name;
    }

}

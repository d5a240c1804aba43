/*
 * Reuses ProductAdapter's row layout for a flat list built from a UniverseResult tree, kept in one
 * Object list that can hold Product entries and UniverseResult section headers. Count, item
 * lookup, enabling and binding are overridden to read that list, while the parent's product list
 * stays null. The parent's getView still runs and calls the overridden updateView.
 */
package com.garrinia.levoyage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.network.result.UniverseResult;

import java.util.ArrayList;
import java.util.List;

public class ProductSectionAdapter extends ProductAdapter {

    private LayoutInflater mInflater;
    private List<Object> mSectionList = new ArrayList<>();

    public ProductSectionAdapter(Context context, UniverseResult universeList) {
        super(context, null);
        mInflater = LayoutInflater.from(context);
        buildList(universeList);
    }

    public ProductSectionAdapter(Context context) {
        this(context, null);
    }

    /**
     * Flattens two levels: for each child of the root that has children, every grandchild is added
     * in order; childless children add nothing. A root with A(a1, a2) and B() gives [a1, a2], and
     * a null root leaves the list empty.
     */
    private void buildList(UniverseResult universeList) {
        mSectionList.clear();
        if (universeList == null) {
            return;
        }
        for (UniverseResult universe : universeList.children) {
            if (universe.hasChild()) {
                for (UniverseResult sub : universe.children) {
                    addUniverse(sub);
                }
            }
        }
    }

    private void addUniverse(UniverseResult sub) {
        mSectionList.add(sub);
    }

    @Override
    public int getCount() {
        return mSectionList == null ? 0 : mSectionList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are disabled; other entries follow the parent's enabled rule.
        return !(mSectionList.get(position) instanceof UniverseResult) && super.isEnabled(position);
    }

    @Override
    public Product getItem(int i) {
        // Entries that are not Product return null, which updateView uses to pick header binding.
        return mSectionList.get(i) instanceof Product ? (Product) mSectionList.get(i) : null;
    }

    private UniverseResult getSection(int i) {
        return mSectionList.get(i) instanceof UniverseResult ? (UniverseResult) mSectionList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    protected void updateView(int position, ViewHolder viewHolder) {
        // Products get the full parent binding; any other entry shows the header block, hides the
        // content block and sets the header text from label_fr.
        if (getItem(position) != null) {
            super.updateView(position, viewHolder);
        } else {
            viewHolder.section_layout.setVisibility(View.VISIBLE);
            viewHolder.container.setVisibility(View.GONE);
            UniverseResult section = getSection(position);
            if (section != null) {
                viewHolder.section_lbl.setText(section.label_fr);
            }
        }
    }
}

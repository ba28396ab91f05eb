/*
 * Backs a list of resource-usage rows that is topped by one header row, so every adapter position
 * is one more than its index in items. A list of n items reports n + 1 rows: position 0 is the
 * HEADER view type and positions 1..n are ELEMENT rows. getView turns the type ordinal back into
 * an ItemViewType and passes it, with the position, to the subclass's createItemView. The subclass
 * can use getItemBackground to choose rounded top, center, bottom or single backgrounds for
 * element rows.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResourceUsageAdapter<ItemType> extends BaseAdapter implements View.OnClickListener {

    protected final Context context;
    protected final List<ItemType> items = new ArrayList<>();

    /**
     * The caller's list is copied into items, so later changes to that list do not affect the
     * adapter.
     */
    public AbstractResourceUsageAdapter(Context context, List<ItemType> items) {
        this.context = context;
        this.items.addAll(items);
    }

    /**
     * Element positions run from 1 to items.size(), so position == items.size() is the last
     * element.
     */
    public boolean isLastItem(int position) {
        return items.size() == 1 || (position == items.size());
    }

    /**
     * With three items, getCount() is 4: position 1 is top, 2 is center and 3 (getCount() - 1) is
     * bottom. A single item always gets the single background.
     */
    public int getItemBackground(int position) {
        if (items.size() == 1) {
            return R.drawable.list_item_single_bg;
        } else if (position == 1) {
            return R.drawable.list_item_top_bg;
        } else if (position == getCount() - 1) {
            return R.drawable.list_item_bottom_bg;
        }
        return R.drawable.list_item_center_bg;
    }

    @Override
    public int getCount() {
        // The extra row is the header at position 0, so an empty list still reports one row.
        return items.size() + 1;
    }

    @Override
    public ItemType getItem(int position) {
        // Shifts the position down by one to skip the header, which has no item and yields null.
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ItemViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? ItemViewType.HEADER : ItemViewType.ELEMENT).ordinal();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Depends on ordinal order: ELEMENT is 0 and HEADER is 1, so reordering the enum constants
        // changes the values that getItemViewType reports.
        ItemViewType type = ItemViewType.values()[getItemViewType(position)];

        return createItemView(position, type, view, parent);
    }

    protected abstract View createItemView(int position, ItemViewType type, View view, ViewGroup parent);

    protected abstract View createViewForType(ItemViewType type);

    public enum ItemViewType {
        ELEMENT,
        HEADER
    }
}

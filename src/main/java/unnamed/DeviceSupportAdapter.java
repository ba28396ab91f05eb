/*
 * Backs an expandable list with two parallel arrays: one entry per group and, by group position,
 * an optional array of child entries. Each entry builds its own view once, in view mode, and the
 * adapter caches that view by position instead of recycling the list's views, so later state
 * changes on the entry show in the list. Setting new items drops every cached view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter of the Device Support list: the entries (headers and rows) as groups, each with its optional child rows.
 */
public class DeviceSupportAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Empty until setItems is called, so the list shows no groups; all four arrays are replaced
     * together.
     */
    private Wildcard[] items = new Wildcard[0];
    private Wildcard[][] children = new Wildcard[0][];
    private View[] groupViews = new View[0];
    private View[][] childViews = new View[0][];

    public DeviceSupportAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param items    The entries, one group each.
     * @param children The child rows of each group, by group position (null for none).
     */
    public void setItems(Wildcard[] items, Wildcard[][] children) {
        this.items = items;
        this.children = children;
        groupViews = new View[items.length];
        // Each group's child cache starts null and is sized on first use, since a group may have
        // no children.
        childViews = new View[children.length][];
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in children, whether past its end or null, has zero children, so
        // children may be shorter than items.
        return groupPosition < children.length && children[groupPosition] != null ? children[groupPosition].length : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change whenever setItems replaces the arrays, so they are not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // each entry keeps its own view, which its state changes update
        if (groupViews[groupPosition] == null) {
            groupViews[groupPosition] = items[groupPosition].createView(context, Wildcard.MODE_VIEW);
        }
        return groupViews[groupPosition];
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (childViews[groupPosition] == null) {
            childViews[groupPosition] = new View[children[groupPosition].length];
        }
        if (childViews[groupPosition][childPosition] == null) {
            childViews[groupPosition][childPosition] = children[groupPosition][childPosition].createView(context, Wildcard.MODE_VIEW);
        }
        return childViews[groupPosition][childPosition];
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

package com.valsaro.selfhelp.layout.viewcontroller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.layout.LayoutController;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.model.ListHeader;
import com.valsaro.selfhelp.layout.model.NavLink;

import java.util.ArrayList;

/**
 * Shows the children of a list element in a {@link ListView}: a title row for every
 * {@link ListHeader} and a link row for every {@link NavLink}. Clicking a link row opens its
 * target.
 */
public class ListViewController extends AbstractViewController implements AdapterView.OnItemClickListener {

    /**
     * One controller per row, in the order of the children. Filled when the view is built.
     */
    private final ArrayList<AbstractViewController> rows = new ArrayList<AbstractViewController>();

    public ListViewController(LayoutElement layoutElement, LayoutController layoutController) {
        super(layoutElement, layoutController);
    }

    @Override
    protected View createView() {
        LayoutElement list = getLayoutElement();
        for (int i = 0; i < list.getChildrenCount(); i++) {
            LayoutElement child = list.getChild(i);
            // Only headers and links make rows; other children have no row view.
            if (child instanceof ListHeader || child instanceof NavLink) {
                // New controllers rather than the ones stored on the shared layout model, so the
                // rows and their clicks belong to this screen.
                rows.add(getLayoutController().createViewController(child));
            }
        }

        // The look comes from the list style of the current theme.
        ListView listView = new ListView(getContext(), null, R.attr.list);
        listView.setAdapter(new RowAdapter());
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbstractViewController row = rows.get(position);
        if (row instanceof NavLinkViewController) {
            ((NavLinkViewController) row).navigate();
        }
    }

    /**
     * Hands out the views of the row controllers. Every row keeps its own view, so views are
     * never recycled.
     */
    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position).getLayoutElement();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Only link rows can be selected and clicked; header rows cannot.
         */
        @Override
        public boolean isEnabled(int position) {
            return rows.get(position) instanceof NavLinkViewController;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return rows.get(position).getOrCreateView();
        }
    }

}

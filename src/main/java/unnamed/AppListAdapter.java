/*
 * Holds the App Support list of installed apps and renders one row per app. setApps replaces the
 * list wholesale, putApp and removeApp keep it current one package at a time, and sort reorders it
 * by the current order. Only setSortOrder also refreshes the view; the other changes leave the
 * refresh to the caller. Most list methods synchronize on the adapter.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * List adapter of the App Support screen: the installed apps, sorted by name (order 1) or by install date (order 2).
 */
public class AppListAdapter extends BaseAdapter {

    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_DATE = 2;

    private final int layoutId;
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private int sortOrder = SORT_BY_NAME;

    public AppListAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public synchronized void setApps(ArrayList<AppInfo> apps) {
        // The list is copied, so later changes to the caller's list do not reach the adapter; null
        // yields an empty list. The copy is not sorted here.
        this.apps = apps != null ? new ArrayList<AppInfo>(apps) : new ArrayList<AppInfo>();
    }

    public synchronized ArrayList<AppInfo> getApps() {
        return apps;
    }

    /**
     * Replaces the entry of the app's package (or adds it) and keeps the sort order.
     */
    public synchronized void putApp(AppInfo app) {
        // All earlier entries of the package are removed first, so after the add the package is
        // listed exactly once; sort then moves the new entry into place.
        removeApp(app.getPackageName());
        apps.add(app);
        sort();
    }

    public synchronized void removeApp(String packageName) {
        // The loop walks backwards so that removing index i does not shift entries still to be
        // visited. Every entry of the package is removed, not just the first.
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (apps.get(i).getPackageName().equals(packageName)) {
                apps.remove(i);
            }
        }
    }

    /**
     * Sets the sort order (1 name, 2 date), sorts and refreshes the list.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        sort();
        notifyDataSetChanged();
    }

    public synchronized void sort() {
        // Any order other than 2 falls back to the name order, so an unknown value such as 0 sorts
        // by name.
        if (sortOrder == SORT_BY_DATE) {
            Collections.sort(apps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a, AppInfo b) {
                    // newest first
                    return Long.compare(b.getInstallDate(), a.getInstallDate());
                }
            });
        } else {
            Collections.sort(apps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a, AppInfo b) {
                    // The comparison ignores case, so "alpha" sorts before "Beta" even though 'B'
                    // comes before 'a' in plain string order.
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the list is resorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when no recycled row is offered; a recycled row is refilled
        // below.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
        // A failure while filling the row is logged, and the row is returned as it stands,
        // possibly still showing the values it had before.
        try {
            AppInfo app = apps.get(position);
            ((ImageView) view.findViewById(R.id.app_support_item_icon)).setImageDrawable(app.getIcon());
            ((TextView) view.findViewById(R.id.app_support_item_name)).setText(app.getName());
            // The size and the date are formatted for the context's locale and settings, then
            // joined through the app_support_item_details string.
            String size = Formatter.formatShortFileSize(parent.getContext(), app.getSize());
            String date = DateFormat.getDateFormat(parent.getContext()).format(new Date(app.getInstallDate()));
            ((TextView) view.findViewById(R.id.app_support_item_details)).setText(
                parent.getContext().getString(R.string.app_support_item_details, size, date));
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".getView(): Failed.");
        }
        return view;
    }
}

/*
 * Adapter that owns a sorted copy of the apps and derives every displayed size from each app's
 * stored total and cache sizes, adjusted by one cache-cleared flag. removePackage and
 * setCacheCleared refresh the list and then call the listener's onChanged, so the screen can
 * update its totals. A new sort only refreshes the list. Each row's button tag carries the
 * package, which the shared listener type reads on a click.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest.AppInfo;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The installed apps list of the apps info result screen: one row per app with its label, total
 * and cache size and an Uninstall button, in the order of the chosen sort; keeps the totals the
 * screen's summary shows.
 */
public class AppsAdapter extends BaseAdapter {

    /**
     * Told when the list or its sizes change, and when the user asks to uninstall an app.
     */
    public interface OnChangeListener {
        void onChanged();

        void onUninstallRequested(String packageName);
    }

    private final Context context;

    private final List<AppInfo> apps;

    private Comparator<AppInfo> sortComparator;

    private boolean cacheCleared;

    private OnChangeListener onChangeListener;

    public AppsAdapter(Context context, List<AppInfo> apps, Comparator<AppInfo> sortComparator) {
        this.context = context;
        // The list is copied, so removals here leave the caller's list untouched.
        this.apps = new ArrayList<>(apps);
        this.sortComparator = sortComparator;
        // The list is sorted at once, so the first display already follows the comparator.
        sort();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    public void setSortComparator(Comparator<AppInfo> comparator) {
        this.sortComparator = comparator;
        sort();
        notifyDataSetChanged();
    }

    /**
     * Takes an uninstalled package off the list.
     */
    public void removePackage(String packageName) {
        boolean removed = false;
        // Removing through the iterator allows deletion during the loop, and every entry of the
        // package is removed.
        for (Iterator<AppInfo> it = apps.iterator(); it.hasNext();) {
            if (it.next().getPackageName().equals(packageName)) {
                it.remove();
                removed = true;
            }
        }
        // Nothing is refreshed when the package was not listed.
        if (removed) {
            notifyChanged();
        }
    }

    /**
     * Once the caches are cleared every app shows an empty cache.
     */
    public void setCacheCleared(boolean cacheCleared) {
        this.cacheCleared = cacheCleared;
        notifyChanged();
    }

    public long getCacheSizeBytes() {
        long size = 0;
        for (AppInfo app : apps) {
            size += getCacheSize(app);
        }
        return size;
    }

    public long getTotalSizeBytes() {
        long size = 0;
        for (AppInfo app : apps) {
            size += getTotalSize(app);
        }
        return size;
    }

    public String getCacheSizeText() {
        return SizeFormatter.formatSize(context, getCacheSizeBytes());
    }

    public String getTotalSizeText() {
        return SizeFormatter.formatSize(context, getTotalSizeBytes());
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dd_fix_apps_info_item, parent, false);
            // The click listener is attached only when the row is created; the tag set below tells
            // it which package a recycled row now shows.
            view.findViewById(R.id.uninstallButton).setOnClickListener(new UninstallButtonListener());
        }
        AppInfo app = getItem(position);
        ((TextView) view.findViewById(R.id.appLabel)).setText(app.getLabel());
        ((TextView) view.findViewById(R.id.appSize)).setText(context.getString(R.string.space_total) + " "
                + SizeFormatter.formatSize(context, getTotalSize(app)));
        ((TextView) view.findViewById(R.id.appCache)).setText(context.getString(R.string.space_cache) + " "
                + SizeFormatter.formatSize(context, getCacheSize(app)));
        // The tag is refreshed on each bind, so a recycled row's button refers to the app it now
        // shows.
        view.findViewById(R.id.uninstallButton).setTag(app.getPackageName());
        return view;
    }

    private long getCacheSize(AppInfo app) {
        // While the flag is set, the app's stored cache size is ignored, not erased, so clearing
        // the flag shows it again.
        return cacheCleared ? 0 : app.getCacheSize();
    }

    private long getTotalSize(AppInfo app) {
        // This replaces the stored cache share by the displayed one: a 100 MB total with 30 MB of
        // cache shows 100 MB, or 70 MB once the caches are cleared.
        return app.getTotalSize() - app.getCacheSize() + getCacheSize(app);
    }

    private void sort() {
        // A label-based order reads the collator of the current locale before each sort, so a
        // locale change since the last sort is honored.
        if (sortComparator instanceof AppSortComparator) {
            ((AppSortComparator) sortComparator).prepare();
        }
        Collections.sort(apps, sortComparator);
    }

    private void notifyChanged() {
        notifyDataSetChanged();
        if (onChangeListener != null) {
            onChangeListener.onChanged();
        }
    }

    /** A row's Uninstall button: asks for the uninstall of the row's package. */
    private class UninstallButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object packageName = v.getTag();
            // Clicks that come before a listener is set are ignored.
            if (packageName != null && onChangeListener != null) {
                onChangeListener.onUninstallRequested(packageName.toString());
            }
        }
    }
}

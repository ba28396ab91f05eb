/*
 * Shows installed apps with their storage use, under a header that holds size totals, a sort
 * spinner and a clear-cache button. showResult builds the list from the result's app data. The
 * spinner's position picks one of sortComparators. Uninstalls run through the system uninstaller:
 * the package name is stored first and checked again in onResume. Cleared-cache state, the pending
 * uninstall and the uninstalled packages are saved with the instance state and reapplied to the
 * rebuilt list after recreation. The static methods at the end let helper listener classes reach
 * this activity's private members.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest.AppInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest.AppsSizeInfo;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import unnamed.AppSortComparator;
import unnamed.AppsAdapter;
import unnamed.CacheSortComparator;
import unnamed.ClearCacheConfirmListener;
import unnamed.ClearCacheObserver;
import unnamed.LastUsedSortComparator;
import unnamed.NameSortComparator;
import unnamed.PackageUninstaller;
import unnamed.PackageUtils;
import unnamed.SizeSortComparator;
import unnamed.SummaryRefreshListener;

public class AppsInfoResultActivity extends TestResultThemedActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private AppsAdapter adapter;
    private ListView appsList;
    private TextView totalSizeView;
    private TextView cacheSizeView;
    private TextView appsCountView;
    private Spinner sortSpinner;

    private boolean cacheCleared;
    private View clearCacheButton;
    private TextView clearCacheDescription;
    /**
     * Package whose uninstall was started and not yet checked. It is non-null only between
     * beginUninstall and the next onResume.
     */
    private String deletingPackage;
    /**
     * Packages removed during this screen's life. It is kept so a recreated list, built again from
     * the original result, can drop them.
     */
    private final List<String> uninstalledPackages = new ArrayList<>();

    private final AppSortComparator nameSortComparator = new NameSortComparator(this);
    private final AppSortComparator lastUsedSortComparator = new LastUsedSortComparator(this);
    private final AppSortComparator sizeSortComparator = new SizeSortComparator(this);
    private final AppSortComparator cacheSortComparator = new CacheSortComparator(this);
    /**
     * Indexed by spinner position, so the order here must match the entries of the
     * sort_apps_options array: name, size, last used, cache.
     */
    private final AppSortComparator[] sortComparators = new AppSortComparator[] {
            nameSortComparator,
            sizeSortComparator,
            lastUsedSortComparator,
            cacheSortComparator
    };

    @Override
    protected void showResult(TestResult result) {
        setContentView(getLayoutInflater().inflate(R.layout.dd_fix_apps_info,
                null));

        final AppsSizeInfo info = result.getData(AppsSizeInfo.class);

        final View header = getLayoutInflater().inflate(
                R.layout.dd_fix_apps_info_header, null);

        clearCacheButton = header.findViewById(R.id.clearCacheButton);
        clearCacheDescription = (TextView) header
                .findViewById(R.id.clearCacheDescription);
        clearCacheButton.setOnClickListener(this);

        appsList = (ListView) findViewById(R.id.apps);
        // The header is added before setAdapter; older ListView versions reject addHeaderView once
        // an adapter is set.
        appsList.addHeaderView(header);

        this.totalSizeView = (TextView) header.findViewById(R.id.summaryTotal);

        this.cacheSizeView = (TextView) header.findViewById(R.id.summaryCache);

        this.appsCountView = (TextView) findViewById(R.id.summaryAppsCount);

        this.sortSpinner = (Spinner) header.findViewById(R.id.sort_apps);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(createThemedContext(), R.layout.dd_fix_apps_info_spinner_item,getResources().getStringArray(R.array.sort_apps_options));

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(spinnerAdapter);
        sortSpinner.setOnItemSelectedListener(this);

        // The spinner's adapter is already set here, so getSortComparator reads a valid selection
        // to order the initial list.
        this.adapter = new AppsAdapter(createThemedContext(), info.getApps(false), getSortComparator());
        this.adapter.setOnChangeListener(new SummaryRefreshListener(this));
        appsList.setAdapter(adapter);
        appsList.setDividerHeight(0);

        updateSummary();
    }

    /**
     * An index outside 0..3 would throw ArrayIndexOutOfBoundsException, so the spinner options and
     * the array have to stay the same length.
     */
    private Comparator<AppInfo> getSortComparator() {
        return sortComparators[sortSpinner.getSelectedItemPosition()];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearCacheButton) {
            // Clearing only starts once the user confirms through ClearCacheConfirmListener;
            // cancel does nothing.
            AlertDialog dialog = new AlertDialog.Builder(
                    createThemedContext())
                    .setMessage(R.string.clear_cache_prompt)
                    .setPositiveButton(R.string.ok, new ClearCacheConfirmListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();
        }
    }

    // Frees cached storage through the hidden PackageManager API.
    private void requestClearCache() {
        try {
            // Found by name at runtime. The call asks the system to free Long.MAX_VALUE - 1 bytes,
            // which is more than any storage holds, and ClearCacheObserver is notified when the
            // call finishes.
            PackageManager.class
                    .getMethod(
                            "freeStorageAndNotify",
                            new Class[] { Long.TYPE, IPackageDataObserver.class })
                    .invoke(getPackageManager(), Long.MAX_VALUE - 1,
                            new ClearCacheObserver(this));

        } catch (Exception e) {
            DebugLog.debug(e);
            Toast.makeText(createThemedContext(), R.string.failed_to_clear_cache_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateClearCacheButton() {
        clearCacheButton.setEnabled(!cacheCleared);
        final String title;
        // After a clear, the button stays disabled with a "cleared" label. Otherwise it is enabled
        // only when the adapter reports more than 0 cache bytes; at 0 bytes it reads "cache is
        // empty".
        if (cacheCleared) {
            title = getString(R.string.cache_cleared);
            clearCacheButton.setEnabled(false);
        } else {
            boolean nonzeroCache = this.adapter.getCacheSizeBytes() > 0;
            title = nonzeroCache ? getString(R.string.tap_to_clear_cache)
                    : getString(R.string.cache_is_empty);
            clearCacheButton.setEnabled(nonzeroCache);
        }
        clearCacheDescription.setText(title);
    }

    /**
     * Refreshes the count and the size texts from the adapter's current contents, then the button,
     * because the button state depends on the cache total.
     */
    private void updateSummary() {
        this.appsCountView.setText(getString(
                R.string.applications_number_summary, this.adapter.getCount()));
        this.totalSizeView.setText(getString(R.string.space_total) + " "
                + this.adapter.getTotalSizeText());
        this.cacheSizeView.setText(getString(R.string.space_cache) + " "
                + this.adapter.getCacheSizeText());
        updateClearCacheButton();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Re-sorts the current list in place and returns to the top, so a new order is seen from
        // its start.
        this.adapter.setSortComparator(getSortComparator());
        this.appsList.scrollTo(0,  0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Runs after onCreate has built the adapter from the original result, so uninstalled
        // packages are removed again and the cleared-cache flag is reapplied to the new adapter.
        super.onRestoreInstanceState(state);
        cacheCleared = state.getBoolean("cache_cleared", false);
        deletingPackage = state.getString("deleting_package");
        String[] packages = state.getStringArray("uninstalled_packages");
        uninstalledPackages.addAll(Arrays.asList(packages));
        for (String packageName : packages) {
            this.adapter.removePackage(packageName);
        }
        this.adapter.setCacheCleared(cacheCleared);
        updateClearCacheButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user returns from the uninstaller. An uninstall counts only if the package
        // is really gone, so a cancelled uninstall changes nothing.
        if (deletingPackage != null) {
            boolean isUninstalled = !PackageUtils.isInstalled(this, deletingPackage);
            if (isUninstalled) {
                this.adapter.removePackage(deletingPackage);
                updateSummary();
                // Called after the adapter has dropped the package, so the message finds the freed
                // size in the original result data instead.
                showUninstallMessage(deletingPackage);
                dismissResult();
                uninstalledPackages.add(deletingPackage);
            }
            // Cleared in both outcomes, so each uninstall is checked only once.
            deletingPackage = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // The pending package is saved too, so the check in onResume still runs if the activity is
        // recreated while the uninstaller is open.
        state.putString("deleting_package", deletingPackage);
        state.putStringArray("uninstalled_packages", uninstalledPackages.toArray(new String[uninstalledPackages.size()]));
        state.putBoolean("cache_cleared", cacheCleared);
        super.onSaveInstanceState(state);
    }

    private void showUninstallMessage(String packageName) {
        // Searches the unchanged result data, which still lists the package after the adapter has
        // removed it.
        for (AppInfo appInfo : getResult().getData(AppsSizeInfo.class).getApps(false)) {
            if (appInfo.getPackageName().equals(packageName)) {
                Context context = createThemedContext();
                Toast.makeText(context,
                        getString(R.string.uninstall_app_aftereffect_message, appInfo.getFormattedTotalSize(this)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void beginUninstall(String packageName) {
        // Stored before the uninstaller opens, because only onResume can learn the outcome.
        deletingPackage = packageName;
        PackageUninstaller.uninstall(this, packageName);
    }

    public static void refreshSummary(AppsInfoResultActivity activity) {
        activity.updateSummary();
    }

    public static void startUninstall(AppsInfoResultActivity activity, String packageName) {
        activity.beginUninstall(packageName);
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setCacheCleared(AppsInfoResultActivity activity, boolean cleared) {
        return activity.cacheCleared = cleared;
    }

    public static AppsAdapter getAdapter(AppsInfoResultActivity activity) {
        return activity.adapter;
    }

    public static void clearCacheFromOutside(AppsInfoResultActivity activity) {
        activity.requestClearCache();
    }
}

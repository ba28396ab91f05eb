/*
 * Sorts apps for the apps info screen by descending cache size, plugging into AppSortComparator
 * through its compareApps hook.
 */
package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;

/**
 * Orders the installed apps by cache size, largest first.
 */
public class CacheSortComparator extends AppSortComparator {
    public CacheSortComparator(AppsInfoResultActivity activity) {
        super(activity);
    }

    @Override
    protected int compareApps(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        // The arguments are swapped so that larger sizes sort first.
        return Long.compare(b.getCacheSize(), a.getCacheSize());
    }
}

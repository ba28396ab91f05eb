package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;

/**
 * Orders the installed apps by total size (app, data and cache), largest first.
 */
public class SizeSortComparator extends AppSortComparator {
    public SizeSortComparator(AppsInfoResultActivity activity) {
        super(activity);
    }

    @Override
    protected int compareApps(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        return Long.compare(b.getTotalSize(), a.getTotalSize());
    }
}

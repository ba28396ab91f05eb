/*
 * Orders AppInfo entries for the apps result screen by label first and, when labels tie, by
 * package name, using the label comparison inherited from AppSortComparator.
 */
package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;

/**
 * Orders the installed apps by label, then by package name.
 */
public class NameSortComparator extends AppSortComparator {
    public NameSortComparator(AppsInfoResultActivity activity) {
        super(activity);
    }

    @Override
    public int compare(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        int result = compareLabels(a, b);
        return result != 0 ? result : compareApps(a, b);
    }

    @Override
    protected int compareApps(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        // A null package name compares as the empty string, so it sorts before any non-empty name
        // instead of throwing.
        String pa = a.getPackageName() == null ? "" : a.getPackageName();
        String pb = b.getPackageName() == null ? "" : b.getPackageName();
        return pa.compareTo(pb);
    }
}

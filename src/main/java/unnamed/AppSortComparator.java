package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;

import java.text.Collator;
import java.util.Comparator;

/**
 * One order of the installed apps list of {@link AppsInfoResultActivity}; apps that come out equal
 * are ordered by label.
 */
public abstract class AppSortComparator implements Comparator<AppsInfoTest.AppInfo> {
    private final AppsInfoResultActivity activity;

    private Collator collator = Collator.getInstance();

    protected AppSortComparator(AppsInfoResultActivity activity) {
        this.activity = activity;
    }

    protected AppsInfoResultActivity getActivity() {
        return activity;
    }

    /**
     * Reads what the order needs before a sort: the collator of the screen's current locale.
     */
    public void prepare() {
        collator = Collator.getInstance(activity.getResources().getConfiguration().locale);
    }

    @Override
    public int compare(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        int result = compareApps(a, b);
        return result != 0 ? result : compareLabels(a, b);
    }

    protected int compareLabels(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        String la = a.getLabel() == null ? "" : a.getLabel();
        String lb = b.getLabel() == null ? "" : b.getLabel();
        return collator.compare(la, lb);
    }

    /**
     * The order's own comparison; 0 leaves the two apps to the label order.
     */
    protected abstract int compareApps(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b);
}

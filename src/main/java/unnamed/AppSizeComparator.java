/*
 * Compares by total size and only falls back to the label when the sizes are equal, so a 5 MB app
 * precedes a 3 MB one whatever their names.
 */
package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;

import java.util.Comparator;

/**
 * Orders the apps of an {@link AppsInfoTest.AppsSizeInfo} by total size, largest first, then by
 * label.
 */
public class AppSizeComparator implements Comparator<AppsInfoTest.AppInfo> {
    private final AppsInfoTest.AppsSizeInfo sizeInfo;

    public AppSizeComparator(AppsInfoTest.AppsSizeInfo sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    @Override
    public int compare(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        // The arguments are swapped (b before a), which gives the largest-first order.
        int bySize = Long.compare(b.getTotalSize(), a.getTotalSize());
        if (bySize != 0) {
            return bySize;
        }
        // A missing label counts as the empty string, so among apps of equal size an unlabeled one
        // sorts first.
        String la = a.getLabel() == null ? "" : a.getLabel();
        String lb = b.getLabel() == null ? "" : b.getLabel();
        return la.compareToIgnoreCase(lb);
    }
}

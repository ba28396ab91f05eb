package unnamed;

import com.valsaro.pr.mytmobile.AccessApplication;

/** Whether the other package of this product is installed, which blocks network requests ({@link TwoApkChecker}). */
public final class ConflictApkChecker {

    private ConflictApkChecker() {
    }

    public static boolean isConflictApkInstalled() {
        return TwoApkChecker.isOtherApkInstalled(AccessApplication.getAppContext());
    }
}

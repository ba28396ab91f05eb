/*
 * Receives the stats for one package. On success it sums the code, data and cache sizes, internal
 * plus external, into the AppInfo's apkSize, filesSize and cacheSize. In every case it counts the
 * latch down so the thread waiting in the test can continue.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;

import java.util.concurrent.CountDownLatch;

/**
 * Receives the sizes the package manager reports for one package, writes them into the package's
 * {@link AppsInfoTest.AppInfo} and counts the latch down that the test waits on.
 */
public class PackageSizeObserver extends IPackageStatsObserver.Stub {
    private final AppsInfoTest test;

    private final AppsInfoTest.AppInfo appInfo;

    private final CountDownLatch latch;

    public PackageSizeObserver(AppsInfoTest test, AppsInfoTest.AppInfo appInfo, CountDownLatch latch) {
        this.test = test;
        this.appInfo = appInfo;
        this.latch = latch;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        try {
            if (succeeded && stats != null) {
                // Example: codeSize 10 MB plus externalCodeSize 2 MB gives an apkSize of 12 MB.
                appInfo.apkSize = stats.codeSize + stats.externalCodeSize;
                appInfo.filesSize = stats.dataSize + stats.externalDataSize + stats.externalMediaSize + stats.externalObbSize;
                appInfo.cacheSize = stats.cacheSize + stats.externalCacheSize;
            } else {
                // On failure the size fields are left as they were, and only a debug line naming
                // the test class and the package is written.
                DebugLog.d(test.getClass().getSimpleName() + ": no sizes for " + appInfo.getPackageName());
            }
        } finally {
            // Placed in finally so the count drops even if a field write throws; otherwise the
            // waiting thread would keep waiting.
            latch.countDown();
        }
    }
}

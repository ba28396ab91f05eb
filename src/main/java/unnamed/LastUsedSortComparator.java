package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Orders the installed apps by the time they were last used, as the system's usage stats report
 * it, least recently used first (an app with no recorded use counts as never used).
 */
public class LastUsedSortComparator extends AppSortComparator {
    private final Map<String, Long> lastUsed = new HashMap<>();

    public LastUsedSortComparator(AppsInfoResultActivity activity) {
        super(activity);
    }

    /**
     * Reads the last use of every package from the usage stats; without access to them all apps
     * count as never used.
     */
    @Override
    public void prepare() {
        super.prepare();
        lastUsed.clear();
        try {
            UsageStatsManager usm = (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
            if (usm != null) {
                Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(0, System.currentTimeMillis());
                for (Map.Entry<String, UsageStats> entry : stats.entrySet()) {
                    lastUsed.put(entry.getKey(), entry.getValue().getLastTimeUsed());
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".prepare(): Failed.");
        }
    }

    @Override
    protected int compareApps(AppsInfoTest.AppInfo a, AppsInfoTest.AppInfo b) {
        return Long.compare(getLastUsed(a), getLastUsed(b));
    }

    private long getLastUsed(AppsInfoTest.AppInfo app) {
        Long time = lastUsed.get(app.getPackageName());
        return time == null ? 0 : time;
    }
}

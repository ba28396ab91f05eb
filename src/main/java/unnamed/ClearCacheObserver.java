package unnamed;

import android.content.pm.IPackageDataObserver;
import android.widget.Toast;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;
import com.valsaro.selfhelp.R;

/**
 * Receives the end of the system's cache clearing for the apps info screen: on success the screen
 * shows the caches as cleared, otherwise it tells the user that they could not be cleared.
 */
public class ClearCacheObserver extends IPackageDataObserver.Stub {
    private final AppsInfoResultActivity activity;

    public ClearCacheObserver(AppsInfoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoveCompleted(String packageName, final boolean succeeded) {
        // called on a binder thread; the screen is updated on its own thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    AppsInfoResultActivity.setCacheCleared(activity, true);
                    AppsInfoResultActivity.getAdapter(activity).setCacheCleared(true);
                    AppsInfoResultActivity.refreshSummary(activity);
                } else {
                    Toast.makeText(activity, R.string.failed_to_clear_cache_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

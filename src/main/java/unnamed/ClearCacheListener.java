package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.ApplicationSupportActivity;

/**
 * "Clear cache" of App Support: opens the system's details screen of the selected app, where its cache is cleared.
 */
public class ClearCacheListener implements OnClickListener {

    private final ApplicationSupportActivity activity;

    public ClearCacheListener(ApplicationSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            AppInfo app = ApplicationSupportActivity.getSelectedApp();
            if (app != null) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", app.getPackageName(), null));
                activity.startActivity(intent);
                // sizes change once the cache is cleared
                ApplicationSupportActivity.setDetailsChanged(true);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}

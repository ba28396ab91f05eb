package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * A click on the current usage box or its upgrade button: opens the data upgrade options page in
 * the screen's tab, once the mobile connection that page needs is there.
 */
public class UsageClickListener implements View.OnClickListener {
    private static final String UPGRADE_URL = "http://upsell.example/upsell/options.do?src=app";

    private final Activity activity;

    public UsageClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            int connectionResult = DeviceInfo2.checkConnection(DeviceInfo2.CONNECTION_MOBILE);
            if (connectionResult != DeviceInfo2.STATUS_OK) {
                ConnectionDialog.show(activity, activity.getString(connectionResult), false);
                return;
            }
            StackActivityGroup group = (StackActivityGroup) activity.getParent();
            Intent intent = FramedWebViewActivity.createIntent(activity.getApplicationContext(), UPGRADE_URL,
                    DeviceInfo2.CONNECTION_MOBILE);
            group.pushActivity("UpgradeButtonUrl", intent);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}

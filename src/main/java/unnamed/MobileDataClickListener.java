package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceDataSettingsActivity;

/**
 * Device Data Settings row "Use mobile data": opens the system's mobile network settings, where
 * mobile data is switched; the row shows the new state when the screen resumes.
 */
public class MobileDataClickListener implements OnClickListener {

    private final DeviceDataSettingsActivity activity;

    public MobileDataClickListener(DeviceDataSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}

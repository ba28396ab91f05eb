/*
 * Keeps the data settings screen's mobile data row in step with the device: on each data
 * connection state change it reads whether mobile data is switched on and hands that to the
 * screen's update.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.telephony.PhoneStateListener;

import com.valsaro.pr.mytmobile.ui.DeviceDataSettingsActivity;

/**
 * Updates the Device Data Settings mobile data row when the data connection state changes.
 */
public class DataStatePhoneListener extends PhoneStateListener {

    private final DeviceDataSettingsActivity activity;

    public DataStatePhoneListener(DeviceDataSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        try {
            // The reported state is ignored, and the setting is read afresh instead.
            DeviceDataSettingsActivity.updateMobileDataOptionFor(activity, DeviceInfo2.isMobileDataEnabled());
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onDataConnectionStateChanged(): Failed.");
        }
    }
}

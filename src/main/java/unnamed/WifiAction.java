package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** The Wi-Fi result's option: opens the Wi-Fi settings to connect to a network. */
public class WifiAction extends FixAction {
    public WifiAction(AbstractTestResultActivity activity) {
        super(activity, R.string.open_wifi_settings);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}

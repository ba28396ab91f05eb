package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** The OS version result's option: opens the device information settings, where the software updates are found. */
public class OsVersionFixAction extends FixAction {
    public OsVersionFixAction(AbstractTestResultActivity activity) {
        super(activity, R.string.check_for_software_updates);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
    }
}

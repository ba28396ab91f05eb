package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** GPS result option: opens the system's location settings and dismisses the result. */
public class GpsFixAction extends FixAction {
    public GpsFixAction(AbstractTestResultActivity activity) {
        super(activity, R.string.fix_gps);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}

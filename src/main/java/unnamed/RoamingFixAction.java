package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** Data roaming result option: opens the system's data roaming settings and dismisses the result. */
public class RoamingFixAction extends FixAction {
    public RoamingFixAction(AbstractTestResultActivity activity) {
        super(activity, R.string.fix_roaming);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }
}

package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/**
 * The option of the running apps result: opens the system's application settings, where running
 * apps can be stopped, and closes the result.
 */
public class RunningAppsFix extends FixAction {
    public RunningAppsFix(AbstractTestResultActivity activity) {
        super(activity, R.string.running_apps_fix);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        getActivity().finish();
    }
}

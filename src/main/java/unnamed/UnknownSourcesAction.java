package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** The unknown sources result's option: opens the security settings, where installing from unknown sources is switched. */
public class UnknownSourcesAction extends FixAction {
    public UnknownSourcesAction(AbstractTestResultActivity activity) {
        super(activity, R.string.open_security_settings);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}

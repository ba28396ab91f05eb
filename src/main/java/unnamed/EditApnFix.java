package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** APN settings result option: opens the system's list of APNs and dismisses the result. */
public class EditApnFix extends FixAction {
    public EditApnFix(AbstractTestResultActivity activity) {
        super(activity, R.string.fix_edit_apn);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_APN_SETTINGS));
    }
}

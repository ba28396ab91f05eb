package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** Mobile data result option: opens the system's mobile network settings, where mobile data is switched, and dismisses the result. */
public class MobileDataFixAction extends FixAction {
    public MobileDataFixAction(AbstractTestResultActivity activity) {
        super(activity, R.string.fix_mobile_data);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }
}

package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** Account sync result option: opens the system's sync settings and dismisses the result. */
public class AccountSyncFix extends FixAction {
    public AccountSyncFix(AbstractTestResultActivity activity) {
        super(activity, R.string.fix_account_sync);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_SYNC_SETTINGS));
    }
}

package unnamed;


import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/**
 * Option of the storage result dialog: opens the system's storage settings, where space is freed,
 * and closes the dialog.
 */
public class SpaceFixAction extends FixAction {
    public SpaceFixAction(AbstractTestResultActivity activity) {
        super(activity, R.string.open_storage_settings);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
        getActivity().finish();
    }
}

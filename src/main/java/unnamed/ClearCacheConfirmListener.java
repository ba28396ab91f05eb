package unnamed;

import android.content.DialogInterface;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;

/**
 * OK of the apps info screen's "clear cache?" prompt: clears the caches of all apps.
 */
public class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
    private final AppsInfoResultActivity activity;

    public ClearCacheConfirmListener(AppsInfoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppsInfoResultActivity.clearCacheFromOutside(activity);
    }
}

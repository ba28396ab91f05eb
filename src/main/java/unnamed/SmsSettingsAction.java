package unnamed;


import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.TextMessagesResultActivity;
import com.valsaro.selfhelp.R;

/**
 * Option of the text messages result dialog: opens the device's messaging app, where messages and
 * their settings are managed, and closes the dialog.
 */
public class SmsSettingsAction extends FixAction {
    private final TextMessagesResultActivity activity;

    public SmsSettingsAction(TextMessagesResultActivity activity) {
        super(activity, R.string.open_messaging);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        openFix(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING));
        activity.finish();
    }
}

package unnamed;

import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.BaseDeviceHealthActivity;

/** The run-tests button: starts a device health run from the screen that shows the button. */
public class RunTestsClickListener implements View.OnClickListener {
    private final BaseDeviceHealthActivity activity;

    public RunTestsClickListener(BaseDeviceHealthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseDeviceHealthActivity.startDiagnosticsFor(activity);
    }
}

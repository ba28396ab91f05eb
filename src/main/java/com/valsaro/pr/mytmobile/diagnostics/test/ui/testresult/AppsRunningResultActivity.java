/*
 * Result dialog for the running-apps test, with one status line built from the result's app and
 * service counts and one running-apps fix action.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.AppsRunningTest$Result;
import com.valsaro.selfhelp.R;

import unnamed.FixAction;
import unnamed.RunningAppsFix;

public class AppsRunningResultActivity extends TestResultDialogActivity {

    /**
     * The running-apps fix is the only action offered, whatever the result.
     */
    private final FixAction runningAppsAction = new RunningAppsFix(this);

    @Override
    protected FixAction[] getActions(TestResult result) {
        return new FixAction[] {runningAppsAction};
    }

    @Override
    protected void bindResult(TestResult result) {
        AppsRunningTest$Result data = result.getData(AppsRunningTest$Result.class);
        final TextView runningView = (TextView) findViewById(R.id.runningStatus);
        // Both counts are filled into the apps_running_status_body format string, apps first and
        // then services.
        runningView.setText(getString(
                R.string.apps_running_status_body,
                data.getAppsCount(), data.getServicesCount()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_running_apps;
    }

}

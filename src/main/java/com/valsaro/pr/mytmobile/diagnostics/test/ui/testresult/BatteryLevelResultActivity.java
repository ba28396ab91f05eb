/*
 * Result dialog for the battery level test. It shows the level, with a charging suffix while the
 * battery charges. A recommendation view is shown only when the test failed or gave a warning.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.view.View;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.battery.BatteryLevelTest.Result;
import com.valsaro.selfhelp.R;

public class BatteryLevelResultActivity extends TestResultDialogActivity {
    @Override
    protected void bindResult(TestResult result) {
        Result data = result.getData(Result.class);
        TextView view = (TextView)findViewById(R.id.battery_level);
        String levelStr = getString(R.string.battery_level_value, data.getLevel());
        // The suffix is added after a single space only while charging; otherwise the formatted
        // level is shown alone.
        view.setText(data.isCharging() ? levelStr + " " + getString(R.string.battery_charging_suffix) : levelStr);
        TestStatus status = result.getStatus();
        // Any other status, including success, hides the recommendation.
        findViewById(R.id.battery_level_recomendation).setVisibility(status == TestStatus.FAILURE || status == TestStatus.WARNING ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_battery_level;
    }
}

/*
 * Result dialog for the battery temperature test. It shows the temperature in Fahrenheit, and an
 * overheat recommendation only when the test failed or gave a warning.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.battery.BatteryTemperatureTest.Result;
import com.valsaro.selfhelp.R;

public class BatteryTemperatureResultActivity extends TestResultDialogActivity {

    @Override
    protected void bindResult(TestResult result) {
        Result data = result.getData(Result.class);

        TextView temperatureView = (TextView) findViewById(R.id.battery_temperature);
        temperatureView.setText(getString(R.string.battery_temperature_value, data.getFahrenheitTemperature()));
        TextView recommendationView = (TextView) findViewById(R.id.temperature_recomendation);
        TestStatus status = result.getStatus();

        // One flag drives both the text and the visibility. When hidden, the view is also set to
        // an empty string, so no earlier text remains.
        boolean showRecommendation = status == TestStatus.FAILURE || status == TestStatus.WARNING;
        recommendationView.setText(showRecommendation ? Html.fromHtml(getString(R.string.battery_temperature_overheat)) : "");
        recommendationView.setVisibility(showRecommendation ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_battery_temperature;
    }
}

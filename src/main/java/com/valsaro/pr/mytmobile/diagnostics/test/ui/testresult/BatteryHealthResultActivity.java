/*
 * Result dialog for the battery health test. It shows the health text from the result data, and a
 * recommendation chosen from the BatteryManager health code, or no recommendation for codes
 * outside the failure cases handled here.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.os.BatteryManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.battery.BatteryHealthTest.Result;
import com.valsaro.selfhelp.R;

public class BatteryHealthResultActivity extends TestResultDialogActivity {

    /**
     * Overheat gets its own advice. Dead, over-voltage and unspecified-failure share general
     * advice. Any other code, such as BATTERY_HEALTH_GOOD, hides the area.
     */
    private void setRecommendation(TextView recommendationArea, int healthCode) {
        switch (healthCode) {
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                // The strings are parsed with Html.fromHtml, so they may contain markup.
                recommendationArea.setText(Html.fromHtml(getString(R.string.battery_health_recomendation_overheat)));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                recommendationArea.setText(Html.fromHtml(getString(R.string.battery_health_recomendation_general)));
                break;
            default:
                recommendationArea.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void bindResult(TestResult result) {
        TextView view = (TextView)findViewById(R.id.battery_health);
        Result data = result.getData(Result.class);
        // getHealth takes this activity as a context, which lets it give display text, while
        // getHealthCode below gives the raw code for the switch.
        view.setText(getString(R.string.battery_health_value, data.getHealth(this)));
        TextView recomendationArea = (TextView)findViewById(R.id.battery_health_recomendation);
        setRecommendation(recomendationArea, data.getHealthCode());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_battery_health;
    }

}

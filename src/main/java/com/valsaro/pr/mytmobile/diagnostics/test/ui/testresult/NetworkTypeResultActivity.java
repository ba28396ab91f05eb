/*
 * Turns the network-type test's raw data into one sentence in a dialog.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.NetworkType;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.NetworkTypeTest.Result;
import com.valsaro.selfhelp.R;

public class NetworkTypeResultActivity extends TestResultDialogActivity {

    @Override
    protected void bindResult(TestResult result) {
        TextView networkTypeResult = (TextView) findViewById(R.id.networkTypeResult);

        // Reads getRawData with a cast rather than using getData, so the raw data must be this
        // test's Result.
        Result rawData = (Result) result.getRawData();
        String networkTypeCode = rawData.getCurrentNetworkType();

        String networkTypeText;
        // Checks run in order: a Wi-Fi state of 2 wins over any cellular code, then the NONE and
        // UNKNOWN codes get their own fixed texts, and only other codes are formatted.
        if (rawData.getWiFiState() == 2) {
            networkTypeText = getString(R.string.wifi_network);
        } else if (NetworkType.NONE.getCode().equals(networkTypeCode)) {
            networkTypeText = getString(R.string.network_type_none_result);
        } else if (NetworkType.UNKNOWN.getCode().equals(networkTypeCode)) {
            networkTypeText = getString(R.string.unknown_mobile_network);
        } else {
            String networkType = rawData.getFormattedNetworkType();
            // Any status other than SUCCESS, including failure, selects the warning wording; the
            // formatted type name fills the string's argument.
            int resId = result.getStatus() == TestStatus.SUCCESS ?
                    R.string.network_type_ok_result : R.string.network_type_warning_result;
            networkTypeText = getString(resId, networkType);
        }

        networkTypeResult.setText(networkTypeText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_network_type;
    }
}

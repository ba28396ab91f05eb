/*
 * Checks whether Bluetooth, when switched on, has connected recently enough. validateParameters
 * requires a positive maxTimeWithoutConnection. execute reads the enabled state and the time since
 * the last connection through BluetoothUtils, divides that time by 1000 and compares it with the
 * limit. A disabled adapter passes whatever the connection age.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.BluetoothResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.AbstractTest;
import unnamed.BluetoothUtils;

public class BluetoothTest extends AbstractTest {

    public BluetoothTest(Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(TestParameters testParameters) throws InvalidTestParametersException {
        BluetoothTest$Parameters parameters = testParameters.getParameters(BluetoothTest$Parameters.class);
        // Zero and negative limits are refused before execute can use them.
        if (parameters.maxTimeWithoutConnection <= 0 ) {
            throw new InvalidTestParametersException("invalid value for max time without connection for bluetooth");
        }
    }

    @Override
    protected TestResult execute() {
        boolean enabled = BluetoothUtils.isEnabled(getContext(), 5000L);
        long lastConnected = BluetoothUtils.getTimeSinceLastConnection(getContext());

        TestStatus status;
        int message;
        if (enabled) {
            BluetoothTest$Parameters parameters = getParameters(BluetoothTest$Parameters.class);
            // Integer division truncates and the comparison is strict. With a limit of 120, a raw
            // value of 120999 becomes 120 and passes, while 121000 becomes 121 and fails.
            if (lastConnected / 1000L > parameters.maxTimeWithoutConnection) {
                status = TestStatus.FAILURE;
                message = R.string.bluetooth_alert;
            } else {
                status = TestStatus.SUCCESS;
                message = R.string.bluetooth_enabled;
            }
            
        } else {
            // Bluetooth being off counts as SUCCESS. The connection time was still measured and
            // goes into the result.
            status = TestStatus.SUCCESS;
            message = R.string.bluetooth_disabled;
        }
        
        // The result stores the scaled value lastConnected / 1000, not the raw one.
        return new TestResult(status,
                              getContext().getString(message),
                              getName(),
                              new BluetoothTest$Result(enabled, lastConnected / 1000L),
                              getInfo());
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return BluetoothTest$Parameters.class;
    }

    @Override
    public TestInfo getInfo() {
        return new TestInfo(new TestResultActivityInfo(BluetoothResultActivity.class, true),
                            R.string.bluetooth_test_label,
                            R.string.bluetooth_test_description);
    }
}

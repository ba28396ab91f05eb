/*
 * Shows the screen timeout and offers five radio choices mapped to seconds by a static table.
 * onResume reads the current timeout, checks the matching radio button and shows the value, and
 * only then attaches the group listener, which onPause detaches, so the initial check does not
 * write the setting. A user choice writes the timeout in milliseconds, updates the text and calls
 * dismissResult.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.provider.Settings;
import android.util.SparseIntArray;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.ScreenTimeoutTest.Result;
import com.valsaro.selfhelp.R;

import unnamed.ScreenTimeoutWriter;
import unnamed.SettingsReader;
import unnamed.SettingsWriter;

public class ScreenTimeoutResultActivity extends TestResultDialogActivity
        implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Keys are radio button ids; values are timeouts in seconds.
     */
    private static final SparseIntArray timeoutsById = new SparseIntArray();

    static {
        timeoutsById.put(R.id.screenTimeout15, 15);
        timeoutsById.put(R.id.screenTimeout30, 30);
        timeoutsById.put(R.id.screenTimeout60, 60);
        timeoutsById.put(R.id.screenTimeout120, 120);
        timeoutsById.put(R.id.screenTimeout300, 300);
    }

    private TextView timeoutValue;
    private RadioGroup timeoutGroup;

    private void showTimeout(int timeout) {
        String text = Result.formatScreenTimeout(this, timeout);
        timeoutValue.setText(text);
    }

    private void loadTimeoutState() {
        // 0 is used when the setting is missing.
        int timeout = 0;
        try {
            timeout = SettingsReader.getScreenTimeout(this);
        } catch (Settings.SettingNotFoundException e) {
            DebugLog.logExceptionWithStackTrace(e);
        }

        // A radio button is checked only when the read value equals one of the table's values;
        // with no match, the group's selection is left unchanged.
        for (int i = 0; i < timeoutsById.size(); i++) {
            int id = timeoutsById.keyAt(i);
            if (timeoutsById.get(id) == timeout) {
                timeoutGroup.check(id);
                break;
            }
        }

        showTimeout(timeout);
    }

    @Override
    protected void bindResult(TestResult result) {
        timeoutValue = (TextView) findViewById(R.id.timeoutValue);
        timeoutGroup = (RadioGroup) findViewById(R.id.screenTimeoutGroup);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_screen_timeout;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            ScreenTimeoutWriter.enable(this);

        } else {
            ScreenTimeoutWriter.disable(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id outside the table, such as -1 when the group is cleared, maps to 0 and writes
        // nothing, though dismissResult still runs. For example, screenTimeout60 maps to 60, which
        // is written as 60000.
        int timeout = timeoutsById.get(checkedId, 0);
        if (timeout != 0) {
            // seconds to milliseconds
            SettingsWriter.setScreenTimeout(this, (int) (timeout * 1000L));
            showTimeout(timeout);
        }

        dismissResult();
    }

    @Override
    protected void onPause() {
        timeoutGroup.setOnCheckedChangeListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTimeoutState();
        timeoutGroup.setOnCheckedChangeListener(this);
    }
}

/*
 * History tab in the device-health host: shows HistoryFragment and keeps the run button hidden and
 * disabled.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.support.v4.app.Fragment;

import unnamed.HistoryFragment;

public class HistoryActivity extends BaseDeviceHealthActivity {
    @Override
    protected Fragment createContentFragment() {
        return new HistoryFragment();
    }
    
    @Override
    protected boolean isRunButtonEnabled() {
        return false;
    }
}

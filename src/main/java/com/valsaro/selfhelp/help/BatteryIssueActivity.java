/*
 * Shows the battery issue alert layout as a full screen without a title bar; it does nothing
 * beyond displaying that layout.
 */
package com.valsaro.selfhelp.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.valsaro.selfhelp.R;

public class BatteryIssueActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.battery_issue_alert);
    }

}

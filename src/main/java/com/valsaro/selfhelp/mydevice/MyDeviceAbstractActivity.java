/*
 * Gives every My Device screen the same four buttons, which lead to tips and tricks, quick tools,
 * personalization, and storage and battery.
 */
package com.valsaro.selfhelp.mydevice;

import android.os.Bundle;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.mydevice.personalize.MyDevicePersonalizeActivity;
import com.valsaro.selfhelp.view.BaseActivity;

public abstract class MyDeviceAbstractActivity extends BaseActivity
{
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // onPostCreate runs after the subclass's onCreate has set its content view, so the button
        // ids can be found here.
        super.onPostCreate(savedInstanceState);
        
        setButton(R.id.button1, R.string.tab_tips_tricks, HelpActivity.class);
        setButton(R.id.button2, R.string.tab_quick_tools, QuickToolsTab.class);
        setButton(R.id.button3, R.string.tab_personalize, MyDevicePersonalizeActivity.class);
        setButton(R.id.button4, R.string.tab_storage_battery, StorageBatteryTab.class);
    }
}

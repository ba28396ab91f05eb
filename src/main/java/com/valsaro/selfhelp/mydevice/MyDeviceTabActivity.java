/*
 * Redirects to MyDeviceLauncherActivity and then closes itself.
 */
package com.valsaro.selfhelp.mydevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.selfhelp.MyDeviceLauncherActivity;

public class MyDeviceTabActivity extends Activity
{
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        Intent intent = new Intent(this, MyDeviceLauncherActivity.class);
        // With CLEAR_TOP, if the launcher is already in the task, the activities above it are
        // cleared and it comes to the front. finish keeps this forwarding activity out of the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

/*
 * Runs app-tray startup, then opens the help screen with FLAG_ACTIVITY_CLEAR_TOP, which closes
 * activities above an existing help screen in the task, and finishes itself.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.selfhelp.help.HelpActivity;

public class MyDeviceLauncherActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		AppStartup.initializeViaAppTrayIcon(this);
		
		Intent intent = new Intent(this, HelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

/*
 * Runs app-tray startup, then starts AccountActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
 * itself, so this launcher does not stay in the back stack.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.selfhelp.myaccount.AccountActivity;

/**
 * Routes the launch straight to the account screen.
 */
public class SelfHelp extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		AppStartup.initializeViaAppTrayIcon(this);
		
		Intent intent = new Intent(this, AccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

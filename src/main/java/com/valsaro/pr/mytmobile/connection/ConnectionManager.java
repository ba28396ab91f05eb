/*
 * Listens for connectivity broadcasts and, when the reason extra reads "roamingOn" in any letter
 * case and issue recording is enabled, records the event built from code 8. Intents without extras
 * or without network info are ignored.
 */
package com.valsaro.pr.mytmobile.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.IssueAssistStore;
import unnamed.EventCode;

public class ConnectionManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		if (aIntent.getExtras() != null) {
			NetworkInfo netInfo = (NetworkInfo) aIntent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (netInfo != null) {
				String reason = aIntent.getExtras().getString(ConnectivityManager.EXTRA_REASON);
				if ((reason != null) && ("roamingOn".equalsIgnoreCase(reason))) {
					if (IssueAssistStore.isEnabled(aContext)) {
						IssueAssistStore.record(aContext, EventCode.fromCode(8));
					}
				}
			}
		}
	}

}

/*
 * Applies the server environment picked in the Change Servers dialog, then ends the process so the
 * app starts again on it. Item 0 uses built-in production settings. Any other item reads entry
 * item - 1 of Environments in serverConfig.json under external storage, matching how the dialog
 * listed them. The five values are stored only if DebugAPN.canChangeServers accepts the APN;
 * otherwise a message explains what to set up.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;

import com.valsaro.selfhelp.Constants;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.NMC.SessionUtils;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

class ServerSelectListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;

	ServerSelectListener(DebugActivity activity) {
		this.activity = activity;

	}

	public void onClick(DialogInterface dialog, int item) {
		String apn = null;
		String nmcServerUrl = null;
		String espServerUrl = null;
		String msisdn = null;
		String medioServerUrl = null;

		if (item == 0) {
			apn = "epc.carrier.example";
			nmcServerUrl = "http://nmc.carrier.example";
			espServerUrl = "http://esp.carrier.example/myaccountservice/selfhelp/esplite";
			medioServerUrl = "http://cms.vendor.example/channelmanager/channels/v1/carrier/channels/clientmyacct/";
			msisdn = Constants.DEVICE_NETWORK_MSISDN;
		} else {
			// Same directory as DebugActivity's EXTERNAL_TEST_FILE_SET_DIR, spelled out here, so
			// the two must change together.
			String externalDirectory = Environment.getExternalStorageDirectory() + "/self_help/";

			JSONObject jo = activity.loadReportFromDisk("serverConfig.json", externalDirectory);
			if (jo == null) {
				activity.setResults("Unable to load serverConfig from storage card");
			} else {

				// Parse our JSON and get the server information
				JSONArray ja = jo.optJSONArray("Environments");
				if (ja != null) {
					// optJSONObject gives null for an index past the end or a non-object entry,
					// which leaves every value null.
					JSONObject config = ja.optJSONObject(item - 1);
					if (config != null) {
						apn = config.optString("APN");
						nmcServerUrl = config.optString("NMC");
						espServerUrl = config.optString("ESP");
						medioServerUrl = config.optString("MEDIO");
						msisdn = config.optString("MSISDN");
					}
				}

			}
		}

		// When the file could not be read, apn is still null here and is passed to the check as it
		// is.
		if (DebugAPN.canChangeServers(activity, apn)) {
			// Everything in this branch runs only after the check, and System.exit ends the
			// process, so the session deletion must come before it.
			MMSRoutingUtils.stopMMSRouting();

			// Set that for the next reboot this is what we'll use
			MyAccountPersistence.setDebugAPN(apn);
			MyAccountPersistence.setNMCServerUrl(nmcServerUrl);
			MyAccountPersistence.setESPServerUrl(espServerUrl);
			MyAccountPersistence.setMedioServerUrl(medioServerUrl);
			MyAccountPersistence.setDeviceServerMsisdn(msisdn);

			Utils.d("Changing Servers");
			Utils.d("Debug APN: " + apn);
			Utils.d("NMC Server URL: " + nmcServerUrl);
			Utils.d("ESP Server URL: " + espServerUrl);
			Utils.d("Medio Server URL: " + medioServerUrl);
			Utils.d("Device Override MSISDN: " + msisdn);
			if (Utils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Utils.d("For ICS and above you may need to manually change the APN to the above value.");
			}

			// And nuke the current session
			activity.deleteFile(SessionUtils.getSessionFilename());

			// And finally nuke our process
			System.exit(0);
		} else {
			activity.setResults("Unable to change servers. Please ensure the APN (" + apn + ") for the server you wish to switch to has been set up.");
		}
	}
}

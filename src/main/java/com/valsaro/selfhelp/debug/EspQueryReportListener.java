/*
 * Runs report 746 for the ESP API tapped in the ESP Query dialog. The index selects the path from
 * mESPQueryList, which onCreate keeps in the displayed name order, and the body sent is
 * {"jsonConvert":false,"query":path} as text/json.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class EspQueryReportListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;

	EspQueryReportListener(DebugActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("jsonConvert", false);
			jo.put("query", activity.mESPQueryList.get(item));

			activity.downloadReport("746", jo.toString(), "text/json");
		} catch (JSONException e) {
			activity.setResults("Invalid Input: " + e.toString());
		}
	}
}

/*
 * Runs the dialog's report for the line tapped in a line-picker dialog. The index selects from
 * mAllowedMSISDNList, in the order the dialog shows, and the body sent is {"MSISDN": line} as
 * text/json.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class MsisdnReportListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;

	final String report;

	MsisdnReportListener(DebugActivity activity, String report) {
		this.activity = activity;
		this.report = report;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("MSISDN", activity.mAllowedMSISDNList.get(item));

			activity.downloadReport(report, jo.toString(), "text/json");
		} catch (JSONException e) {
			activity.setResults("Invalid Input: " + e.toString());
		}
	}
}

/*
 * Send button of the report 700 dialog: parses the box as an int and runs report 700 with
 * {"serviceLevel": n} as text/json; the result replaces the echo shown first.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

class ServiceLevelSaveListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText serviceLevelInput;

	ServiceLevelSaveListener(DebugActivity activity, EditText serviceLevelInput) {
		this.activity = activity;
		this.serviceLevelInput = serviceLevelInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {

			// Parsing happens before anything is shown or sent, so bad text never reaches the
			// report.
			int serviceLevel = Integer.parseInt(serviceLevelInput.getText().toString());

			activity.setResults("Service Level \n\n: " + serviceLevel);

			try {
				JSONObject jo200 = new JSONObject();
				jo200.put("serviceLevel", serviceLevel);

				activity.downloadReport("700", jo200.toString(), "text/json");
			} catch (JSONException e) {
				activity.setResults("Invalid Input: " + e.toString());
			}

		} catch (Exception e) {
			// Text that is not an int, e.g. "abc", restores 14 in the box and sends nothing.
			serviceLevelInput.setText("14");
			activity.setResults("Invalid Input");
		}
	}
}

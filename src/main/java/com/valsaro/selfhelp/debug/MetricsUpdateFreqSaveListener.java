/*
 * Save button of the Metrics Upload Frequency dialog: parses the box as an int, shows the old and
 * new values, then stores the new one.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class MetricsUpdateFreqSaveListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText metUpdFreqInput;

	MetricsUpdateFreqSaveListener(DebugActivity activity, EditText metUpdFreqInput) {
		this.activity = activity;
		this.metUpdFreqInput = metUpdFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {
			int updateFrequency = Integer.parseInt(metUpdFreqInput.getText().toString());

			// The old value is read before the setter runs, e.g. From: 60 To: 120.
			activity.setResults("Metrics Upload Frequency changed\n\nFrom: " + MyAccountPersistence.getMetricsUploadFrequency() + "\nTo: "
					+ updateFrequency);

			MyAccountPersistence.setMetricsUploadFrequency(updateFrequency);

		} catch (Exception e) {
			// Text that is not an int, e.g. "1.5" or "abc", puts the stored value back in the box
			// and stores nothing.
			metUpdFreqInput.setText(String.valueOf(MyAccountPersistence.getMetricsUploadFrequency()));
			activity.setResults("Invalid Input");
		}
	}
}

/*
 * Save button of the Usage Alert Update Frequency dialog: parses the box as an int, shows the old
 * and new values, then stores the new one.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class UsageUpdateFreqSaveListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText useUpdFreqInput;

	UsageUpdateFreqSaveListener(DebugActivity activity, EditText useUpdFreqInput) {
		this.activity = activity;
		this.useUpdFreqInput = useUpdFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {

			int updateFrequency = Integer.parseInt(useUpdFreqInput.getText().toString());

			// The old value is read before the setter runs, e.g. From: 60 To: 30.
			activity.setResults("Usage Alert Update Frequency changed\n\nFrom: " + MyAccountPersistence.getUsageAlertUpdateFrequency() + "\nTo: "
					+ updateFrequency);

			MyAccountPersistence.setUsageAlertUpdateFrequency(updateFrequency);

		} catch (Exception e) {
			// Text that is not an int, e.g. "1.5" or "abc", puts the stored value back in the box
			// and stores nothing.
			useUpdFreqInput.setText(String.valueOf(MyAccountPersistence.getUsageAlertUpdateFrequency()));
			activity.setResults("Invalid Input");
		}
	}
}

/*
 * Save button of the Suggest Reboot Frequency dialog: parses the box as a long, shows the old and
 * new values, then stores the new one.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class SuggestRebootFreqSaveListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText suggestRebootFreqInput;

	SuggestRebootFreqSaveListener(DebugActivity activity, EditText suggestRebootFreqInput) {
		this.activity = activity;
		this.suggestRebootFreqInput = suggestRebootFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {
			// Parsed as a long, unlike the int frequency dialogs, so values past the int range are
			// accepted.
			long updateFrequency = Long.parseLong(suggestRebootFreqInput.getText().toString());

			activity.setResults("Suggest Reboot Frequency changed\n\nFrom: " + MyAccountPersistence.getSuggestedRebootPeriod() + "\nTo: "
					+ updateFrequency);

			MyAccountPersistence.setSuggestedRebootPeriod(updateFrequency);

		} catch (Exception e) {
			// Text that is not a whole number, e.g. "abc", puts the stored period back in the box
			// and stores nothing.
			suggestRebootFreqInput.setText(String.valueOf(MyAccountPersistence.getSuggestedRebootPeriod()));
			activity.setResults("Invalid Input");
		}
	}
}

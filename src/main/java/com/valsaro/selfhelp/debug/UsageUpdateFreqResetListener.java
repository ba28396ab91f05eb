/*
 * Reset button of the Usage Alert Update Frequency dialog: writes the stored frequency back into
 * the edit box without saving, so what was typed is discarded.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class UsageUpdateFreqResetListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText useUpdFreqInput;

	UsageUpdateFreqResetListener(DebugActivity activity, EditText useUpdFreqInput) {
		this.activity = activity;
		this.useUpdFreqInput = useUpdFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		useUpdFreqInput.setText(String.valueOf(MyAccountPersistence.getUsageAlertUpdateFrequency()));
	}
}

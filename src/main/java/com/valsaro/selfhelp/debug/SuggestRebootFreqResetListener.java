/*
 * Reset button of the Suggest Reboot Frequency dialog: writes the stored reboot period back into
 * the edit box without saving, so what was typed is discarded.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class SuggestRebootFreqResetListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText suggestRebootFreqInput;

	SuggestRebootFreqResetListener(DebugActivity activity, EditText suggestRebootFreqInput) {
		this.activity = activity;
		this.suggestRebootFreqInput = suggestRebootFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		suggestRebootFreqInput.setText(String.valueOf(MyAccountPersistence.getSuggestedRebootPeriod()));
	}
}

/*
 * Reset button of the Metrics Upload Frequency dialog: writes the stored frequency back into the
 * edit box and saves nothing, so whatever was typed is discarded and the stored value stays as it
 * was.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class MetricsUpdateFreqResetListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText metUpdFreqInput;

	MetricsUpdateFreqResetListener(DebugActivity activity, EditText metUpdFreqInput) {
		this.activity = activity;
		this.metUpdFreqInput = metUpdFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		metUpdFreqInput.setText(String.valueOf(MyAccountPersistence.getMetricsUploadFrequency()));
	}
}

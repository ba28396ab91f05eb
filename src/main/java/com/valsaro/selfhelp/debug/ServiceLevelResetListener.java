/*
 * Reset button of the report 700 dialog: puts the default service level 14 back in the box, the
 * same value the dialog starts with, and sends nothing.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

class ServiceLevelResetListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText serviceLevelInput;

	ServiceLevelResetListener(DebugActivity activity, EditText serviceLevelInput) {
		this.activity = activity;
		this.serviceLevelInput = serviceLevelInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		serviceLevelInput.setText("14");
	}
}

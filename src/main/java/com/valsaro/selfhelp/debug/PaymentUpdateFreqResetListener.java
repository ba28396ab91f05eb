/*
 * Reset button of the Payment Alert Update Frequency dialog: writes the stored frequency back into
 * the edit box without saving, so what was typed is discarded.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class PaymentUpdateFreqResetListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText payUpdFreqInput;

	PaymentUpdateFreqResetListener(DebugActivity activity, EditText payUpdFreqInput) {
		this.activity = activity;
		this.payUpdFreqInput = payUpdFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		payUpdFreqInput.setText(String.valueOf(MyAccountPersistence.getPaymentAlertUpdateFrequency()));
	}
}

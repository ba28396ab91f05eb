/*
 * Save button of the Payment Alert Update Frequency dialog: parses the box as an int, shows the
 * old and new values, then stores the new one.
 */
package com.valsaro.selfhelp.debug;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valsaro.selfhelp.MyAccountPersistence;

class PaymentUpdateFreqSaveListener implements DialogInterface.OnClickListener {
	final DebugActivity activity;
	final EditText payUpdFreqInput;

	PaymentUpdateFreqSaveListener(DebugActivity activity, EditText payUpdFreqInput) {
		this.activity = activity;
		this.payUpdFreqInput = payUpdFreqInput;
	}

	public void onClick(DialogInterface dialog, int item) {
		try {

			int updateFrequency = Integer.parseInt(payUpdFreqInput.getText().toString());

			// The old value is read before the setter runs, e.g. From: 30 To: 15.
			activity.setResults("Payment Alert Update Frequency changed\n\nFrom: " + MyAccountPersistence.getPaymentAlertUpdateFrequency() + "\nTo: "
					+ updateFrequency);

			MyAccountPersistence.setPaymentAlertUpdateFrequency(updateFrequency);

		} catch (Exception e) {
			// Text that is not an int, e.g. "1.5" or "abc", puts the stored value back in the box
			// and stores nothing.
			payUpdFreqInput.setText(String.valueOf(MyAccountPersistence.getPaymentAlertUpdateFrequency()));
			activity.setResults("Invalid Input");
		}
	}
}

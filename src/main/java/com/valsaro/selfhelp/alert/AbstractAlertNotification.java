package com.valsaro.selfhelp.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.valsaro.selfhelp.data.DataObject;

/**
 * Base of the alert screens. AlertService posts a status-bar notification whose intent opens one
 * of the subclasses; the subclass then clears that notification and shows the alert in a
 * PopupDialog, for which it is the click and dismiss listener. The activity has no content of its
 * own and finishes when the popup goes away.
 */
public abstract class AbstractAlertNotification extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the popup is shown, so the activity window needs no title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Builds the text of the alert popup from the fetched data.
	 * 
	 * @param displayData the display data of the alert (plan, amounts, dates)
	 * @param usageData the alert data, whose state selects the message
	 * @return the message, or null for alerts that need no fetched data
	 */
	protected abstract CharSequence getNotificationMessage(DataObject displayData, DataObject usageData);

}

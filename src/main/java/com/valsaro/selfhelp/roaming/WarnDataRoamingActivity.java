/*
 * Shows a data roaming warning dialog as soon as the activity is created. Its text is an HTML
 * string resource rendered in a WebView, and the dialog has two buttons. The activity records one
 * counter metric when the dialog is shown and another for each button. One button opens the phone
 * settings screen in a new task. However the dialog is dismissed, the activity finishes with it.
 */
package com.valsaro.selfhelp.roaming;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * 
 * This class displays a dialog customized to warn the user about data roaming options
 * being enabled and international roaming rates apply. It provides the user an option
 * to change the data roaming settings.
 * 
 */
public class WarnDataRoamingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warndataroaming);
		showWarning();
	}
	
	private void showWarning() {
		// This runs on every onCreate, so each time the activity is created the warning is counted
		// and shown again.
		Metrics.addTransactionCounterMetric("IRW", "Count");
		// The view is inflated with a null parent because it is handed to the dialog, not attached
		// to this activity's layout.
		final View roamingView = LayoutInflater.from(this).inflate(R.layout.webview_popup, null);

		WebView view = (WebView)roamingView.findViewById(R.id.message);
		view.loadData(getString(R.string.warn_data_roaming_message), "text/html", "utf-8");
			
		PopupDialog.createCustomView(this, 
					getString(R.string.warn_data_roaming_title), 
					R.drawable.icon_info, 
					roamingView,
					getString(R.string.ok),
					getString(R.string.warn_data_roaming_btnchange),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							Metrics.addTransactionCounterMetric("IRA", "Count");
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							Metrics.addTransactionCounterMetric("IRD", "Count");
							
							Intent intent = new Intent();
							intent.setAction("android.intent.action.MAIN");
							// The target is named by explicit package and class, so no intent
							// filter is consulted when resolving it.
							intent.setClassName("com.android.phone", "com.android.phone.Settings");
							// NEW_TASK opens the settings screen in its own task rather than on
							// top of this short-lived activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					},
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Finishing here ties the activity's lifetime to the dialog; without
							// it the activity's own layout would stay open after either button is
							// pressed.
							finish();
						}
					},
					false).show();
	}
}

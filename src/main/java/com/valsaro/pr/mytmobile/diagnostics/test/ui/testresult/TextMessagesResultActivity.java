/*
 * Shows a text message test's result as a dialog with received and sent counts, offering an SMS
 * permission action and an SMS settings action above the close option. bindResult stores the
 * counts and view references, and updateCountViews renders them. The public static helpers expose
 * these private members and the SMS content URI to code outside the class, letting a caller change
 * the counts, redraw them, grant write-SMS access or ask the user to confirm.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.TextMessagesTest$Result;
import com.valsaro.pr.mytmobile.secureconnection.DebugLog;
import com.valsaro.selfhelp.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import unnamed.FixAction;
import unnamed.SmsAllowAction;
import unnamed.SmsSettingsAction;

public class TextMessagesResultActivity extends TestResultDialogActivity {

	private static final Uri SMS_URI = Uri.parse("content://sms");


	/**
	 * Both setters store a count without touching the views; refreshCounts must follow for the new
	 * value to show.
	 */
	public static int setReceivedCount(TextMessagesResultActivity activity, int count) {
		activity.receivedCount = count;
		return count;
	}


	public static int setSentCount(TextMessagesResultActivity activity, int count) {
		activity.sentCount = count;
		return count;
	}


	public static void refreshCounts(TextMessagesResultActivity activity) {
		activity.updateCountViews();
	}


	public static void grantSmsAccess(TextMessagesResultActivity activity) {
		activity.applyAppOpsMode();
	}


	public static void showConfirmDialog(TextMessagesResultActivity activity, String message, DialogInterface.OnClickListener callback) {
		activity.showDialog(message, callback);
	}


	public static Uri getSmsUri(){
		return SMS_URI;
	}

	private final FixAction allowSmsAction = new SmsAllowAction(this);

	private final FixAction smsSettingsAction = new SmsSettingsAction(this);

	private int receivedCount;
	private int sentCount;

	private TextView receivedView;
	private TextView sentView;

	/**
	 * Requires bindResult to have run first, since the view fields stay null until then.
	 */
	private void updateCountViews() {
		receivedView.setText(getString(R.string.text_messages_received_result, receivedCount));
		sentView.setText(getString(R.string.text_messages_sent_result, sentCount));
	}

	/**
	 * Yes runs the callback; No has no listener, so it only closes the dialog.
	 */
	private void showDialog(String message, final DialogInterface.OnClickListener callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.yes, callback);
		builder.setNegativeButton(android.R.string.no, null);
		builder.create().show();
	}

	// Allows this app the write-SMS operation through the hidden AppOps API, looked up by reflection.
	private void applyAppOpsMode() {
		// The fields and the method are looked up on the service object's own class; both
		// constants are static, hence getInt(null).
		Object appOpsSvc = getSystemService("appops");
		Class<?> appOpsClass = appOpsSvc.getClass();
		try {
			Field opWriteSms = appOpsClass.getDeclaredField("OP_WRITE_SMS");
			int writeSmsConst = opWriteSms.getInt(null);
			Field modeAllowed = appOpsClass.getDeclaredField("MODE_ALLOWED");
			int modeAllowedConst = modeAllowed.getInt(null);
			Method setMode = appOpsClass.getDeclaredMethod("setMode", int.class, int.class, String.class, int.class);
			int uid = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.uid;
			setMode.invoke(appOpsSvc, writeSmsConst, uid, getPackageName(), modeAllowedConst);
		} catch (Exception e) {
			// Any failure, such as a missing hidden member or a rejected call, is logged and
			// dropped, and the method returns normally.
			DebugLog.logException(e);
		}
	}

	@Override
	protected FixAction[] getActions(TestResult result) {
		return new FixAction[]{allowSmsAction, smsSettingsAction};
	}

	@Override
	protected void bindResult(TestResult baseResult) {
		TextMessagesTest$Result result = baseResult.getData(TextMessagesTest$Result.class);
		// Counts are kept in fields so the static setters and refreshCounts can change and redraw
		// them later.
		receivedCount = result.getReceived();
		sentCount = result.getSent();

		receivedView = (TextView) findViewById(R.id.text_messages_received);
		sentView = (TextView) findViewById(R.id.text_messages_sent);
		updateCountViews();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.dd_fix_text_messages;
	}
}

/*
 * Shows a list of alert rows, each with an on/off check box and a tappable caption that opens an
 * explanatory popup, and saves every switch change through MyAccountPersistence. onCreate hides
 * the list and asks DataManager for current account activity. The callback passes the outcome
 * through mHandler, which either shows an error in the loading view or builds the rows and enables
 * or clears the check boxes to fit the account type and plan. Each caption carries a DIALOG_ id as
 * its tag; onClick hands it to showDialog, and onCreateDialog turns it into popup text chosen from
 * usageData. Toggling a box records a metric, saves the new flag, shows a toast and, for several
 * alerts, re-runs the matching AppStartup setup.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.selfhelp.AppStartup;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.alert.BatteryAlertService;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.CurrentActivityData;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Represents Alert setting Activity for my account
 *
 */
public class AlertSettingsActivity extends Activity implements DataRequest.DataRequestCallback,
		                                                       CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Dialog ids. The same values are set as caption tags and act as the switch keys in
	 * getInfoText, setupAlertButtonType and onCreateDialog, so each must stay distinct.
	 */
	private static final int DIALOG_MINUTES = 201;

	private static final int DIALOG_MESSAGES = 202;

	private static final int DIALOG_PAYMENT = 203;

	private static final int DIALOG_POWER = 204;
	
	private static final int DIALOG_DATA = 205;

	private static final int DIALOG_HSOS = 206;
	
	private static final int DIALOG_SUPPORT_ALERT = 207;
	
	/**
	 * Container the rows are added to directly. It has the id R.id.list, the same view that
	 * onCreate, displaySuccessState and displayErrorState look up to show or hide.
	 */
	private LinearLayout mListView;

	private LoadingView mLoadingView;

	/**
	 * Account activity from the last successful request, or the instance kept across a
	 * configuration change. While null, getInfoText returns empty text and setupAlertButtonType
	 * does nothing.
	 */
	private CurrentActivityData usageData;

	/**
	 * The check box fields are reassigned each time setupListContentAdapter rebuilds the rows, and
	 * onCheckedChanged tells them apart by reference.
	 */
	private CheckBox minuteUsageToggle;

	private CheckBox messageUsageToggle;

	private CheckBox paymentReminderToggle;

	private CheckBox powerSaverToggle;
	
	private CheckBox dataUsageToggle;
	
	private CheckBox handsetOrderStatusToggle;
	
	private CheckBox supportAlertToggle;
	
	/**
	 * Message what codes: a success message carries the CurrentActivityData, and an error message
	 * carries the user message text.
	 */
	private static final int CURRENT_ACTIVITY_SUCCESS = 1;

	private static final int CURRENT_ACTIVITY_ERROR = 2;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity, normally the main thread. The display methods therefore run where
	 * view changes are allowed.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case CURRENT_ACTIVITY_SUCCESS:
				AlertSettingsActivity.this.displaySuccessState((CurrentActivityData) msg.obj);
				break;

			case CURRENT_ACTIVITY_ERROR:
				AlertSettingsActivity.this.displayErrorState((CharSequence) msg.obj);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.alert_settings);

		// Picks up the data kept by onRetainNonConfigurationInstance before a configuration
		// change. A fresh request is still made below, and its result replaces this value.
		usageData = (CurrentActivityData) this.getLastNonConfigurationInstance();

		mListView = (LinearLayout) this.findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);

		// The list stays hidden while the loading view shows progress, until displaySuccessState
		// makes it visible.
		this.findViewById(R.id.list).setVisibility(View.GONE);

		WiFiMonitor.onResume();
		// This activity is passed as the callback, so the result comes back through
		// onDataRequestFinished.
		DataManager.requestCurrentActivityData(this);
		mLoadingView.setLoadingState(R.string.loading_account);
		Metrics.addPageMetric("MAM", "ALT");
	}

	@Override
	public void onPause() {

		super.onPause();

		WiFiMonitor.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		WiFiMonitor.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Hands the current data to the next instance after a configuration change. The value is
		// null if no request has finished yet.
		return usageData;
	}

	private void setupListContentAdapter() {

		// Clears earlier rows so that a repeated success does not duplicate them. The order of the
		// addView calls sets the order shown on screen.
		mListView.removeAllViews();

		mListView.addView(getMinuteUsageRow());
		mListView.addView(getMessageUsageRow());
		mListView.addView(getDataUsageRow());
		mListView.addView(getPaymentReminderRow());
		mListView.addView(getPowerAlertRow());
		mListView.addView(getSupportAlertAlertRow());
	}

	/**
	 * Inflates one row with no parent and fills its caption and description from string resources.
	 * The caller then wires up the caption and the toggle.
	 */
	private View createRow(int captionTextId, int descriptionTextId) {

		View view = LayoutInflater.from(this).inflate(R.layout.alert_settings_list_item, null);

		TextView captionText = (TextView) view.findViewById(R.id.caption_text);
		captionText.setText(captionTextId);

		TextView descriptionText = (TextView) view.findViewById(R.id.more_info_text);
		descriptionText.setText(descriptionTextId);

		return view;
	}

	private View getMinuteUsageRow() {

		View row = createRow(R.string.minute_usage_text, R.string.minute_usage_description);

		View view = row.findViewById(R.id.caption_layout);
		view.setOnClickListener(this);
		// The tag is the DIALOG_ id that onClick passes to showDialog. It must be an Integer,
		// because onClick casts it to one.
		view.setTag(DIALOG_MINUTES);

		minuteUsageToggle = (CheckBox) row.findViewById(R.id.toggle_btn);
		// The checked state comes from the saved flag before the listener is attached, so this
		// first setChecked does not run onCheckedChanged.
		minuteUsageToggle.setChecked(MyAccountPersistence.isUsageMinutesAlertEnabled());
		minuteUsageToggle.setOnCheckedChangeListener(this);
		return row;
	}

	private View getMessageUsageRow() {

		View row = createRow(R.string.message_usage_text, R.string.message_usage_description);

		View messageUsageCaption = row.findViewById(R.id.caption_layout);
		messageUsageCaption.setOnClickListener(this);
		messageUsageCaption.setTag(DIALOG_MESSAGES);

		messageUsageToggle = (CheckBox) row.findViewById(R.id.toggle_btn);
		messageUsageToggle.setChecked(MyAccountPersistence.isUsageMessagesAlertEnabled());
		messageUsageToggle.setOnCheckedChangeListener(this);
		return row;
	}
	
	private View getDataUsageRow() {

		View row = createRow(R.string.data_usage_text, R.string.data_usage_description);
		
		View view = row.findViewById(R.id.caption_layout);
		view.setOnClickListener(this);
		view.setTag(DIALOG_DATA);
		
		dataUsageToggle = (CheckBox) row.findViewById(R.id.toggle_btn);
		dataUsageToggle.setChecked(MyAccountPersistence.isDataUsageAlertEnabled());
		dataUsageToggle.setOnCheckedChangeListener(this);
		return row;
	}

	private View getPaymentReminderRow() {

		View row = createRow(R.string.payment_reminder_text, R.string.payment_reminder_description);

		View paymentReminderViewCaption = row.findViewById(R.id.caption_layout);
		paymentReminderViewCaption.setOnClickListener(this);
		paymentReminderViewCaption.setTag(DIALOG_PAYMENT);

		paymentReminderToggle = (CheckBox) row.findViewById(R.id.toggle_btn);
		paymentReminderToggle.setChecked(MyAccountPersistence.isPaymentAlertEnabled());
		paymentReminderToggle.setOnCheckedChangeListener(this);
		return row;
	}

	private View getPowerAlertRow() {

		View row = createRow(R.string.power_saver_text, R.string.power_saver_description);

		View powerSaverViewCaption = row.findViewById(R.id.caption_layout);
		powerSaverViewCaption.setOnClickListener(this);
		powerSaverViewCaption.setTag(DIALOG_POWER);

		powerSaverToggle = (CheckBox) row.findViewById(R.id.toggle_btn);
		powerSaverToggle.setChecked(MyAccountPersistence.getLowBatteryAlertEnabled());
		powerSaverToggle.setOnCheckedChangeListener(this);
		return row;
	}
	
	private View getSupportAlertAlertRow() {

		View row = createRow(R.string.ats_support_alert_title, R.string.ats_support_alert_content);

		View supportAlertViewCaption = row.findViewById(R.id.caption_layout);
		supportAlertViewCaption.setOnClickListener(this);
		supportAlertViewCaption.setTag(DIALOG_SUPPORT_ALERT);

		supportAlertToggle = (CheckBox) row.findViewById(R.id.toggle_btn);
		supportAlertToggle.setChecked(MyAccountPersistence.isSupportAlertsEnabled());
		supportAlertToggle.setOnCheckedChangeListener(this);
		// This is the last row added, so it hides its divider.
		row.findViewById(R.id.list_divider).setVisibility(View.GONE);
		return row;
	}
	
	/**
	 * Chooses the popup body for an alert from the account type and plan in usageData. The account
	 * checks run in order, so a postpaid account never reaches the flexpay or prepaid branches.
	 * Returns empty text when usageData is null or no branch matches, for example DIALOG_POWER,
	 * which onCreateDialog handles with fixed text instead.
	 */
	private CharSequence getInfoText(int infoType) {

		CharSequence infoText = "";

		if (usageData == null) {
			return infoText;
		}

		switch (infoType) {

		case DIALOG_MINUTES:

			if (usageData.isPostPaid() || usageData.isBusinessOrGovernment()) {

				// Example: a postpaid account with 0 included minutes and no unlimited flag gets
				// the unlimited text, the same as an unlimited plan.
				if (usageData.isMinutesUnlimited() || usageData.getIncludedMinutes() == 0) {
					infoText = getResources().getText(R.string.minute_usage_unlimited_more_info_text);
				} else {
					infoText = getResources().getText(R.string.minute_usage_more_info_text);
				}

			} else if (usageData.isFlexpay()) {

				infoText = getResources().getText(R.string.minute_usage_flexpay_more_info_text);
			} else if (usageData.isPrePaid()) {

				infoText = getResources().getText(R.string.minute_usage_prepaid_more_info_text);
			}
			break;

		case DIALOG_MESSAGES:

			if (usageData.isPostPaid() || usageData.isBusinessOrGovernment()) {

				// The limited text is shown only when a message bucket exists, is not unlimited
				// and includes a non-zero count. If any of these conditions is missing, the code
				// falls through to the unlimited text.
				if (usageData.isMessagesBucketAvaialble() && !usageData.isMessgaesUnlimited()
						&& usageData.getIncludedMessages() != 0) {
					infoText = getResources().getText(R.string.message_usage_more_info_text);
				} else {
					infoText = getResources().getText(R.string.message_usage_unlimited_more_info_text);
				}

			} else if (usageData.isFlexpay()) {

				infoText = getResources().getText(R.string.message_usage_flexpay_more_info_text);
			} else if (usageData.isPrePaid()) {

				infoText = getResources().getText(R.string.message_usage_prepaid_more_info_text);
			}

			break;

		case DIALOG_PAYMENT:

			if (usageData.isPostPaid()) {

				infoText = getResources().getText(R.string.payment_reminder_more_info_text);

			} else if (usageData.isBusinessOrGovernment()) {
				// Reached only when the account is not postpaid. Business or government accounts
				// get the no-reminder text.
				infoText = getResources().getText(R.string.no_payment_reminder);
			} else if (usageData.isFlexpay()) {

				infoText = getResources().getText(R.string.payment_reminder_flexpay_more_info_text);

			} else if (usageData.isPrePaid()) {
				infoText = getResources().getText(R.string.payment_reminder_prepaid_more_info_text);
			}

			break;
			
		case DIALOG_DATA:

	        // Postpaid unlimited plans and postpaid plans with a positive allowance both get the
	        // postpaid text, while a plan with 0 included data gets the no-data-plan text.
	        if( usageData.isPostPaid() )
	        {
	            if(usageData.isUnlimitedData())
	            {
	                infoText = getResources().getText(R.string.data_usage_postpaid_more_info_text);
                }
	            else if(usageData.getIncludedData() == 0L)
	            {
	                infoText = getResources().getText(R.string.data_usage_postpaid_nodataplan_more_info_text);
                }
                else
                {
                    infoText = getResources().getText(R.string.data_usage_postpaid_more_info_text);
                }
            }
	        else if(usageData.isPrePaid())
	        {
	            // Example: a prepaid unlimited plan that is not a session plan gets the other
	            // text, while a limited plan or a session plan gets the prepaid text.
	            if(!usageData.isUnlimitedData() || usageData.isSessionDataPlan())
	            {
	                infoText = getResources().getText(R.string.data_usage_prepaid_more_info_text);
                }
                else 
                {
                    infoText = getResources().getText(R.string.data_usage_other_more_info_text);
                }
            }
            else
            {
                // Any account for which both the postpaid and prepaid checks are false lands here.
                infoText = getResources().getText(R.string.data_usage_other_more_info_text);
            }
            break;
            
		case DIALOG_SUPPORT_ALERT:
			infoText = getResources().getText(R.string.ats_support_alert_panel_content);
			break;
		}

		return infoText;
	}

	/**
	 * Enables or disables one toggle to match the plan, using the same conditions as getInfoText.
	 * The listener is removed around each change so that clearing the box here does not count as a
	 * user switch, which would save the flag, record a metric and show a toast. The listener is
	 * put back before the method returns.
	 */
	private void setupAlertButtonType(int buttonType) {

		if (usageData == null) {
			return;
		}

		switch (buttonType) {

		case DIALOG_MINUTES:
			minuteUsageToggle.setOnCheckedChangeListener(null);

			if (usageData.isPostPaid() || usageData.isBusinessOrGovernment()) {

				// A disabled toggle is also unchecked, so an alert the plan cannot use shows as
				// off. An enabled toggle keeps the saved state it got when the row was built.
				if (usageData.isMinutesUnlimited() || usageData.getIncludedMinutes() == 0) {
					minuteUsageToggle.setEnabled(false);
					minuteUsageToggle.setChecked(false);
				} else {
					minuteUsageToggle.setEnabled(true);
				}
			} else {

				// Accounts that match none of the checks keep the toggle as it was built.
				if (usageData.isFlexpay() || usageData.isPrePaid()) {
                    minuteUsageToggle.setEnabled(false);
                    minuteUsageToggle.setChecked(false);
                }
            }
			minuteUsageToggle.setOnCheckedChangeListener(this);
			break;

		case DIALOG_MESSAGES:

			messageUsageToggle.setOnCheckedChangeListener(null);

			if (usageData.isPostPaid() || usageData.isBusinessOrGovernment()) {

				if (usageData.isMessagesBucketAvaialble() && !usageData.isMessgaesUnlimited()
						&& usageData.getIncludedMessages() != 0) {
					messageUsageToggle.setEnabled(true);
				} else {
					messageUsageToggle.setEnabled(false);
					messageUsageToggle.setChecked(false);
				}
			} else {

				if (usageData.isFlexpay() || usageData.isPrePaid()) {

                    messageUsageToggle.setEnabled(false);
                    messageUsageToggle.setChecked(false);
                }
            }

			messageUsageToggle.setOnCheckedChangeListener(this);
			break;

		case DIALOG_PAYMENT:

			paymentReminderToggle.setOnCheckedChangeListener(null);

			// Only postpaid accounts can switch payment reminders. Other account types are
			// disabled, but their checked state is left as saved.
			if (usageData.isPostPaid()) {

				paymentReminderToggle.setEnabled(true);
			} else if (usageData.isFlexpay()) {

				paymentReminderToggle.setEnabled(false);
			} else if (usageData.isPrePaid()) {
				paymentReminderToggle.setEnabled(false);
			} else if (usageData.isBusinessOrGovernment()) {
				paymentReminderToggle.setEnabled(false);
			}

			paymentReminderToggle.setOnCheckedChangeListener(this);

			break;
		
        case DIALOG_DATA:

            dataUsageToggle.setOnCheckedChangeListener(null);

            if(usageData.isPostPaid())
            {
                // Unlike getInfoText, postpaid data is judged only by the included amount: 0
                // disables and clears the toggle, and any other amount enables it.
                if(usageData.getIncludedData() == 0L)
                {
                    dataUsageToggle.setEnabled(false);
                    dataUsageToggle.setChecked(false);
                }
                else
                {
                    dataUsageToggle.setEnabled(true);
                }
            }
            else if(usageData.isPrePaid())
            {
                if(!usageData.isUnlimitedData() || usageData.isSessionDataPlan())
                {
                    dataUsageToggle.setEnabled(true);
                }
                else
                {
                    dataUsageToggle.setEnabled(false);
                    dataUsageToggle.setChecked(false);
                }
            }
            else
            {
                dataUsageToggle.setEnabled(false);
                dataUsageToggle.setChecked(false);
            }
            dataUsageToggle.setOnCheckedChangeListener(this);
            break;
        }
    }

	/**
	 * Builds a popup with the given caption and body. The other arguments to PopupDialog.create
	 * are passed as 0, null or false.
	 */
	private Dialog createDialog(CharSequence infoText, CharSequence caption) {

		return PopupDialog.create(this, caption, 0, infoText, null, null, null, null, null, false);
	}

	/**
	 * The Activity calls this only the first time an id is shown and reuses the dialog after that.
	 * Text from getInfoText therefore reflects usageData as it was at that first showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

		case DIALOG_MINUTES:
			dialog = createDialog(getInfoText(DIALOG_MINUTES),
					getString(R.string.minute_usage_more_info_caption));
			break;

		case DIALOG_MESSAGES:
			dialog = createDialog(getInfoText(DIALOG_MESSAGES),
					getString(R.string.message_usage_more_info_caption));
			break;
		case DIALOG_DATA:
	        dialog = createDialog(getInfoText(DIALOG_DATA),
	            getString(R.string.data_usage_more_info_caption));
            break;
		case DIALOG_PAYMENT:
			dialog = createDialog(getInfoText(DIALOG_PAYMENT),
					getString(R.string.payment_reminder_more_info_caption));
			break;

		// The power, order status and support popups use fixed text, not account data.
		case DIALOG_POWER:
			dialog = createDialog(getText(R.string.power_saver_more_info_text),
					getString(R.string.power_saver_more_info_caption));
			break;
			
		case DIALOG_HSOS:
			dialog = createDialog(getText(R.string.hsos_alert_more_info_text),
					getString(R.string.hsos_alert_more_info_caption));
			break;
			
        case DIALOG_SUPPORT_ALERT:
        	dialog = createDialog(getText(R.string.ats_support_alert_panel_content),
					getString(R.string.ats_support_alert_title));
			break;
			 
        default:
			// Ids not listed here fall back to the Activity default.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {

		// Posts the outcome to mHandler instead of touching views directly, so the view work runs
		// on the handler's thread, whatever thread this callback arrives on.
		if (exception != null) {
			mHandler.sendMessage(Message.obtain(mHandler, CURRENT_ACTIVITY_ERROR, exception.getUserMessage()));
		} else {
			mHandler.sendMessage(Message.obtain(mHandler, CURRENT_ACTIVITY_SUCCESS, data));
		}
	}

	protected void displaySuccessState(CurrentActivityData data) {

		// Stored before the rows are built so that getInfoText, setupAlertButtonType and
		// onRetainNonConfigurationInstance see it.
		usageData = data;

		mLoadingView.hide();
		this.findViewById(R.id.list).setVisibility(View.VISIBLE);
		// The rows must be built first, because this call assigns the toggle fields that
		// setupAlertButtonType uses.
		setupListContentAdapter();

		setupAlertButtonType(DIALOG_MINUTES);
		setupAlertButtonType(DIALOG_MESSAGES);
		setupAlertButtonType(DIALOG_PAYMENT);
		setupAlertButtonType(DIALOG_DATA);
		// The power toggle is enabled for every account, and the support toggle is left as built.
		powerSaverToggle.setEnabled(true);
	}

	/**
	 * Shows the error text in the loading view and hides the list. usageData and any rows already
	 * built stay as they were.
	 */
	protected void displayErrorState(CharSequence errorText) {

		mLoadingView.setErrorState(errorText);
		this.findViewById(R.id.list).setVisibility(View.GONE);
	}

	/**
	 * Runs for user switches and for any setChecked made while this listener is attached. Each
	 * branch records a metric, saves the new flag and shows a toast. Any AppStartup setup call
	 * comes after the flag is saved.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean on) {

		Toast status;
		if (button == minuteUsageToggle) {
			if (on) {
				Metrics.addTransactionMetric("MNA", null, "Status", "On");
				MyAccountPersistence.setUsageMinutesAlertEnabled(true);
				status = Toast.makeText(this, getResources().getString(R.string.minute_usage_turn_on),
						Toast.LENGTH_LONG);
				status.show();
			} else {
				Metrics.addTransactionMetric("MNA", null, "Status", "Off");
				MyAccountPersistence.setUsageMinutesAlertEnabled(false);
				status = Toast.makeText(this, getResources().getString(R.string.minute_usage_turn_off),
						Toast.LENGTH_LONG);
				status.show();
			}
			// Called for both on and off, after the flag is stored.
			AppStartup.initUsageMinutesAlert();
		} else if (button == messageUsageToggle) {
			if (on) {
				Metrics.addTransactionMetric("MGA", null, "Status", "On");
				MyAccountPersistence.setUsageMessagesAlertEnabled(true);
				status = Toast.makeText(this, getResources().getString(R.string.message_usage_turn_on),
						Toast.LENGTH_LONG);
				status.show();
			} else {
				Metrics.addTransactionMetric("MGA", null, "Status", "Off");
				MyAccountPersistence.setUsageMessagesAlertEnabled(false);
				status = Toast.makeText(this, getResources().getString(R.string.message_usage_turn_off),
						Toast.LENGTH_LONG);
				status.show();
			}
			AppStartup.initUsageMessagesAlert();
		} else if (button == paymentReminderToggle) {
			if (on) {
				Metrics.addTransactionMetric("PAL", null, "Status", "On");
				MyAccountPersistence.setPaymentAlertEnabled(true);
				status = Toast.makeText(this, getResources().getString(R.string.payment_reminder_turn_on),
						Toast.LENGTH_LONG);
				status.show();
			} else {
				Metrics.addTransactionMetric("PAL", null, "Status", "Off");
				MyAccountPersistence.setPaymentAlertEnabled(false);
				status = Toast.makeText(this, getResources().getString(R.string.payment_reminder_turn_off),
						Toast.LENGTH_LONG);
				status.show();
			}
			AppStartup.initPaymentReminderAlert();
		} else if (button == powerSaverToggle) {
			if (on) {
				Metrics.addTransactionMetric("BAA", null, "Status", "On");
				MyAccountPersistence.setLowBatteryAlertEnabled(true);
				status = Toast.makeText(this, getResources().getString(R.string.power_saver_turn_on),
						Toast.LENGTH_LONG);
				status.show();

				// The battery service is started only when the alert is turned on. Turning it off
				// just stores the flag.
				BatteryAlertService.startBatteryAlertService();
			} else {
				Metrics.addTransactionMetric("BAA", null, "Status", "Off");
				MyAccountPersistence.setLowBatteryAlertEnabled(false);
				status = Toast.makeText(this, getResources().getString(R.string.power_saver_turn_off),
						Toast.LENGTH_LONG);
				status.show();
			}
		} 
		else if (button == dataUsageToggle) {
			if (on) {
				Metrics.addTransactionMetric("DTA", null, "Status", "On");
				MyAccountPersistence.setDataUsageAlertEnabled(true);
				status = Toast.makeText(this, getResources().getString(R.string.data_usage_turn_on), Toast.LENGTH_LONG);
				status.show();
			} else {
				Metrics.addTransactionMetric("DTA", null, "Status", "Off");
				MyAccountPersistence.setDataUsageAlertEnabled(false);
				status = Toast.makeText(this, getResources().getString(R.string.data_usage_turn_off), Toast.LENGTH_LONG);
				status.show();
			}
			AppStartup.initUsageDataAlert();
		} else if(handsetOrderStatusToggle != null && button == handsetOrderStatusToggle) {
			if (on) {
				Metrics.addTransactionMetric("HSOS_ALERT", null, "Status", "On");
				MyAccountPersistence.setHandsetOrderStatusAlertEnabled(true);
				status = Toast.makeText(this, getResources().getString(R.string.hsos_alert_turn_on), Toast.LENGTH_LONG);
				status.show();
			} else {
				Metrics.addTransactionMetric("HSOS_ALERT", null, "Status", "Off");
				MyAccountPersistence.setHandsetOrderStatusAlertEnabled(false);
				status = Toast.makeText(this, getResources().getString(R.string.hsos_alert_turn_off), Toast.LENGTH_LONG);
				status.show();
			}
        	
		} else if(button == supportAlertToggle) {
			if (on) {
				Metrics.addTransactionMetric("SUPPORT_ALERT", null, "Status", "On");
				MyAccountPersistence.setSupportAlertsEnabled(true);
				status = Toast.makeText(this, getResources().getString(R.string.ats_support_alert_toast_on), Toast.LENGTH_LONG);
				status.show();
				// The reboot suggestion setup runs only when enabling. Disabling just saves the
				// flag.
				AppStartup.initSuggestRebootNotification();
			} else {
				Metrics.addTransactionMetric("SUPPORT_ALERT", null, "Status", "Off");
				MyAccountPersistence.setSupportAlertsEnabled(false);
				status = Toast.makeText(this, getResources().getString(R.string.ats_support_alert_toast_off), Toast.LENGTH_LONG);
				status.show();
			}
        	
		}
}

	@Override
	public void onClick(View view) {

		// Only the captions have this activity as their click listener, and each carries an
		// Integer DIALOG_ tag.
		showDialog(((Integer) view.getTag()));
	}
}

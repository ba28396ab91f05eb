/*
 * Turns a hidden options menu into a tester's console. Each command puts its menu title in
 * textviewCommand and its output in textviewResults, and both texts survive activity recreation
 * through the saved instance state. Local commands build their text on the UI thread and show it
 * at once. Network commands first show a progress dialog, then run on a worker Thread, an
 * AsyncTask or the app's data layer, and return to the UI thread through one of four Handlers,
 * onPostExecute or runOnUiThread, each of which dismisses the dialog before showing text. Two
 * flows chain downloads: report 723 fills mAllowedMSISDNList for a line-picker dialog, and report
 * 744 supplies the BAN for report 738.
 */
package com.valsaro.selfhelp.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnotec.s4lib.HttpRequest;
import com.ixnotec.s4lib.ManifestEntry;
import com.ixnotec.s4lib.ManifestObject;
import com.ixnotec.s4lib.Network;
import com.ixnotec.s4lib.S4Session;
import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.alert.AlertService;
import com.valsaro.selfhelp.alert.LowBatteryNotification;
import com.valsaro.selfhelp.alert.PaymentNotification;
import com.valsaro.selfhelp.alert.UpsellIDCMMNotification;
import com.valsaro.selfhelp.alert.UpsellIDCNotification;
import com.valsaro.selfhelp.alert.UsageDataNotification;
import com.valsaro.selfhelp.alert.UsageMessageNotification;
import com.valsaro.selfhelp.alert.UsageMinutesNotification;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.ESP.ESPServer;
import com.valsaro.selfhelp.data.NMC.NMCServer;
import com.valsaro.selfhelp.data.NMC.SessionUtils;
import com.valsaro.selfhelp.data.medio.MedioOffersService;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.metrics.UploadService;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used to assist with debugging.
 * 
 */

public class DebugActivity extends Activity {
	/**
	 * Path under the external storage root shared by the test file set output and the
	 * serverConfig.json that the Change Servers dialog reads. File names are appended directly, so
	 * it must keep its trailing slash. ServerSelectListener spells out the same path on its own,
	 * so the two must change together.
	 */
	private static final String EXTERNAL_TEST_FILE_SET_DIR = "/self_help/";
	/**
	 * Menu ids across the main menu and every submenu must all differ, because
	 * onOptionsItemSelected switches on the id alone. The Menu.FIRST offsets in the 800s and 1000s
	 * keep alert items clear of the report ids 700 to 746 and the 900s manifest ids.
	 */
	private static final int MENU_DISPLAY_SERVER_STATUS = 1;
	private static final int MENU_DOWNLOAD_REPORTS = Menu.FIRST + 1;
	private static final int MENU_DISPLAY_MANIFEST = Menu.FIRST + 2;
	private static final int MENU_DISPLAY_PERSISTED = Menu.FIRST + 3;
	private static final int MENU_CLEAR_CACHE = Menu.FIRST + 6;
	private static final int MENU_UPLOAD_METRICS = Menu.FIRST + 7;
	private static final int MENU_DISPLAY_LOG = Menu.FIRST + 9;
	private static final int MENU_EMAIL_RESULTS = Menu.FIRST + 8;
	private static final int MENU_CHANGE_SERVERS = Menu.FIRST + 5;
	private static final int MENU_DISPLAY_DEVICE_CONFIG = Menu.FIRST + 10;
	private static final int MENU_DISPLAY_APP_VALUES = Menu.FIRST + 12;
	private static final int MENU_PERFORM_ACTIONS = Menu.FIRST + 13;
	private static final int MENU_ALERTS = Menu.FIRST + 11;
	private static final int MENU_DISPLAY_METRICS = Menu.FIRST + 4;
	private static final int MENU_CLEAR_ALERTCACHE = Menu.FIRST + 14;
	private static final int MENU_DISPLAY_LOGCAT_1000 = Menu.FIRST + 15;
	private static final int MENU_DISPLAY_LOGCAT_TAG = Menu.FIRST + 16;
	private static final int MENU_CHANGE_MANIFEST = Menu.FIRST + 18;
	private static final int MENU_SIMULATE_INTL_ROAMING = Menu.FIRST + 17;
	private static final int MENU_SIMULATE_IDC = Menu.FIRST + 19;
	private static final int MENU_SIMULATE_IDC_MEXICO = Menu.FIRST + 20;
	private static final int MENU_TOGGLE_ALL_UPGRADES = Menu.FIRST + 21;
	private static final int MENU_RESET_SURVEY = Menu.FIRST + 22;
	private static final int MENU_CLEAR_OFFERS_SHOWN = Menu.FIRST + 30;
	private static final int MENU_TRIGGER_WELCOME = Menu.FIRST + 24;
	private static final int MENU_TRIGGER_BATTERY_PROBLEM = Menu.FIRST + 25;
	private static final int MENU_RESET_WIFICALLING_NOTIFICATION = Menu.FIRST + 27;
	private static final int MENU_SHOW_SENSITIVE_DATA = Menu.FIRST + 28;
	private static final int MENU_DISPLAY_WIFI_STATUS = Menu.FIRST + 31;

	private static final int MENU_START_OFFERS_SERVICE = Menu.FIRST + 29;
	private static final int MENU_TRIGGER_ATS_FOLLOWUP = Menu.FIRST + 26;
	private static final int MENU_TEST_WIFI_CONNECTED = Menu.FIRST + 32;

	private static final int MENU_ALERT_PAYMENT_NOTIFICATION_01 = Menu.FIRST + 820;
	private static final int MENU_ALERT_PAYMENT_NOTIFICATION_02 = Menu.FIRST + 821;
	private static final int MENU_ALERT_USAGE_NOTIFICATION_01 = Menu.FIRST + 810;
	private static final int MENU_ALERT_USAGE_NOTIFICATION_02 = Menu.FIRST + 811;
	private static final int MENU_ALERT_USAGE_NOTIFICATION_03 = Menu.FIRST + 812;
	private static final int MENU_ALERT_USAGE_NOTIFICATION_04 = Menu.FIRST + 813;
	private static final int MENU_ALERT_BATTERY_NOTIFICATION = Menu.FIRST + 800;
	private static final int MENU_ALERT_IDC_NOTIFICATION = Menu.FIRST + 831;
	private static final int MENU_ALERT_IDCMM_NOTIFICATION = Menu.FIRST + 830;

	// These detect upsell triggers
	private static final int MENU_ALERT_IDC_FORCE_ALERT = Menu.FIRST + 1031;
	private static final int MENU_ALERT_IDCMM_FORCE_ALERT = Menu.FIRST + 1030;

	// These send a notification SMS
	private static final int MENU_ALERT_SEND_NEAR_THROTTLE_SMS = Menu.FIRST + 1032;
	private static final int MENU_ALERT_SEND_THROTTLE_SMS = Menu.FIRST + 1033;

	/**
	 * Sits in the Download Reports submenu but writes a set of files instead of showing one
	 * report.
	 */
	private static final int MENU_DOWNLOAD_TESTFILE_SET = Menu.FIRST + 2999;

	/**
	 * Changing one of these values changes the report the item requests as well as its id, since
	 * the shared case in onOptionsItemSelected sends String.valueOf(id). Items that open a dialog
	 * map the id to a DIALOG_REPORT_ constant instead.
	 */
	private static final int MENU_DOWNLOAD_REPORT_700 = 700;
	private static final int MENU_DOWNLOAD_REPORT_717 = 717;
	private static final int MENU_DOWNLOAD_REPORT_701 = 701;
	private static final int MENU_DOWNLOAD_REPORT_702 = 702;
	private static final int MENU_DOWNLOAD_REPORT_703 = 703;
	private static final int MENU_DOWNLOAD_REPORT_704 = 704;
	private static final int MENU_DOWNLOAD_REPORT_706 = 706;
	private static final int MENU_DOWNLOAD_REPORT_711 = 711;

  private static final int MENU_DOWNLOAD_REPORT_713 = 713;

	private static final int MENU_DOWNLOAD_REPORT_719 = 719;
	private static final int MENU_DOWNLOAD_REPORT_720 = 720;
	private static final int MENU_DOWNLOAD_REPORT_721 = 721;
	private static final int MENU_DOWNLOAD_REPORT_722 = 722;
	private static final int MENU_DOWNLOAD_REPORT_723 = 723;
	private static final int MENU_DOWNLOAD_REPORT_724 = 724;

  private static final int MENU_DOWNLOAD_REPORT_735 = 735;
  private static final int MENU_DOWNLOAD_REPORT_736 = 736;
	private static final int MENU_DOWNLOAD_REPORT_738 = 738;
	private static final int MENU_DOWNLOAD_REPORT_739 = 739;
	private static final int MENU_DOWNLOAD_REPORT_740 = 740;
	private static final int MENU_DOWNLOAD_REPORT_741 = 741;
	private static final int MENU_DOWNLOAD_REPORT_744 = 744;

  private static final int MENU_DOWNLOAD_REPORT_746 = 746;

	/**
	 * Items of the Change Manifest submenu; each opens an edit dialog for one stored frequency
	 * rather than acting at once.
	 */
	private static final int MENU_CHGMAN_PAYUPDFREQ = 901;
	private static final int MENU_CHGMAN_USEUPDFREQ = 902;
	private static final int MENU_CHGMAN_METUPLFREQ = 903;
	private static final int MENU_CHGMAN_SUGGESTREBOOT = 904;

	/**
	 * Dialog ids are kept apart from menu ids because showDialog and onCreateDialog key dialogs by
	 * their own numbers. Each line-picker report has its own dialog id, so its title and report
	 * stay fixed while its items are rebuilt.
	 */
	private static final int DIALOG_SERVERS = 1;
	private static final int DIALOG_PAYUPDFREQ = 2;
	private static final int DIALOG_USEUPDFREQ = 3;
	private static final int DIALOG_METUPLFREQ = 4;
	private static final int DIALOG_REPORT_700 = 5;
	private static final int DIALOG_REPORT_717 = 7;
	private static final int DIALOG_REPORT_721 = 8;
	private static final int DIALOG_REPORT_722 = 9;
	private static final int DIALOG_REPORT_724 = 10;
	private static final int DIALOG_REPORT_739 = 11;
	private static final int DIALOG_REPORT_740 = 12;
	private static final int DIALOG_REPORT_741 = 13;
	private static final int DIALOG_REPORT_713 = 6;

  private static final int DIALOG_REPORT_746 = 14;

	private static final int DIALOG_SUGGEST_REBOOT = 15;

	/**
	 * Ids of the ESP and data-layer items; the two FlexPay ids request the same ESP API.
	 */
	private static final int MENU_DOWNLOAD_REPORT_POSTPAID_UDR = 2004;
	private static final int MENU_DOWNLOAD_REPORT_FLEXPAY_UMMR = 2003;
	private static final int MENU_DOWNLOAD_REPORT_FLEXPAY_UR = 2005;
	private static final int MENU_DOWNLOAD_PERMISSIONS = 2114;
	private static final int MENU_DOWNLOAD_ELIGIBLE_FEATURES = 2108;
	private static final int MENU_DOWNLOAD_ELIGIBLE_RATEPLANS = 2109;
	private static final int MENU_DOWNLOAD_UNBILLED_USAGE = 2115;
	private static final int MENU_DOWNLOAD_SUBSCRIBER_AGREEMENT = 2116;
	private static final int MENU_DOWNLOAD_E911_ADDRESS_DATA = 2117;
	private static final int MENU_DOWNLOAD_REPORT_PREPAID_USAGE = 2000;
	private static final int MENU_DOWNLOAD_REPORT_PREPAID_SA = 2001;
	private static final int MENU_DOWNLOAD_REPORT_POSTPAID_UMMDR = 2002;
	private static final int MENU_DOWNLOAD_AAL_LIST = 2101;
	private static final int MENU_DOWNLOAD_HSOS_ORDERS = 2102;
	private static final int MENU_ALERT_USAGE_DATA_NOTIFICATION_01 = Menu.FIRST + 840;
	private static final int MENU_ALERT_USAGE_DATA_NOTIFICATION_02 = Menu.FIRST + 841;
	private static final int MENU_ALERT_USAGE_DATA_NOTIFICATION_03 = Menu.FIRST + 842;
	private static final int MENU_ALERT_USAGE_DATA_NOTIFICATION_04 = Menu.FIRST + 843;
	private static final int MENU_ALERT_USAGE_DATA_NOTIFICATION_05 = Menu.FIRST + 844;

	private static final int MENU_DOWNLOAD_BILLING_HISTORY = 2107;
	private static final int MENU_DOWNLOAD_REPORT_MEDIO_OFFERS = 2201;

	/**
	 * At most one progress dialog exists at a time: showProgress dismisses any current one first,
	 * and dismissProgress nulls the field so a second call does nothing.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Title of the last command run; saved and restored with textviewResults across recreation,
	 * and reused as the emailed subject.
	 */
	private TextView textviewCommand;
	/**
	 * The single output area that every setResults overload replaces; forceNotificationUsage
	 * appends to it after postNotification has set it.
	 */
	private TextView textviewResults;

	/**
	 * Lines of the account read from report 723 as MSISDN0, MSISDN1 and so on. mMSISDNHandler
	 * refills it right before a line-picker dialog is rebuilt, and MsisdnReportListener maps the
	 * tapped index back into it, so the items and the list must keep the same order.
	 */
	final ArrayList<String> mAllowedMSISDNList = new ArrayList<String>();
	/**
	 * ESP API paths in ApiId order, index-aligned with mESPURLNameList. onCreate fills both in one
	 * loop, and EspQueryReportListener turns the index tapped in the name list into the path held
	 * here.
	 */
	final ArrayList<String> mESPQueryList = new ArrayList<String>();

	/**
	 * Handlers built as field initializers bind to the thread that creates the activity, which is
	 * the UI thread. Their handleMessage may therefore touch views even though the messages come
	 * from worker threads.
	 */
	private final Handler mManifestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			setResults(msg.getData().getString(KEY_REPORT_TEXT));
		}
	};

	/**
	 * Receives CreateFileSetThread's summary lines as one text and shows it the same way as the
	 * manifest handler.
	 */
	private final Handler mCreateFileSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			setResults(msg.getData().getString(KEY_REPORT_TEXT));
		}
	};

	/**
	 * Takes the BAN out of the downloaded report and runs the report waiting for it with {"BAN": ban}.
	 */
	private final Handler mBANHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			Bundle b = msg.getData();
			// Null unless the download was started by downloadBANReport, which stores the report
			// to run next in the thread.
			String gotoReport = b.getString(KEY_REPORT_GOTOREPORT);
			try {
				// Expects a reply shaped as {"response": {"data": {"BANNumber": ...}}}. A missing
				// key, or a reply that isn't JSON, throws into the catch, which shows the raw text
				// instead of running the follow-up report.
				JSONObject data = new JSONObject(b.getString(KEY_REPORT_RESPONSE)).getJSONObject("response").getJSONObject("data");
				JSONObject jo = new JSONObject();
				jo.put("BAN", data.getString("BANNumber"));
				// The follow-up goes through the three-argument downloadReport, so its result
				// arrives at mMSISDNHandler with no dialog to open and no further chaining.
				downloadReport(gotoReport, jo.toString(), "text/json");
			} catch (Exception e) {
				setResults("Unable to get the BAN for report " + gotoReport + "\n\n" + b.getString(KEY_REPORT_TEXT));
			}
		}
	};

	/**
	 * Shows a downloaded report. When a dialog waits for it, the report's lines fill
	 * mAllowedMSISDNList first and the dialog is shown with them.
	 */
	private final Handler mMSISDNHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			Bundle b = msg.getData();
			setResults(b.getString(KEY_REPORT_TEXT));
			// -1 is the default both here and in ReportDownloadThread, so plain report downloads
			// stop after showing their text.
			int gotoDialog = b.getInt(KEY_REPORT_GOTODIALOG, -1);
			if (gotoDialog != -1) {
				// Cleared before parsing so lines from an earlier report never mix with the new
				// ones, even when parsing fails.
				mAllowedMSISDNList.clear();
				try {
					JSONObject data = new JSONObject(b.getString(KEY_REPORT_RESPONSE)).getJSONObject("response").getJSONObject("data");
					// Reads consecutive keys from MSISDN0 upward and stops at the first gap. For
					// example, data holding MSISDN0 and MSISDN1 but no MSISDN2 yields two items,
					// and data without MSISDN0 yields none and an empty dialog.
					for (int i = 0; data.has("MSISDN" + i); i++) {
						mAllowedMSISDNList.add(data.getString("MSISDN" + i));
					}
				} catch (Exception e) {
					// Without response.data the text is shown with a note, and the method returns
					// before any dialog opens.
					setResults("No lines found\n\n" + b.getString(KEY_REPORT_TEXT));
					return;
				}
				// removeDialog drops the cached dialog so onCreateDialog builds it again from the
				// refreshed list; showDialog alone would reuse the items from the first time.
				removeDialog(gotoDialog);
				showDialog(gotoDialog);
			}
		}
	};

	/**
	 * Does nothing when no dialog is showing, so every completion path can call it
	 * unconditionally.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Replaces any dialog still showing, so starting a second download while one runs leaves one
	 * progress dialog, not two.
	 */
	private void showProgress(String text) {
		dismissProgress();
		mProgressDialog = ProgressDialog.show(this, "", text, true);
	}

	/**
	 * Keys of the JSON built by displayWiFiStatus: the WiFi_ keys describe the current connection,
	 * the NC keys each scan result, and the CF keys each saved network configuration.
	 */
	private static final String DATAKEY_WIFI_INFO = "WiFi";
	private static final String DATAKEY_WIFI_ENABLED = "WiFi_Enabled";
	private static final String DATAKEY_WIFI_SSID = "WiFi_SSID";
	private static final String DATAKEY_WIFI_HIDDEN_SSID = "WiFi_Hidden_SSID";
	private static final String DATAKEY_WIFI_RSSI = "WiFi_RSSI";
	private static final String DATAKEY_WIFINC = "WiFi_Not_Connected";
	private static final String DATAKEY_WIFINC_RSSI = "WiFi_NC_RSSI";
	private static final String DATAKEY_WIFINC_SSID = "WiFi_NC_SSID";
	private static final String DATAKEY_WIFINC_CAPABILITIES = "WiFi_NC_Capabilities";
	private static final String DATAKEY_WIFICF = "WiFi_Configured";
	private static final String DATAKEY_WIFICF_SSID = "WiFi_Configured_SSID";
	private static final String DATAKEY_WIFICF_STATUS = "WiFi_Configured_Status";
	private static final String DATAKEY_WIFICF_ENCRYPTION = "WiFi_Configured_Encryption";
	private static final String DATAKEY_WIFICF_HIDDENSSID = "WiFi_Configured_Hidden";

	/**
	 * Bundle keys. command and results hold instance state; the rest carry a worker thread's
	 * output to a handler, where goto holds a dialog id (-1 for none) and goto_report a report
	 * number (null for none).
	 */
	private static final String KEY_COMMAND = "command";
	private static final String KEY_RESULTS = "results";
	private static final String KEY_REPORT_NAME = "name";
	private static final String KEY_REPORT_TEXT = "text";
	private static final String KEY_REPORT_RESPONSE = "response";
	private static final String KEY_REPORT_GOTODIALOG = "goto";
	private static final String KEY_REPORT_GOTOREPORT = "goto_report";

	/**
	 * Keys read from the default SharedPreferences by displayLog; an absent key shows as nothing
	 * under its heading.
	 */
	public static final String ERROR_METRIC_DATA = "Error_Metric_Data";
	public static final String ERROR_METRIC_LOG = "Error_Metric_Log";

	/**
	 * Static and never saved, so the flag is process-wide. It survives this screen being closed
	 * and reopened but is false again after a process restart; Toggle All Upgrades flips it and
	 * App Values shows it.
	 */
	public static boolean sAllUpgradesAvailable = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, otherwise both views come back null.
		setContentView(R.layout.debugactivity);
		textviewCommand = (TextView) findViewById(R.id.textviewCommand);
		textviewResults = (TextView) findViewById(R.id.textviewResults);

		// The ESP APIs the app calls, by name, for the direct downloads and the report 746 queries
		for (ESPServer.ApiId apiId : ESPServer.ApiId.values()) {
			// Name and path are appended in the same iteration, so index i refers to the same API
			// in both lists. The lists are new for each activity instance, so a recreated activity
			// does not duplicate entries.
			mESPURLNameList.add(apiId.name());
			mESPQueryList.add(apiId.getApiUrl());
		}
		textviewCommand.setText("Debug");
		// Starts with the version and device header. When there is saved state,
		// onRestoreInstanceState runs later and replaces it with the saved text.
		setResults(getResultsHeader());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards this screen's pause and resume to WiFiMonitor, whose state testWiFiConnected
		// reads.
		WiFiMonitor.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WiFiMonitor.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only called when a saved Bundle exists, so savedInstanceState is not null here.
		textviewCommand.setText(savedInstanceState.getString(KEY_COMMAND));
		textviewResults.setText(savedInstanceState.getString(KEY_RESULTS));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the plain text keeps a long report on screen after rotation without downloading
		// it again.
		outState.putString(KEY_COMMAND, textviewCommand.getText().toString());
		outState.putString(KEY_RESULTS, textviewResults.getText().toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Every item uses order 0, so items appear in the order of these add calls.
		menu.add(0, MENU_DISPLAY_SERVER_STATUS, 0, "Server Status");

		// Submenu headers have ids too, but onOptionsItemSelected returns early for them.
		SubMenu reports = menu.addSubMenu(0, MENU_DOWNLOAD_REPORTS, 0, "Download Reports");
		reports.add(0, MENU_DOWNLOAD_REPORT_700, 0, "700 Check Internet");
		reports.add(0, MENU_DOWNLOAD_REPORT_701, 0, "701 Account Summary");
		reports.add(0, MENU_DOWNLOAD_REPORT_702, 0, "702 Usage Details");
		reports.add(0, MENU_DOWNLOAD_REPORT_703, 0, "703 Plan and Services");
		reports.add(0, MENU_DOWNLOAD_REPORT_704, 0, "704 Additional Services");
		reports.add(0, MENU_DOWNLOAD_REPORT_706, 0, "706 Payment History");
		reports.add(0, MENU_DOWNLOAD_REPORT_711, 0, "711 Payment Methods");
		reports.add(0, MENU_DOWNLOAD_REPORT_713, 0, "713 Available Plans");
		reports.add(0, MENU_DOWNLOAD_REPORT_717, 0, "717 Available SOCs");
		reports.add(0, MENU_DOWNLOAD_REPORT_719, 0, "719 Account Summary");
		reports.add(0, MENU_DOWNLOAD_REPORT_720, 0, "720 Billing Summary");
		reports.add(0, MENU_DOWNLOAD_REPORT_721, 0, "721 Additional Services");
		reports.add(0, MENU_DOWNLOAD_REPORT_722, 0, "722 Plan and Services");
		reports.add(0, MENU_DOWNLOAD_REPORT_723, 0, "723 Service Lines");
		reports.add(0, MENU_DOWNLOAD_REPORT_724, 0, "724 Pending Changes");
		reports.add(0, MENU_DOWNLOAD_REPORT_735, 0, "735 Account Summary");
		reports.add(0, MENU_DOWNLOAD_REPORT_736, 0, "736 Billing Summary");
		reports.add(0, MENU_DOWNLOAD_REPORT_738, 0, "738 EasyPay Lookup");
		reports.add(0, MENU_DOWNLOAD_REPORT_739, 0, "739 Additional Services");
		reports.add(0, MENU_DOWNLOAD_REPORT_740, 0, "740 Service Lines");
		reports.add(0, MENU_DOWNLOAD_REPORT_741, 0, "741 Multi Usage Buckets");
		reports.add(0, MENU_DOWNLOAD_REPORT_744, 0, "744 Payment Methods");
		reports.add(0, MENU_DOWNLOAD_REPORT_746, 0, "746 ESP Query");
		reports.add(0, MENU_DOWNLOAD_REPORT_PREPAID_USAGE, 0, "ESP Prepaid Unbilled Usage");
		reports.add(0, MENU_DOWNLOAD_REPORT_PREPAID_SA, 0, "ESP Prepaid Subscriber Agreement");
		reports.add(0, MENU_DOWNLOAD_REPORT_POSTPAID_UMMDR, 0, "ESP Postpaid Unbilled Usage");
		reports.add(0, MENU_DOWNLOAD_REPORT_FLEXPAY_UMMR, 0, "ESP FlexPay Unbilled Usage");
		reports.add(0, MENU_DOWNLOAD_REPORT_POSTPAID_UDR, 0, "ESP Postpaid Unbilled Data Usage");
		reports.add(0, MENU_DOWNLOAD_REPORT_FLEXPAY_UR, 0, "ESP FlexPay Unbilled Usage (Report)");
		reports.add(0, MENU_DOWNLOAD_AAL_LIST, 0, "Add a Line Availability");
		reports.add(0, MENU_DOWNLOAD_HSOS_ORDERS, 0, "Handset Order Status");
		reports.add(0, MENU_DOWNLOAD_BILLING_HISTORY, 0, "Billing History");
		reports.add(0, MENU_DOWNLOAD_ELIGIBLE_FEATURES, 0, "Eligible Features");
		reports.add(0, MENU_DOWNLOAD_ELIGIBLE_RATEPLANS, 0, "Eligible Rate Plans");
		reports.add(0, MENU_DOWNLOAD_PERMISSIONS, 0, "Permissions");
		reports.add(0, MENU_DOWNLOAD_UNBILLED_USAGE, 0, "Unbilled Usage");
		reports.add(0, MENU_DOWNLOAD_SUBSCRIBER_AGREEMENT, 0, "Subscriber Agreement");
		reports.add(0, MENU_DOWNLOAD_E911_ADDRESS_DATA, 0, "E911 Address");
		reports.add(0, MENU_DOWNLOAD_REPORT_MEDIO_OFFERS, 0, "Offers");
		reports.add(0, MENU_DOWNLOAD_TESTFILE_SET, 0, "Download Test File Set");

		menu.add(0, MENU_DISPLAY_MANIFEST, 0, "Manifest");
		menu.add(0, MENU_DISPLAY_PERSISTED, 0, "Persisted Values");
		menu.add(0, MENU_DISPLAY_METRICS, 0, "Metrics");
		menu.add(0, MENU_CHANGE_SERVERS, 0, "Change Servers");
		menu.add(0, MENU_CLEAR_CACHE, 0, "Clear Cache");
		menu.add(0, MENU_UPLOAD_METRICS, 0, "Upload Metrics");
		menu.add(0, MENU_EMAIL_RESULTS, 0, "Email Results");
		menu.add(0, MENU_DISPLAY_LOG, 0, "Log");
		menu.add(0, MENU_DISPLAY_DEVICE_CONFIG, 0, "Device Config");
		menu.add(0, MENU_DISPLAY_APP_VALUES, 0, "App Values");
		menu.add(0, MENU_DISPLAY_WIFI_STATUS, 0, "WiFi Status");
		menu.add(0, MENU_DISPLAY_LOGCAT_1000, 0, "Logcat");
		menu.add(0, MENU_DISPLAY_LOGCAT_TAG, 0, "Logcat (app tag)");
		menu.add(0, MENU_CLEAR_ALERTCACHE, 0, "Clear Alert Cache");

		SubMenu alerts = menu.addSubMenu(0, MENU_ALERTS, 0, "Alerts");
		alerts.add(0, MENU_ALERT_BATTERY_NOTIFICATION, 0, "Low Battery");
		alerts.add(0, MENU_ALERT_USAGE_NOTIFICATION_01, 0, "Minutes Exceeded");
		alerts.add(0, MENU_ALERT_USAGE_NOTIFICATION_02, 0, "Minutes Percent Exceeded");
		alerts.add(0, MENU_ALERT_USAGE_NOTIFICATION_03, 0, "Messages Exceeded");
		alerts.add(0, MENU_ALERT_USAGE_NOTIFICATION_04, 0, "Messages Percent Exceeded");
		alerts.add(0, MENU_ALERT_USAGE_DATA_NOTIFICATION_01, 0, "Data Exceeded");
		alerts.add(0, MENU_ALERT_USAGE_DATA_NOTIFICATION_02, 0, "Data Percent Exceeded");
		alerts.add(0, MENU_ALERT_USAGE_DATA_NOTIFICATION_03, 0, "Data Expiring");
		alerts.add(0, MENU_ALERT_USAGE_DATA_NOTIFICATION_04, 0, "Data Near Throttle Limit");
		alerts.add(0, MENU_ALERT_USAGE_DATA_NOTIFICATION_05, 0, "Data Throttled");
		alerts.add(0, MENU_ALERT_PAYMENT_NOTIFICATION_01, 0, "Payment Due");
		alerts.add(0, MENU_ALERT_PAYMENT_NOTIFICATION_02, 0, "Payment Check");
		alerts.add(0, MENU_ALERT_IDC_NOTIFICATION, 0, "Upsell IDC");
		alerts.add(0, MENU_ALERT_IDCMM_NOTIFICATION, 0, "Upsell IDC Mexico");
		alerts.add(0, MENU_ALERT_IDC_FORCE_ALERT, 0, "Detect Upsell IDC");
		alerts.add(0, MENU_ALERT_IDCMM_FORCE_ALERT, 0, "Detect Upsell IDC Mexico");
		alerts.add(0, MENU_ALERT_SEND_NEAR_THROTTLE_SMS, 0, "Send Near Throttle SMS");
		alerts.add(0, MENU_ALERT_SEND_THROTTLE_SMS, 0, "Send Throttled SMS");

		SubMenu manifest = menu.addSubMenu(0, MENU_CHANGE_MANIFEST, 0, "Change Manifest");
		manifest.add(0, MENU_CHGMAN_PAYUPDFREQ, 0, "Payment Alert Update Frequency");
		manifest.add(0, MENU_CHGMAN_USEUPDFREQ, 0, "Usage Alert Update Frequency");
		manifest.add(0, MENU_CHGMAN_METUPLFREQ, 0, "Metrics Upload Frequency");
		manifest.add(0, MENU_CHGMAN_SUGGESTREBOOT, 0, "Suggest Reboot Frequency");

		SubMenu actions = menu.addSubMenu(0, MENU_PERFORM_ACTIONS, 0, "Perform Actions");
		actions.add(0, MENU_SIMULATE_INTL_ROAMING, 0, "Simulate Intl Roaming");
		actions.add(0, MENU_SIMULATE_IDC, 0, "Simulate Intl Call");
		actions.add(0, MENU_SIMULATE_IDC_MEXICO, 0, "Simulate Mexico Call");
		actions.add(0, MENU_TOGGLE_ALL_UPGRADES, 0, "Toggle All Upgrades");
		actions.add(0, MENU_RESET_SURVEY, 0, "Reset Survey");
		actions.add(0, MENU_CLEAR_OFFERS_SHOWN, 0, "Clear Offers Shown");
		actions.add(0, MENU_START_OFFERS_SERVICE, 0, "Start Offers Service");
		actions.add(0, MENU_TRIGGER_WELCOME, 0, "Trigger Welcome");
		actions.add(0, MENU_TRIGGER_BATTERY_PROBLEM, 0, "Trigger Battery Problem");
		actions.add(0, MENU_TRIGGER_ATS_FOLLOWUP, 0, "Trigger Restart Follow-up");
		actions.add(0, MENU_RESET_WIFICALLING_NOTIFICATION, 0, "Reset WiFi Calling Notification");
		actions.add(0, MENU_SHOW_SENSITIVE_DATA, 0, "Toggle Sensitive Data");
		actions.add(0, MENU_TEST_WIFI_CONNECTED, 0, "Test WiFi Connected");
		// Returning true makes the menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		// Items that only open a submenu run nothing
		if (id == MENU_DOWNLOAD_REPORTS || id == MENU_ALERTS || id == MENU_CHANGE_MANIFEST || id == MENU_PERFORM_ACTIONS) {
			// Returning before the title update keeps the previous command title and results on
			// screen while the submenu opens.
			return false;
		}
		// Set before the switch, so commands that finish later on a worker already show their
		// title. An unknown id also gets its title set before the default returns false.
		textviewCommand.setText(item.getTitle());
		switch (id) {
			case MENU_DISPLAY_SERVER_STATUS: setResults(displayServerStatus()); break;
			case MENU_DISPLAY_MANIFEST: setResults(displayManifest()); break;
			case MENU_DISPLAY_PERSISTED: {
				// The app's values: the common file, then the subscriber's own (none without a subscriber id)
				ArrayList<String> lines = new ArrayList<String>();
				// Common values come first, then the subscriber's. An exception while reading
				// either file adds a single note line and the loop goes on, so the other file's
				// values still show.
				for (boolean common : new boolean[] { true, false }) {
					try {
						for (Map.Entry<String, ?> e : MyAccountPersistence.getSharedPreferences(common).getAll().entrySet()) {
							// Each entry prints as key: value, whatever its stored type.
							lines.add(e.getKey() + ": " + e.getValue());
						}
					} catch (Exception e) {
						lines.add("No subscriber id: no subscriber values");
					}
				}
				setResults(lines);
				break;
			}
			case MENU_DISPLAY_METRICS: setResults(Metrics.debugGetSavedMetrics()); break;
			case MENU_CHANGE_SERVERS: removeDialog(DIALOG_SERVERS); showDialog(DIALOG_SERVERS); break;
			case MENU_CLEAR_CACHE:
				DataManager.clearCache(null);
				setResults("Cache cleared");
				break;
			case MENU_UPLOAD_METRICS:
				startService(new Intent(this, UploadService.class));
				setResults("Metrics upload started");
				break;
			case MENU_EMAIL_RESULTS:
				// The header is rebuilt at send time, so the mail carries version, device, account
				// type and the sending time ahead of the output.
				mailResults("Debug: " + textviewCommand.getText(), getResultsHeader() + "\n\n" + textviewResults.getText());
				break;
			case MENU_DISPLAY_LOG: setResults(displayLog()); break;
			case MENU_DISPLAY_DEVICE_CONFIG: setResults(DeviceConfig.getString()); break;
			case MENU_DISPLAY_APP_VALUES:
				setResults("Account type: " + MyAccountPersistence.getAccountType()
						+ "\nApplication version: " + MyAccountPersistence.getApplicationVersion()
						+ "\nLast version code: " + MyAccountPersistence.getLastVersionCode()
						+ "\nUpgrade version code: " + MyAccountPersistence.getUpgradeVersionCode()
						+ "\nHTTP timeout: " + MyAccountPersistence.getHTTPTimeout()
						+ "\nProvisioning timeout: " + MyAccountPersistence.getProvisioningTimeout()
						+ "\nIDC upgrade SOC: " + MyAccountPersistence.getIDCUpgradeSOC()
						+ "\nMexico IDC upgrade SOC: " + MyAccountPersistence.getMexicoIDCUpgradeSOC()
						+ "\nAll upgrades available: " + sAllUpgradesAvailable);
				break;
			case MENU_DISPLAY_WIFI_STATUS: setResults(displayWiFiStatus()); break;
			case MENU_TEST_WIFI_CONNECTED: testWiFiConnected(); break;
			case MENU_DISPLAY_LOGCAT_1000:
			case MENU_DISPLAY_LOGCAT_TAG:
				try {
					// The app-tag variant passes logcat filter specs: SelfHelp:V keeps every level
					// for that tag, and *:S silences all other tags.
					setResults(id == MENU_DISPLAY_LOGCAT_1000 ? DebugLogCatCollector.collectLogs()
							: DebugLogCatCollector.collectLogs(new String[] { "SelfHelp:V", "*:S" }));
				} catch (Exception e) {
					// Any failure to collect shows one line with the exception instead of the log.
					setResults("Unable to read the log: " + e);
				}
				break;
			case MENU_CLEAR_ALERTCACHE:
				// Resets all fourteen stored alert markers in one step: thirteen last-alert dates
				// plus the battery flag. An alert type that gains its own marker needs its own
				// line here as well.
				MyAccountPersistence.setLastUsageMinutesExceededAlertDate("");
				MyAccountPersistence.setLastUsageMessagesExceededAlertDate("");
				MyAccountPersistence.setLastUsageMinutesPercentExceededAlertDate("");
				MyAccountPersistence.setLastUsageMessagesPercentExceededAlertDate("");
				MyAccountPersistence.setLastUsageDataExceededAlertDate("");
				MyAccountPersistence.setLastUsageDataExceededSessionAlertDate("");
				MyAccountPersistence.setLastUsageDataPercentExceededAlertDate("");
				MyAccountPersistence.setLastUsageDataPercentExceededSessionAlertDate("");
				MyAccountPersistence.setLastUsageDataExpiringAlertDate("");
				MyAccountPersistence.setLastUsageDataExpiredAlertDate("");
				MyAccountPersistence.setLastUsageDataNearThrottleLimitAlertDate("");
				MyAccountPersistence.setLastUsageDataThrottledAlertDate("");
				MyAccountPersistence.setLastPaymentAlertDate("");
				MyAccountPersistence.setBatteryAlertTriggered(false);
				setResults("Alert cache cleared");
				break;

			// Reports
			case MENU_DOWNLOAD_REPORT_700: showDialog(DIALOG_REPORT_700); break;
			case MENU_DOWNLOAD_REPORT_713: downloadMSISDNReport(DIALOG_REPORT_713); break;
			case MENU_DOWNLOAD_REPORT_717: downloadMSISDNReport(DIALOG_REPORT_717); break;
			case MENU_DOWNLOAD_REPORT_721: downloadMSISDNReport(DIALOG_REPORT_721); break;
			case MENU_DOWNLOAD_REPORT_722: downloadMSISDNReport(DIALOG_REPORT_722); break;
			case MENU_DOWNLOAD_REPORT_724: downloadMSISDNReport(DIALOG_REPORT_724); break;
			case MENU_DOWNLOAD_REPORT_739: downloadMSISDNReport(DIALOG_REPORT_739); break;
			case MENU_DOWNLOAD_REPORT_740: downloadMSISDNReport(DIALOG_REPORT_740); break;
			case MENU_DOWNLOAD_REPORT_741: downloadMSISDNReport(DIALOG_REPORT_741); break;
			case MENU_DOWNLOAD_REPORT_746: showDialog(DIALOG_REPORT_746); break;
			case MENU_DOWNLOAD_REPORT_738: downloadBANReport("738"); break;
			case MENU_DOWNLOAD_REPORT_701:
			case MENU_DOWNLOAD_REPORT_702:
			case MENU_DOWNLOAD_REPORT_703:
			case MENU_DOWNLOAD_REPORT_704:
			case MENU_DOWNLOAD_REPORT_706:
			case MENU_DOWNLOAD_REPORT_711:
			case MENU_DOWNLOAD_REPORT_719:
			case MENU_DOWNLOAD_REPORT_720:
			case MENU_DOWNLOAD_REPORT_723:
			case MENU_DOWNLOAD_REPORT_735:
			case MENU_DOWNLOAD_REPORT_736:
			case MENU_DOWNLOAD_REPORT_744:
				// These item ids are the report numbers
				downloadReport(String.valueOf(id));
				break;
			// Each ESP item requests the full URL built from the stored ESP server plus the API
			// path; the reply is shown raw, with the URL above it.
			case MENU_DOWNLOAD_REPORT_PREPAID_USAGE: new ESPAPIOperation().execute(getESPUrl(ESPServer.ApiId.PREPAID_UNBILLED_USAGE.getApiUrl())); break;
			case MENU_DOWNLOAD_REPORT_PREPAID_SA: new ESPAPIOperation().execute(getESPUrl(ESPServer.ApiId.PREPAID_SUBSCRIBER_AGREEMENT.getApiUrl())); break;
			case MENU_DOWNLOAD_REPORT_POSTPAID_UMMDR: new ESPAPIOperation().execute(getESPUrl(ESPServer.ApiId.POSTPAID_UNBILLED_USAGE.getApiUrl())); break;
			case MENU_DOWNLOAD_REPORT_POSTPAID_UDR: new ESPAPIOperation().execute(getESPUrl(ESPServer.ApiId.POSTPAID_UNBILLED_USAGE_DATA_ONLY.getApiUrl())); break;
			// Both FlexPay items fall through to the same API request.
			case MENU_DOWNLOAD_REPORT_FLEXPAY_UMMR:
			case MENU_DOWNLOAD_REPORT_FLEXPAY_UR: new ESPAPIOperation().execute(getESPUrl(ESPServer.ApiId.FLEXPAY_UNBILLED_USAGE.getApiUrl())); break;
			// Fetches offers from the stored offers server URL with fixed timeouts and
			// credentials; see MedioAPIOperation.
			case MENU_DOWNLOAD_REPORT_MEDIO_OFFERS: new MedioAPIOperation().execute(); break;
			case MENU_DOWNLOAD_AAL_LIST:
			case MENU_DOWNLOAD_HSOS_ORDERS:
			case MENU_DOWNLOAD_BILLING_HISTORY:
			case MENU_DOWNLOAD_ELIGIBLE_FEATURES:
			case MENU_DOWNLOAD_ELIGIBLE_RATEPLANS:
			case MENU_DOWNLOAD_PERMISSIONS:
			case MENU_DOWNLOAD_UNBILLED_USAGE:
			case MENU_DOWNLOAD_SUBSCRIBER_AGREEMENT:
			case MENU_DOWNLOAD_E911_ADDRESS_DATA: {
				// Run through the app's data layer; the parsed data object is shown field by field
				DataRequest.DataRequestCallback callback = new DataRequest.DataRequestCallback() {
					public void onDataRequestFinished(final DataObject.DataObjectType type, final DataObject data, final DataException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								dismissProgress();
								String text;
								try {
									// Gson writes the object's fields as JSON. If that fails,
									// toString is shown instead, and a null object prints as null.
									text = data == null ? "null" : new Gson().toJson(data);
								} catch (Exception ex) {
									text = String.valueOf(data);
								}
								// Shows the object type, then the DataException's code and text
								// when one came back, then the data; an error and data can appear
								// together.
								setResults(type + "\n\n" + (e != null ? "Error " + e.getErrorCode() + ": " + e + "\n\n" : "") + text);
							}
						});
					}
				};
				// Shown before the request starts, so a callback that arrives straight away still
				// finds a dialog to dismiss.
				showProgress("Downloading...");
				// The last else serves MENU_DOWNLOAD_E911_ADDRESS_DATA, the only id of this case
				// group left at that point. A new id added to the group needs its own branch above
				// it.
				if (id == MENU_DOWNLOAD_AAL_LIST) DataManager.requestMultilineAvailableData(callback);
				else if (id == MENU_DOWNLOAD_HSOS_ORDERS) DataManager.requestHandsetOrderStatusData(callback);
				else if (id == MENU_DOWNLOAD_BILLING_HISTORY) DataManager.requestBillingHistoryData(callback);
				else if (id == MENU_DOWNLOAD_ELIGIBLE_FEATURES) DataManager.requestEligibleFeaturesPrepaid(callback);
				else if (id == MENU_DOWNLOAD_ELIGIBLE_RATEPLANS) DataManager.requestEligibleRatePlans(callback);
				else if (id == MENU_DOWNLOAD_PERMISSIONS) DataManager.requestAuthorizationData(callback);
				else if (id == MENU_DOWNLOAD_UNBILLED_USAGE) DataManager.requestCurrentActivityData(callback);
				else if (id == MENU_DOWNLOAD_SUBSCRIBER_AGREEMENT) DataManager.requestBillingActivityData(callback);
				else DataManager.requestE911Address(callback);
				break;
			}
			case MENU_DOWNLOAD_TESTFILE_SET: createTestFileSet(); break;

			// Alerts
			case MENU_ALERT_BATTERY_NOTIFICATION: forceNotificationLowBattery(); break;
			// Arguments are alert state, upsell, throttle, percent used and the alert screen. For
			// example, 140 with 75 gives the percent caption for data, while minutes and messages
			// use the hard caption only for 120 and the soft one for anything else.
			case MENU_ALERT_USAGE_NOTIFICATION_01: forceNotificationUsage(120, 0, 0, 100, UsageMinutesNotification.class); break;
			case MENU_ALERT_USAGE_NOTIFICATION_02: forceNotificationUsage(140, 0, 0, 75, UsageMinutesNotification.class); break;
			case MENU_ALERT_USAGE_NOTIFICATION_03: forceNotificationUsage(120, 0, 0, 100, UsageMessageNotification.class); break;
			case MENU_ALERT_USAGE_NOTIFICATION_04: forceNotificationUsage(140, 0, 0, 75, UsageMessageNotification.class); break;
			case MENU_ALERT_USAGE_DATA_NOTIFICATION_01: forceNotificationUsage(120, 0, 0, 100, UsageDataNotification.class); break;
			case MENU_ALERT_USAGE_DATA_NOTIFICATION_02: forceNotificationUsage(140, 0, 0, 75, UsageDataNotification.class); break;
			case MENU_ALERT_USAGE_DATA_NOTIFICATION_03: forceNotificationUsage(160, 0, 0, 0, UsageDataNotification.class); break;
			case MENU_ALERT_USAGE_DATA_NOTIFICATION_04: forceNotificationUsage(180, 1, 0, 0, UsageDataNotification.class); break;
			case MENU_ALERT_USAGE_DATA_NOTIFICATION_05: forceNotificationUsage(190, 1, 1, 100, UsageDataNotification.class); break;
			case MENU_ALERT_PAYMENT_NOTIFICATION_01: forceNotificationPaymentDue(); break;
			// startAlertService only passes the code on to AlertService; nothing on this screen
			// posts a notification for these items.
			case MENU_ALERT_PAYMENT_NOTIFICATION_02: startAlertService(2); break;
			case MENU_ALERT_IDC_NOTIFICATION: forceNotificationUpsellIDC(); break;
			case MENU_ALERT_IDCMM_NOTIFICATION: forceNotificationUpsellIDCMM(); break;
			case MENU_ALERT_IDC_FORCE_ALERT: startAlertService(6); break;
			case MENU_ALERT_IDCMM_FORCE_ALERT: startAlertService(7); break;
			case MENU_ALERT_SEND_NEAR_THROTTLE_SMS:
			case MENU_ALERT_SEND_THROTTLE_SMS:
				// The binary SMS BinarySMSService takes (version 1, id TMO_MYACCT)
				sendDataSms("{\"ver\":1,\"msgdata\":\"Sample message\",\"id\":\"TMO_MYACCT\",\"cmd\":\""
						+ (id == MENU_ALERT_SEND_THROTTLE_SMS ? "ALERT_THROTTLE_THROTTLED" : "ALERT_THROTTLE_UPSELL") + "\"}", (short) 16001);
				break;

			// Manifest values
			case MENU_CHGMAN_PAYUPDFREQ: showDialog(DIALOG_PAYUPDFREQ); break;
			case MENU_CHGMAN_USEUPDFREQ: showDialog(DIALOG_USEUPDFREQ); break;
			case MENU_CHGMAN_METUPLFREQ: showDialog(DIALOG_METUPLFREQ); break;
			case MENU_CHGMAN_SUGGESTREBOOT: showDialog(DIALOG_SUGGEST_REBOOT); break;

			// Actions
			case MENU_SIMULATE_INTL_ROAMING:
				MyAccountPersistence.setSimulateIntlRoaming(!MyAccountPersistence.getSimulateIntlRoaming());
				// Reads the stored value back after writing, so the line shows what was actually
				// saved.
				setResults("Simulate international roaming: " + MyAccountPersistence.getSimulateIntlRoaming());
				break;
			case MENU_SIMULATE_IDC:
				// Only ever sets the flag; no item here clears it.
				MyAccountPersistence.setIntlNumberDialed(true);
				setResults("International number dialed: " + MyAccountPersistence.isIntlNumberDialed());
				break;
			case MENU_SIMULATE_IDC_MEXICO:
				MyAccountPersistence.setMexicoIntlNumberDialed(true);
				setResults("Mexico number dialed: " + MyAccountPersistence.isMexicoIntlNumberDialed());
				break;
			case MENU_TOGGLE_ALL_UPGRADES:
				// Flips the static flag and shows its new value; nothing is persisted.
				sAllUpgradesAvailable = !sAllUpgradesAvailable;
				setResults("All upgrades available: " + sAllUpgradesAvailable);
				break;
			case MENU_RESET_SURVEY:
				// Clears both survey flags and sets the first-run timestamp to 0 together, so no
				// part of the earlier survey state remains.
				MyAccountPersistence.setSuppressSurveyPopup(false);
				MyAccountPersistence.setSurveyCompleted(false);
				MyAccountPersistence.setFirstRanTimestamp(0);
				setResults("Survey reset");
				break;
			case MENU_CLEAR_OFFERS_SHOWN: {
				ArrayList<String> lines = new ArrayList<String>();
				// Deletes only private files whose names start with mediooffer_. A file that fails
				// to delete is left out of the listing without a message.
				for (String name : fileList()) {
					if (name.startsWith("mediooffer_") && deleteFile(name)) {
						lines.add("Deleted " + name);
					}
				}
				// The stored last-offer value is reset even when no offer file was found.
				MyAccountPersistence.setLastMedioOffer(0);
				lines.add("Offers shown cleared");
				setResults(lines);
				break;
			}
			case MENU_START_OFFERS_SERVICE:
				// The force flag is stored before the service starts, so the service can read it
				// when it runs.
				MyAccountPersistence.setForceOfferDownload(true);
				startService(new Intent(this, MedioOffersService.class));
				setResults("Offers service started");
				break;
			case MENU_TRIGGER_WELCOME: startAlertService(10); break;
			case MENU_TRIGGER_BATTERY_PROBLEM:
				// The flag is stored first because batteryHealthNotificationCheck is called right
				// after it, on this thread.
				MyAccountPersistence.setSimulateBatteryHealthIssue(true);
				UploadService.batteryHealthNotificationCheck(this);
				setResults("Battery problem simulated");
				break;
			case MENU_TRIGGER_ATS_FOLLOWUP: startAlertService(11); break;
			case MENU_RESET_WIFICALLING_NOTIFICATION:
				// Clears the ignore flag and the next-check timestamp together.
				MyAccountPersistence.setWifiCallingNotificationIgnore(false);
				MyAccountPersistence.setNextWiFiCallingCheckTimestamp(0);
				setResults("WiFi calling notification reset");
				break;
			case MENU_SHOW_SENSITIVE_DATA:
				// Toggles the stored flag and reads it back for display.
				MyAccountPersistence.setShowSensitiveData(!MyAccountPersistence.canShowSensitiveData());
				setResults("Show sensitive data: " + MyAccountPersistence.canShowSensitiveData());
				break;
			default:
				// Unknown ids return false so the framework can handle the item; every handled
				// case ends at the return true below.
				return false;
		}
		return true;
	}

	/**
	 * Starts the app's AlertService for one alert client (AlertConstants' ALERT_TYPE_ values).
	 */
	private void startAlertService(int alertClient) {
		Intent intent = new Intent(this, AlertService.class);
		// The client code travels as an int extra under this exact key, which has to match the key
		// AlertService reads.
		intent.putExtra("com.valsaro.selfhelp.ALERT.CLIENT", alertClient);
		startService(intent);
		setResults("Alert service started for alert " + alertClient);
	}

	/**
	 * Package-visible so the dialog listeners can write results. It sets a TextView, so it must
	 * run on the UI thread, which is why worker threads reach it only through handlers or
	 * onPostExecute.
	 */
	void setResults(String s) {
		textviewResults.setText(s);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time an id is shown, or after removeDialog. The
		// dialog is then reused, so content read here, such as a stored frequency, stays as first
		// read until removeDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case DIALOG_SERVERS: {
				ArrayList<String> names = new ArrayList<String>();
				// Item 0 is always Production, and item i is entry i - 1 of Environments, the
				// offset ServerSelectListener undoes when it looks the entry up.
				names.add("Production");
				// Further environments come from serverConfig.json, as ServerSelectListener reads them
				JSONObject jo = loadReportFromDisk("serverConfig.json", Environment.getExternalStorageDirectory() + EXTERNAL_TEST_FILE_SET_DIR);
				JSONArray ja = jo == null ? null : jo.optJSONArray("Environments");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject env = ja.optJSONObject(i);
					// Labels fall back from Name to the NMC URL. An entry that is not a JSON
					// object is labelled by its 1-based position, e.g. Environment 2 for index 1.
					names.add(env == null ? "Environment " + (i + 1) : env.optString("Name", env.optString("NMC")));
				}
				return builder.setTitle("Change Servers").setItems(names.toArray(new String[0]), new ServerSelectListener(this)).create();
			}
			case DIALOG_PAYUPDFREQ: {
				EditText input = new EditText(this);
				// Prefilled with the stored value when the dialog is first built. Reset writes the
				// stored value back into the box, and Save parses the box and stores it; the three
				// dialogs below follow the same pattern.
				input.setText(String.valueOf(MyAccountPersistence.getPaymentAlertUpdateFrequency()));
				return builder.setTitle("Payment Alert Update Frequency").setView(input)
						.setPositiveButton("Save", new PaymentUpdateFreqSaveListener(this, input))
						.setNegativeButton("Reset", new PaymentUpdateFreqResetListener(this, input)).create();
			}
			case DIALOG_USEUPDFREQ: {
				EditText input = new EditText(this);
				input.setText(String.valueOf(MyAccountPersistence.getUsageAlertUpdateFrequency()));
				return builder.setTitle("Usage Alert Update Frequency").setView(input)
						.setPositiveButton("Save", new UsageUpdateFreqSaveListener(this, input))
						.setNegativeButton("Reset", new UsageUpdateFreqResetListener(this, input)).create();
			}
			case DIALOG_METUPLFREQ: {
				EditText input = new EditText(this);
				input.setText(String.valueOf(MyAccountPersistence.getMetricsUploadFrequency()));
				return builder.setTitle("Metrics Upload Frequency").setView(input)
						.setPositiveButton("Save", new MetricsUpdateFreqSaveListener(this, input))
						.setNegativeButton("Reset", new MetricsUpdateFreqResetListener(this, input)).create();
			}
			case DIALOG_SUGGEST_REBOOT: {
				EditText input = new EditText(this);
				input.setText(String.valueOf(MyAccountPersistence.getSuggestedRebootPeriod()));
				return builder.setTitle("Suggest Reboot Frequency").setView(input)
						.setPositiveButton("Save", new SuggestRebootFreqSaveListener(this, input))
						.setNegativeButton("Reset", new SuggestRebootFreqResetListener(this, input)).create();
			}
			case DIALOG_REPORT_700: {
				EditText input = new EditText(this);
				// Starts with service level 14, the value Reset restores; Send wraps the number as
				// {"serviceLevel": n} for report 700.
				input.setText("14");
				return builder.setTitle("Service Level").setView(input)
						.setPositiveButton("Send", new ServiceLevelSaveListener(this, input))
						.setNegativeButton("Reset", new ServiceLevelResetListener(this, input)).create();
			}
			case DIALOG_REPORT_746:
				// Items are the API names, and the tapped index is looked up in mESPQueryList.
				return builder.setTitle("ESP Query").setItems(mESPURLNameList.toArray(new String[0]), new EspQueryReportListener(this)).create();
			case DIALOG_REPORT_713:
			case DIALOG_REPORT_717:
			case DIALOG_REPORT_721:
			case DIALOG_REPORT_722:
			case DIALOG_REPORT_724:
			case DIALOG_REPORT_739:
			case DIALOG_REPORT_740:
			case DIALOG_REPORT_741: {
				// Maps the dialog id back to its report number; anything not matched earlier is
				// 741, the only id left in this case group.
				String report = id == DIALOG_REPORT_713 ? "713" : id == DIALOG_REPORT_717 ? "717" : id == DIALOG_REPORT_721 ? "721"
						: id == DIALOG_REPORT_722 ? "722" : id == DIALOG_REPORT_724 ? "724" : id == DIALOG_REPORT_739 ? "739"
						: id == DIALOG_REPORT_740 ? "740" : "741";
				// Items come from mAllowedMSISDNList as it stood when the dialog was built.
				// mMSISDNHandler removes and rebuilds the dialog after each refresh, so the list
				// and the items agree.
				return builder.setTitle("Report " + report + ": MSISDN").setItems(mAllowedMSISDNList.toArray(new String[0]),
						new MsisdnReportListener(this, report)).create();
			}
		}
		// Unknown ids go to the framework's default handling.
		return super.onCreateDialog(id);
	}

	/**
	 * Posts a status-bar notification that opens one of the app's alert screens, as AlertService
	 * and BatteryAlertService post theirs (same ids, so the screen clears it).
	 */
	private void postNotification(int noteId, int captionId, int shadeTextId, int icon, Class<?> clazz) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String caption = getString(captionId);
		// The caption serves both as ticker text and as the expanded title, with the current time
		// as the notification's time.
		Notification note = new Notification(icon, caption, System.currentTimeMillis());
		// The notification opens clazz when tapped; the application context is used for the
		// intent, the pending intent and the shade text.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), clazz), 0);
		note.setLatestEventInfo(getApplicationContext(), caption, getText(shadeTextId), pendingIntent);
		// notify with an id already showing replaces that notification, so repeating a command
		// keeps one entry per id.
		nm.notify(noteId, note);
		// Shows the id and both texts, so the posted content can be checked without opening the
		// shade.
		setResults("Notification " + noteId + " posted\n\n" + caption + "\n" + getText(shadeTextId));
	}

	private void forceNotificationLowBattery() {
		postNotification(400003, R.string.low_battery_caption, R.string.low_battery_shade_text, R.drawable.alert_power_small, LowBatteryNotification.class);
	}

	private void forceNotificationPaymentDue() {
		postNotification(400002, R.string.payment_reminder_caption, R.string.payment_shade_text, R.drawable.alert_payment_small, PaymentNotification.class);
	}

	private void forceNotificationUpsellIDC() {
		// Unlike the other forced notifications, the two upsell ones also store an enabled flag,
		// which stays set after the notification is dismissed.
		MyAccountPersistence.setUpsellIDCAlertEnabled(true);
		postNotification(400005, R.string.upsell_idc_reminder_caption, R.string.upsell_idc_shade_text, R.drawable.alert_intlcall_small, UpsellIDCNotification.class);
	}

	private void forceNotificationUpsellIDCMM() {
		MyAccountPersistence.setUpsellIDCMMAlertEnabled(true);
		postNotification(400006, R.string.upsell_idc_mm_reminder_caption, R.string.upsell_idc_mm_shade_text, R.drawable.alert_intlcall_small, UpsellIDCMMNotification.class);
	}

	/**
	 * type is the alert state (UsageXAlertData: 120 exceeded, 140 percent exceeded, 160 expiring,
	 * 180 near throttle limit, 190 throttled); nextActivity is the alert screen the notification opens.
	 */
	private void forceNotificationUsage(int type, int upsell, int throttle, int percentUsed, Class<?> nextActivity) {
		int noteId;
		int caption;
		int shadeText;
		int icon;
		// The screen class chooses the id, caption family and icon; any class other than the
		// minutes or messages screen is treated as a data alert.
		if (nextActivity == UsageMinutesNotification.class) {
			noteId = 400000;
			// Hard caption only for state 120, soft for every other state; e.g. 140 gives the soft
			// caption.
			caption = type == 120 ? R.string.usage_minutes_reminder_hard_caption : R.string.usage_minutes_reminder_soft_caption;
			shadeText = R.string.usage_minutes_shade_text;
			icon = R.drawable.alert_minute_small;
		} else if (nextActivity == UsageMessageNotification.class) {
			noteId = 400001;
			caption = type == 120 ? R.string.usage_messages_reminder_hard_caption : R.string.usage_messages_reminder_soft_caption;
			shadeText = R.string.usage_messages_shade_text;
			icon = R.drawable.alert_message_small;
		} else {
			noteId = 400004;
			// Any data state other than 120, 140, 160 or 180 gets the throttled caption, e.g. 190.
			caption = type == 120 ? R.string.data_usage_reminder_exceeded_caption
					: type == 140 ? R.string.data_usage_reminder_percent_caption
					: type == 160 ? R.string.data_usage_reminder_expiring_caption
					: type == 180 ? R.string.data_usage_reminder_near_throttle_limit_caption
					: R.string.data_usage_reminder_throttled_caption;
			shadeText = R.string.data_usage_shade_text;
			icon = R.drawable.alert_data_small;
		}
		postNotification(noteId, caption, shadeText, icon, nextActivity);
		// Appended after postNotification's text. Upsell, throttle and percent appear only in this
		// line and do not change the posted notification.
		textviewResults.append("\n\nAlert " + type + ", upsell " + upsell + ", throttle " + throttle + ", " + percentUsed + "% used");
	}

	private void downloadBANReport(String report) {
		// The report to run next rides in the thread as mGotoReport, which mBANHandler reads back
		// from the bundle.
		showProgress("Getting the BAN...");
		// Report 744 carries the account's BANNumber
		new ReportDownloadThread(mBANHandler, SessionUtils.getNMCSession(), "744", report).start();
	}

	private void downloadMSISDNReport(int dialogId) {
		// The dialog id rides in the thread as mGotoDialog, which mMSISDNHandler reads to know
		// which dialog to rebuild.
		showProgress("Getting the lines...");
		// Report 723 lists the account's lines (MSISDN0, MSISDN1, ...)
		new ReportDownloadThread(mMSISDNHandler, SessionUtils.getNMCSession(), "723", dialogId).start();
	}

	private void downloadReport(String reportNumber) {
		// No input body is sent: the thread's stream stays null, with length 0.
		showProgress("Downloading report " + reportNumber + "...");
		new ReportDownloadThread(mMSISDNHandler, SessionUtils.getNMCSession(), reportNumber).start();
	}

	/**
	 * Package-visible and final so the dialog listeners can run a report with a body; the input
	 * string is also echoed in the result heading.
	 */
	final void downloadReport(String reportNumber, String input, String mimeType) {
		showProgress("Downloading report " + reportNumber + "...");
		new ReportDownloadThread(mMSISDNHandler, SessionUtils.getNMCSession(), reportNumber, input, mimeType).start();
	}

	private void createTestFileSet() {
		// Shown before the thread starts, and the thread's result is handled on this UI thread
		// afterwards, so the dialog is up before it is dismissed.
		showProgress("Creating the test file set...");
		new CreateFileSetThread(mCreateFileSetHandler, SessionUtils.getNMCSession()).start();
	}

	private String displayServerStatus() {
		S4Session session = SessionUtils.getNMCSession();
		// Reads the settings ServerSelectListener stores, plus the current session. It never
		// creates a session, so a fresh process shows none.
		StringBuilder sb = new StringBuilder();
		sb.append("Debug APN: ").append(MyAccountPersistence.getDebugAPN());
		sb.append("\nPreferred APN: ").append(DebugAPN.getPreferredAPN(this));
		sb.append("\nNMC Server URL: ").append(MyAccountPersistence.getNMCServerUrl());
		sb.append("\nESP Server URL: ").append(MyAccountPersistence.getESPServerUrl());
		sb.append("\nMedio Server URL: ").append(MyAccountPersistence.getMedioServerUrl());
		sb.append("\nDevice Override MSISDN: ").append(MyAccountPersistence.getDeviceServerMsisdn());
		sb.append("\nSession: ").append(session == null ? "none" : "open");
		if (session != null) {
			sb.append("\nPrimary URL: ").append(session.getPrimaryUrl());
			sb.append("\nHNI: ").append(session.getHNI());
		}
		return sb.toString();
	}

	private String displayManifest() {
		// The thread may finish quickly, but its message is handled on this UI thread only after
		// this method returns, so showProgress runs first.
		new ManifestDownloadThread(mManifestHandler, SessionUtils.getNMCSession()).start();
		showProgress("Downloading the manifest...");
		// The caller shows this text until the handler replaces it with the manifest.
		return "Downloading the manifest...";
	}

	private void mailResults(String subject, String body) {
		// ACTION_SEND with a chooser lets any app that takes plain text receive the results, not
		// only mail apps.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(Intent.createChooser(intent, "Email Results"));
	}

	private String displayLog() {
		StringBuilder sb = new StringBuilder();
		// Both values come from the default SharedPreferences and are shown under their key names.
		sb.append(ERROR_METRIC_DATA).append(":\n").append(PreferenceManager.getDefaultSharedPreferences(this).getString(ERROR_METRIC_DATA, ""));
		sb.append("\n\n").append(ERROR_METRIC_LOG).append(":\n").append(PreferenceManager.getDefaultSharedPreferences(this).getString(ERROR_METRIC_LOG, ""));
		return sb.toString();
	}

	private String displayWiFiStatus() {
		WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			JSONObject jo = new JSONObject();
			jo.put(DATAKEY_WIFI_INFO, getWiFiInfo(wifiMan));
			jo.put(DATAKEY_WIFINC, getWiFiNotConnectedInfo(wifiMan));
			jo.put(DATAKEY_WIFICF, getWiFiConfiguredInfo(wifiMan));
			// toString(4) indents by four spaces; any error while collecting becomes one line with
			// the exception.
			return jo.toString(4);
		} catch (Exception e) {
			return "WiFi status: " + e;
		}
	}

	private JSONObject getWiFiInfo(WifiManager wifiMan) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(DATAKEY_WIFI_ENABLED, wifiMan.isWifiEnabled());
		WifiInfo info = wifiMan.getConnectionInfo();
		// Without connection info, only the enabled flag is written.
		if (info != null) {
			jo.put(DATAKEY_WIFI_SSID, info.getSSID());
			jo.put(DATAKEY_WIFI_HIDDEN_SSID, info.getHiddenSSID());
			jo.put(DATAKEY_WIFI_RSSI, info.getRssi());
		}
		return jo;
	}

	private JSONArray getWiFiNotConnectedInfo(WifiManager wifiMan) throws JSONException {
		JSONArray ja = new JSONArray();
		List<ScanResult> results = wifiMan.getScanResults();
		// A null scan list gives an empty array.
		for (int i = 0; results != null && i < results.size(); i++) {
			ScanResult r = results.get(i);
			JSONObject jo = new JSONObject();
			jo.put(DATAKEY_WIFINC_SSID, r.SSID);
			// ScanResult.level is the signal strength in dBm, stored under the RSSI key.
			jo.put(DATAKEY_WIFINC_RSSI, r.level);
			jo.put(DATAKEY_WIFINC_CAPABILITIES, r.capabilities);
			ja.put(jo);
		}
		return ja;
	}

	private JSONArray getWiFiConfiguredInfo(WifiManager wifiMan) throws JSONException {
		JSONArray ja = new JSONArray();
		List<WifiConfiguration> configs = wifiMan.getConfiguredNetworks();
		// A null list of saved networks gives an empty array.
		for (int i = 0; configs != null && i < configs.size(); i++) {
			WifiConfiguration c = configs.get(i);
			JSONObject jo = new JSONObject();
			jo.put(DATAKEY_WIFICF_SSID, c.SSID);
			jo.put(DATAKEY_WIFICF_STATUS, c.status);
			// allowedKeyManagement is a BitSet, so this stores its set bit indexes, such as {1},
			// rather than a name.
			jo.put(DATAKEY_WIFICF_ENCRYPTION, c.allowedKeyManagement.toString());
			jo.put(DATAKEY_WIFICF_HIDDENSSID, c.hiddenSSID);
			ja.put(jo);
		}
		return ja;
	}

	/**
	 * Java picks this overload for ArrayList arguments as the more specific type. Each line gets a
	 * trailing newline, so the text ends with one.
	 */
	private void setResults(ArrayList<String> results) {
		StringBuilder sb = new StringBuilder();
		for (String line : results) {
			sb.append(line).append('\n');
		}
		setResults(sb.toString());
	}

	/**
	 * Serves any other List result the same way as the ArrayList overload.
	 */
	private void setResults(List<String> results) {
		StringBuilder sb = new StringBuilder();
		for (String line : results) {
			sb.append(line).append('\n');
		}
		setResults(sb.toString());
	}

	private String getResultsHeader() {
		// Stays blank if the package lookup fails, and the header is still built.
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName + " (" + pi.versionCode + ")";
		} catch (Exception e) {
		}
		// The date is the time the header is built. mailResults calls this again, so an emailed
		// header carries the sending time.
		return "App version: " + version + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
				+ "\nAccount type: " + MyAccountPersistence.getAccountType() + "\nDate: " + new Date();
	}

	/**
	 * Returns null for a missing file, a read error or text that is not one JSON object, so
	 * callers only need a null check. fileLocation must end with a separator because the name is
	 * appended directly.
	 */
	final JSONObject loadReportFromDisk(String fileName, String fileLocation) {
		InputStream in = null;
		try {
			in = new FileInputStream(fileLocation + fileName);
			StringBuilder out = new StringBuilder();
			byte[] b = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1, decoding each chunk with the
			// platform charset.
			for (int n; (n = in.read(b)) != -1;) {
				out.append(new String(b, 0, n));
			}
			return new JSONObject(out.toString());
		} catch (Exception e) {
			return null;
		} finally {
			try {
				// Errors on close are ignored so they cannot replace the result already chosen.
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private void sendDataSms(String message, short port){
		String phoneNumber;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = mTelephonyManager.getLine1Number();

			// Needs the device's own number; a blank number or a failed lookup stops with a
			// message before anything is sent.
			if (Utils.isBlank(phoneNumber)) {
				setResults("Phone number returned from TelephonyManager was not available.");
				return ;
			}

		} catch (Exception e){
			setResults("Error retrieving phone number from TelephonyManager: " + e);
			return;
		}

		try {
			SmsManager smsManager = SmsManager.getDefault();
			// No service centre and no sent or delivery intents are given, so the result only
			// shows that SmsManager accepted the call, not that the message arrived. The payload
			// is the platform-encoded bytes of the JSON text.
			smsManager.sendDataMessage(phoneNumber, null, port, message.getBytes(), null, null);

			setResults("Send Data SMS\n\n" + phoneNumber + "\n\n" + message);
		} catch (Exception e){
			setResults("sendDataSms() Exception: " + e);
		}

	}

	private String networkCall(String urlString) {
		// Never throws: the URL heads the text, followed by the body or the error, so
		// doInBackground always has a string to return.
		try {
			String data = loadUrl(urlString);
			return urlString + "\n\n" + data;
		} catch (Exception e) {
			return urlString + "\n\nError: " + e;
		}
	}

	private String loadUrl(String urlString) throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			// Math.min caps the stored value at Integer.MAX_VALUE before the cast, so an oversized
			// value cannot wrap to a negative int; e.g. 30000 stays 30000.
			int timeout = (int) Math.min(MyAccountPersistence.getHTTPTimeout(), Integer.MAX_VALUE);
			HttpParams httpparams = httpclient.getParams();
			// The same value bounds both the connection setup and each wait for data.
			httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
			httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

			HttpUriRequest httpMessage = new HttpGet(urlString);
			httpMessage.setHeader("Accept", "*/*");

			// MMS routing is started for this URL before the request goes out.
			MMSRoutingUtils.startMMSRouting(urlString);
			// BasicResponseHandler returns the body as text and throws for a status of 300 or
			// above, which networkCall turns into an error line.
			return httpclient.execute(httpMessage, new BasicResponseHandler());
		} finally {
			// Shutting down in finally frees the client's connections whether the request
			// succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Builds the URL for an ESP API path on the configured ESP server.
	 */
	private static String getESPUrl(String apiUrl) {
		String env = MyAccountPersistence.getESPServerUrl();
		// Plain concatenation, so the stored server URL and the API path must agree on the slash
		// between them.
		return env + apiUrl;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the progress dialog; only the
	 * network call runs in the background.
	 */
	private class ESPAPIOperation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("Downloading...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first URL is used; every execute call in onOptionsItemSelected passes
			// exactly one.
			String urlStr = params[0];

			return networkCall(urlStr);
		}

		@Override
		protected void onPostExecute(String data) {
			dismissProgress();
			setResults(data);
		}
	}

	/**
	 * Same shape as ESPAPIOperation, but it builds its own HTTP client with credentials and fixed
	 * timeouts, and pretty-prints a JSON reply.
	 */
	private class MedioAPIOperation extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("Downloading offers...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String ret = "";

			try {
				String data = loadOffersFromNetwork();

				try {
					// A reply that parses is re-indented by four spaces; one that does not is
					// shown raw, with the parse message.
					JSONObject jo = new JSONObject(data);

					ret = jo.toString(4);
				} catch (JSONException je) {
					ret = "Error\n\nResponse:\n" + data + "\n\n" + je.getMessage();
				}
			} catch (Exception e) {
				// A network or status failure shows only the exception's message.
				ret = e.getMessage();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String data) {
			dismissProgress();
			setResults(data);
		}

		private String loadOffersFromNetwork() throws Exception {
			String urlString = getMedioUrl();

			DefaultHttpClient httpclient = new DefaultHttpClient();

			// this will give the credentials for the matching host and port. With
			// AuthScope.ANY it gives the credentials for all the hosts and ports
			UsernamePasswordCredentials loginCredential = new UsernamePasswordCredentials("MEDIO_USERNAME", "MEDIO_PASSWORD");
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY), loginCredential);

			HttpParams httpparams = httpclient.getParams();
			// Fixed 25-second connect and read timeouts, unlike loadUrl, which uses the stored
			// HTTP timeout.
			httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 25000);
			httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 25000);

			HttpUriRequest httpMessage = new HttpGet(urlString);
			// Asks for JSON, matching the parse in doInBackground.
			httpMessage.setHeader("Accept", "application/json");

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			MMSRoutingUtils.startMMSRouting(urlString);

			String responseBody;
			try {
				responseBody = httpclient.execute(httpMessage, responseHandler);
			} finally {
				// Connections are freed in finally, even when execute throws.
				httpclient.getConnectionManager().shutdown();
			}

			return responseBody;
		}

		private String getMedioUrl() {
			// The stored URL is requested as it is, with no path added.
			String urlString = MyAccountPersistence.getMedioServerUrl();
			return urlString;
		}
	}

	private void testWiFiConnected() {
		// Shows WiFiMonitor's two flags as they are at this moment.
		setResults("WiFi on: " + WiFiMonitor.isWiFiOn() + "\nUser temporarily disabled WiFi: " + WiFiMonitor.hasUserTemporarilyDisabledWiFi());
	}

	/**
	 * Runs one report request off the UI thread without touching views: the heading, raw reply and
	 * display text all go into a Bundle that the handler shows.
	 */
	private class ReportDownloadThread extends Thread {
		Handler mHandler;
		S4Session mSession;
		String mRawInput;
		String mReportNumber;
		String mMimeType;
		/**
		 * Null, with length 0, for reports without input; only the input constructor sets it.
		 */
		ByteArrayInputStream mInputStream = null;
		long mInputStreamLength;
		/**
		 * -1 means no dialog follows, matching the default mMSISDNHandler reads.
		 */
		int mGotoDialog = -1;
		/**
		 * Null means no report follows; only downloadBANReport sets it.
		 */
		String mGotoReport = null;

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber) {
			mHandler = handler;
			mSession = session;
			mReportNumber = reportNumber;
		}

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber, int dialogId) {
			// The extra constructors chain to the three-argument one and add one follow-up value
			// or the input body.
			this(handler, session, reportNumber);
			mGotoDialog = dialogId;
		}

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber, String gotoReport) {
			this(handler, session, reportNumber);
			mGotoReport = gotoReport;
		}

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber, String input, String mimeType) {
			this(handler, session, reportNumber);
			mRawInput = input;
			mMimeType = mimeType;
			// The body is encoded once with the platform charset. A Thread can be started only
			// once, so the stream is read only once.
			byte[] data = input.getBytes();
			mInputStream = new ByteArrayInputStream(data);
			mInputStreamLength = data.length;
		}

		@Override
		public void run() {
			Bundle b = new Bundle();
			b.putString(KEY_REPORT_NAME, mReportNumber);
			b.putInt(KEY_REPORT_GOTODIALOG, mGotoDialog);
			b.putString(KEY_REPORT_GOTOREPORT, mGotoReport);
			// The heading names the report and any input, e.g. "Report 746" then "Input: {...}",
			// and stays at the top whether a reply or an error follows.
			String text = "Report " + mReportNumber + (mRawInput == null ? "" : "\nInput: " + mRawInput) + "\n\n";
			try {
				// If no session existed when the thread was made, one is ensured and fetched here,
				// off the UI thread.
				if (mSession == null) {
					SessionUtils.ensureSessionExists();
					mSession = SessionUtils.getNMCSession();
				}
				MMSRoutingUtils.startMMSRouting();
				HttpRequest req = Network.httpReportS4(mSession, mReportNumber, "", mInputStream, mInputStreamLength, mMimeType);
				// The reply bytes are decoded with the platform default charset.
				String response = new String(req.getResponseData());
				// The raw reply goes into the bundle untouched for handlers that parse it. Only
				// the display copy is re-indented, and non-JSON replies are shown as they came.
				b.putString(KEY_REPORT_RESPONSE, response);
				try {
					text += new JSONObject(response).toString(4);
				} catch (JSONException je) {
					text += response;
				}
			} catch (Exception e) {
				// Any Exception keeps the heading and adds the error, and the message is still
				// sent, so the handler still dismisses the progress dialog.
				text += "Error: " + e;
			}
			b.putString(KEY_REPORT_TEXT, text);
			// obtainMessage ties the message to mHandler, so sendMessage delivers it on the
			// handler's thread.
			Message msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Fetches the session's manifest off the UI thread and sends one text block to the handler.
	 */
	private class ManifestDownloadThread extends Thread {
		Handler mHandler;
		S4Session mSession;

		ManifestDownloadThread(Handler handler, S4Session session) {
			mHandler = handler;
			mSession = session;
		}

		@Override
		public void run() {
			StringBuilder sb = new StringBuilder();
			try {
				if (mSession == null) {
					SessionUtils.ensureSessionExists();
					mSession = SessionUtils.getNMCSession();
				}
				MMSRoutingUtils.startMMSRouting();
				// One line for the PID, then a block per entry with its name, fid, date, size and
				// digest.
				ManifestObject mo = mSession.getManifest();
				sb.append("PID: ").append(mo.getPID());
				for (ManifestEntry me : mo.getEntries()) {
					sb.append("\n\n").append(me.getName()).append("\nfid: ").append(me.getFid()).append("\ndate: ").append(me.getDate())
							.append("\nsize: ").append(me.getSize()).append("\ndigest: ").append(me.getDigest());
				}
			} catch (Exception e) {
				// An error is appended after whatever was already written, so a partial listing
				// stays visible.
				sb.append("Error: ").append(e);
			}
			Bundle b = new Bundle();
			b.putString(KEY_REPORT_TEXT, sb.toString());
			Message msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Names shown in the ESP Query dialog, index-aligned with mESPQueryList. Although declared
	 * down here, it is an instance field, so it is initialized at construction, before onCreate
	 * fills it.
	 */
	private final ArrayList<String> mESPURLNameList = new ArrayList<String>();

	/**
	 * Creates a set of report files and stores them under a file path.
	 */
	private class CreateFileSetThread extends Thread {
		Handler mHandler;
		S4Session mSession;

		/**
		 * Never assigned, so every report in the set is requested without an input body; mMimeType
		 * also stays null and the length 0.
		 */
		ByteArrayInputStream mInputStream = null;

		String mMimeType;
		long mInputStreamLength;

		/**
		 * Summary lines, joined and sent to the handler once run ends.
		 */
		ArrayList<String> mLines = new ArrayList<String>();

		/**
		 * Read at the start of run and listed in the summary.
		 */
		AccountTypeData.AccountType mAccountType;

		/**
		 * Target directory, fixed when the thread is made.
		 */
		String mExternalDirectory;

		CreateFileSetThread(Handler handler, S4Session session) {
			mHandler = handler;
			mSession = session;
			mExternalDirectory = Environment.getExternalStorageDirectory() + EXTERNAL_TEST_FILE_SET_DIR;
		}

		private void writeToFile(String fileName, String content) throws Exception {
			// Overwrites any file of the same name with the platform-encoded text. The stream
			// closes even when writing fails, and the exception still reaches run, which stops the
			// whole set.
			FileOutputStream out = new FileOutputStream(mExternalDirectory + fileName);
			try {
				out.write(content.getBytes());
			} finally {
				out.close();
			}
		}

		/**
		 * strNumber is a report number, or with strUrl an ESP URL whose reply is stored under its API name.
		 */
		private void download(String strNumber, boolean strUrl) throws Exception {
			if (strUrl) {
				// URL mode hands over to the one-argument overload, which stores the reply under
				// the API name.
				download(strNumber);
				return;
			}
			MMSRoutingUtils.startMMSRouting();
			HttpRequest req = Network.httpReportS4(mSession, strNumber, "", mInputStream, mInputStreamLength, mMimeType);
			// Report replies are saved as the number plus .txt, e.g. 701.txt, and listed as Report
			// 701.
			writeToFile(strNumber + ".txt", new String(req.getResponseData()));
			mLines.add("Report " + strNumber);
		}

		private void download(String urlString) throws Exception {
			String name = urlString;
			// There is no break, so if several API paths end the URL, the last match in ApiId
			// order names the file. With no match, the whole URL is used as the name.
			for (ESPServer.ApiId apiId : ESPServer.ApiId.values()) {
				if (urlString.endsWith(apiId.getApiUrl())) {
					name = apiId.name();
				}
			}
			// loadUrl throws on a network failure or a status of 300 or above, which ends the
			// remaining downloads.
			writeToFile(name + ".txt", loadUrl(urlString));
			mLines.add("ESP " + name);
		}

		private String getLocalFileName(NMCServer.ReportId id, String urlString) {
			String fname = id.getReportNumber();

			return fname;
		}

		private void download(ESPServer.ApiId apiId) throws Exception {
			// Builds the URL from the stored ESP server and the API's path, then takes the URL
			// route.
			download(getESPUrl(apiId.getApiUrl()), true);
		}

		private void downloadManifest() throws Exception {
			ManifestObject mo = mSession.getManifest();
			// The serialized manifest is decoded with the platform charset before it is written.
			writeToFile("manifest.txt", new String(mo.serialize()));
			mLines.add("Manifest");
		}

		public void getLinesOnBAN() {
			// Clears any earlier lines so the summary starts with these three; a null number or
			// device id prints as null.
			mLines.clear();

			mLines.add("MSISDN: " + getNetworkMSISDN());
			mLines.add("IMEI: " + getIMEI());
			mLines.add("Account type: " + mAccountType);
		}

		private String getNetworkMSISDN() {
			String networkMsisdn = null;
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Lookup errors are swallowed so the summary still prints, with null as the value.
				networkMsisdn = tm.getLine1Number();
			} catch (Exception e) {
			}
			return networkMsisdn;
		}

		private String getIMEI() {
			String IMEI = null;
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			try {
				IMEI = tm.getDeviceId();
			} catch (Exception e) {
			}
			return IMEI;
		}

		private void deleteFiles() {
			// Removes only .txt files from earlier runs, so serverConfig.json in the same
			// directory is kept. A missing directory lists as null, and nothing is deleted.
			File[] files = new File(mExternalDirectory).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().endsWith(".txt")) {
					files[i].delete();
				}
			}
		}

		private void ensureFileLocation(String fileLocation) throws Exception {
			File dir = new File(fileLocation);
			// Passes when the directory exists or mkdirs creates it with any missing parents;
			// otherwise the run stops with this error.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new Exception("Unable to create " + fileLocation);
			}
		}

		@Override
		public void run() {
			try {
				if (mSession == null) {
					SessionUtils.ensureSessionExists();
					mSession = SessionUtils.getNMCSession();
				}
				// Read before getLinesOnBAN, which prints it.
				mAccountType = MyAccountPersistence.getAccountType();
				// Order matters: the directory must exist before deleteFiles and the writes.
				// getLinesOnBAN clears mLines, so it must run before any download adds a line.
				ensureFileLocation(mExternalDirectory);
				deleteFiles();
				getLinesOnBAN();
				downloadManifest();
				// The plain reports, then the ESP replies of this account type
				for (NMCServer.ReportId id : new NMCServer.ReportId[] { NMCServer.ReportId.CHK_INTERNET_700, NMCServer.ReportId.ACCT_SUMMARY_701,
						NMCServer.ReportId.USAGE_DETAILS_702, NMCServer.ReportId.PLAN_AND_SERVICES_703, NMCServer.ReportId.ADDITIONAL_SERVICES_704,
						NMCServer.ReportId.PAYMENT_HISTORY_706, NMCServer.ReportId.PAYMENT_METHODS_711, NMCServer.ReportId.ACCT_SUMMARY_735,
						NMCServer.ReportId.BILLING_SUMMARY_736, NMCServer.ReportId.VESTA_PAYMENT_METHODS_744 }) {
					// Each of the ten reports is saved under its report number through the report
					// route.
					download(getLocalFileName(id, null), false);
				}
				// The loop covers every ApiId value, in declaration order.
				for (ESPServer.ApiId apiId : ESPServer.ApiId.values()) {
					download(apiId);
				}
				// Added only when every download succeeded.
				mLines.add("\nSaved to " + mExternalDirectory);
			} catch (Exception e) {
				// The first failure ends the run; files saved before it remain, and the summary
				// lists them ahead of the error.
				mLines.add("Error: " + e);
			}
			StringBuilder sb = new StringBuilder();
			for (String line : mLines) {
				sb.append(line).append('\n');
			}
			Bundle b = new Bundle();
			b.putString(KEY_REPORT_TEXT, sb.toString());
			Message msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

}

package com.valsaro.selfhelp.debug;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixnotec.s4lib.S4Session;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.ESP.ESPServer;
import com.valsaro.selfhelp.data.NMC.NMCServer;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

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
	 * Folder name under external storage for the test file set. ServerSelectListener builds the
	 * same "/self_help/" path by hand to find serverConfig.json, so a change here must be made
	 * there too.
	 */
	private static final String EXTERNAL_TEST_FILE_SET_DIR = "/self_help/";
	/**
	 * Option item ids. Menu.FIRST is 1, so this id equals Menu.FIRST and MENU_DOWNLOAD_REPORTS is
	 * 2. The values are not declared in order. When adding one, check every MENU_ constant in this
	 * class, since two items sharing an id can't be told apart on selection.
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

	/**
	 * Alert ids start at Menu.FIRST + 800. With the data ones below they run from 801 to 845,
	 * which keeps them above the report numbers 700 to 746 and below the manifest ids 901 to 904.
	 */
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
	/**
	 * Menu.FIRST + 1030 through + 1033 give ids 1031 to 1034, clear of the 901 to 904 range and
	 * the range from 2000 up.
	 */
	private static final int MENU_ALERT_IDCMM_FORCE_ALERT = Menu.FIRST + 1030;

	// These send a notification SMS
	private static final int MENU_ALERT_SEND_NEAR_THROTTLE_SMS = Menu.FIRST + 1032;
	private static final int MENU_ALERT_SEND_THROTTLE_SMS = Menu.FIRST + 1033;

	/**
	 * Menu.FIRST + 2999 is 3000, above every other id here, including the 2000 to 2201 download
	 * range.
	 */
	private static final int MENU_DOWNLOAD_TESTFILE_SET = Menu.FIRST + 2999;

	/**
	 * Unlike the ids above, each of these is the bare report number in its name, with no
	 * Menu.FIRST offset.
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

	private static final int MENU_CHGMAN_PAYUPDFREQ = 901;
	private static final int MENU_CHGMAN_USEUPDFREQ = 902;
	private static final int MENU_CHGMAN_METUPLFREQ = 903;
	private static final int MENU_CHGMAN_SUGGESTREBOOT = 904;

	/**
	 * Dialog ids are kept apart from option ids, so DIALOG_SERVERS may share the value 1 with
	 * MENU_DISPLAY_SERVER_STATUS. They only need to differ from each other. The numbers are not in
	 * report order; report 713, for example, uses 6.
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
	 * Ids 2000 to 2201 are for the account and ESP downloads. They must stay off 3000, which
	 * MENU_DOWNLOAD_TESTFILE_SET uses.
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

	private ProgressDialog mProgressDialog;
	private TextView textviewCommand;
	private TextView textviewResults;

	/**
	 * MsisdnReportListener reads this list by the position of the tapped dialog item, so its order
	 * must match the dialog's items one for one.
	 */
	final ArrayList<String> mAllowedMSISDNList = new ArrayList<String>();
	/**
	 * EspQueryReportListener reads this list by position in the same way, so its order must match
	 * the query dialog.
	 */
	final ArrayList<String> mESPQueryList = new ArrayList<String>();

	private final Handler mManifestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private final Handler mCreateFileSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private final Handler mBANHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private final Handler mMSISDNHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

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

	private static final String KEY_COMMAND = "command";
	private static final String KEY_RESULTS = "results";
	private static final String KEY_REPORT_NAME = "name";
	private static final String KEY_REPORT_TEXT = "text";
	private static final String KEY_REPORT_RESPONSE = "response";
	private static final String KEY_REPORT_GOTODIALOG = "goto";
	private static final String KEY_REPORT_GOTOREPORT = "goto_report";

	public static final String ERROR_METRIC_DATA = "Error_Metric_Data";
	public static final String ERROR_METRIC_LOG = "Error_Metric_Log";

	/**
	 * This flag is process-wide and held only in memory. It starts false and returns to false
	 * whenever the process restarts, including the System.exit after a server change.
	 */
	public static boolean sAllUpgradesAvailable = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with WiFiMonitor.onResume() below, so the monitor is told every time this screen
		// leaves and returns to the foreground. Keep the two calls together.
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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return false;
	}

	void setResults(String s) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	private void forceNotificationLowBattery() {
	}

	private void forceNotificationPaymentDue() {
	}

	private void forceNotificationUpsellIDC() {
	}

	private void forceNotificationUpsellIDCMM() {
	}

	private void forceNotificationUsage(int type, int upsell, int throttle, int percentUsed, Class<?> nextActivity) {
	}

	private void downloadBANReport(String report) {
	}

	private void downloadMSISDNReport(int dialogId) {
	}

	private void downloadReport(String reportNumber) {
	}

	final void downloadReport(String reportNumber, String input, String mimeType) {
	}

	private void createTestFileSet() {
	}

	private String displayServerStatus() {
		return "";
	}

	private String displayManifest() {
		return "";
	}

	private void mailResults(String subject, String body) {
	}

	private String displayLog() {
		return "";
	}

	private String displayWiFiStatus() {
		return "";
	}

	private JSONObject getWiFiInfo(WifiManager wifiMan) throws JSONException {
		return null;
	}

	private JSONArray getWiFiNotConnectedInfo(WifiManager wifiMan) throws JSONException {
		return null;
	}

	private JSONArray getWiFiConfiguredInfo(WifiManager wifiMan) throws JSONException {
		return null;
	}

	private void setResults(ArrayList<String> results) {
		StringBuilder sb = new StringBuilder();
	}

	private void setResults(List<String> results) {
		StringBuilder sb = new StringBuilder();
	}

	private String getResultsHeader() {
		return "";
	}

	final JSONObject loadReportFromDisk(String fileName, String fileLocation) {
		return null;
	}

	/**
	 * Sends message as a data SMS to this device's own line number on the given port. Every
	 * outcome, including failure, is reported through setResults rather than thrown.
	 */
	private void sendDataSms(String message, short port){
		String phoneNumber;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = mTelephonyManager.getLine1Number();

			// With no line number there is no destination, so nothing is sent.
			if (Utils.isBlank(phoneNumber)) {
				setResults("Phone number returned from TelephonyManager was not available.");
				return ;
			}

		} catch (Exception e){
			// getLine1Number() can throw SecurityException when the phone-state permission is
			// absent.
			setResults("Error retrieving phone number from TelephonyManager: " + e);
			return;
		}

		try {
			SmsManager smsManager = SmsManager.getDefault();
			// A null service centre means the default one is used, and null sent and delivery
			// intents mean no result comes back. The text is encoded with the platform default
			// charset, which is UTF-8 on Android.
			smsManager.sendDataMessage(phoneNumber, null, port, message.getBytes(), null, null);

			// This only confirms the send request was accepted, not that the message arrived.
			setResults("Send Data SMS\n\n" + phoneNumber + "\n\n" + message);
		} catch (Exception e){
			setResults("sendDataSms() Exception: " + e);
		}

	}

	private String networkCall(String urlString) {
		return null;
	}

	private String loadUrl(String urlString) throws Exception {
		return null;
	}

	/**
	 * Builds the URL for an ESP API path on the configured ESP server.
	 */
	private static String getESPUrl(String apiUrl) {
		// Read on each call, so a server change stored in MyAccountPersistence applies to the next
		// URL built. The two parts are joined as they stand, with no separator added: a base
		// ending in "/esplite" and a path "/x" give ".../esplite/x".
		String env = MyAccountPersistence.getESPServerUrl();
		return env + apiUrl;
	}

	/**
	 * Runs networkCall off the main thread, and onPostExecute receives the result back on it. Only
	 * params[0], the full URL, is read, so execute() with no argument fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	private class ESPAPIOperation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String urlStr = params[0];

			return networkCall(urlStr);
		}

		@Override
		protected void onPostExecute(String data) {
		}
	}

	/**
	 * Fetches the offers feed and returns it as text. On success this is indented JSON. If the
	 * reply isn't JSON, it is the raw body plus the parse error. If the request fails, it is the
	 * exception message.
	 */
	private class MedioAPIOperation extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String ret = "";

			try {
				String data = loadOffersFromNetwork();

				try {
					JSONObject jo = new JSONObject(data);

					// Indents nested levels by 4 spaces for display.
					ret = jo.toString(4);
				} catch (JSONException je) {
					// Keeps the unparsed body so a non-JSON reply can still be read.
					ret = "Error\n\nResponse:\n" + data + "\n\n" + je.getMessage();
				}
			} catch (Exception e) {
				// getMessage() may be null, so the returned result can be null.
				ret = e.getMessage();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String data) {
		}

		private String loadOffersFromNetwork() throws Exception {
			String urlString = getMedioUrl();

			DefaultHttpClient httpclient = new DefaultHttpClient();

			// this will give the credentials for the matching host and port. With
			// AuthScope.ANY it gives the credentials for all the hosts and ports
			UsernamePasswordCredentials loginCredential = new UsernamePasswordCredentials("MEDIO_USERNAME", "MEDIO_PASSWORD");
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY), loginCredential);

			HttpParams httpparams = httpclient.getParams();
			// Both limits are 25000 ms: 25 s to connect and 25 s for each wait on data. A slow
			// reply can therefore take longer than 25 s in total.
			httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 25000);
			httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 25000);

			HttpUriRequest httpMessage = new HttpGet(urlString);
			// Asks for JSON, which doInBackground parses.
			httpMessage.setHeader("Accept", "application/json");

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// Called before execute() so routing for this URL is started before the request is
			// sent.
			MMSRoutingUtils.startMMSRouting(urlString);

			// BasicResponseHandler returns the body only for status codes below 300. Any other
			// status throws HttpResponseException, which doInBackground turns into its message.
			String responseBody = httpclient.execute(httpMessage, responseHandler);

			return responseBody;
		}

		private String getMedioUrl() {
			// Read on each call rather than cached.
			String urlString = MyAccountPersistence.getMedioServerUrl();
			return urlString;
		}
	}

	private void testWiFiConnected() {
	}

	private class ReportDownloadThread extends Thread {
		Handler mHandler;
		S4Session mSession;
		String mRawInput;
		String mReportNumber;
		String mMimeType;
		ByteArrayInputStream mInputStream = null;
		long mInputStreamLength;
		/**
		 * -1 lies outside the DIALOG_ ids 1 to 15, and mGotoReport starts as null.
		 */
		int mGotoDialog = -1;
		String mGotoReport = null;

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber) {
		}

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber, int dialogId) {
		}

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber, String gotoReport) {
		}

		ReportDownloadThread(Handler handler, S4Session session, String reportNumber, String input, String mimeType) {
		}

		@Override
		public void run() {
		}

	}

	private class ManifestDownloadThread extends Thread {
		Handler mHandler;
		S4Session mSession;

		ManifestDownloadThread(Handler handler, S4Session session) {
		}

		@Override
		public void run() {
		}
	}

	private final ArrayList<String> mESPURLNameList = new ArrayList<String>();

	/**
	 * Creates a set of report files and stores them under a file path.
	 */
	private class CreateFileSetThread extends Thread {
		Handler mHandler;
		S4Session mSession;

		ByteArrayInputStream mInputStream = null;

		String mMimeType;
		long mInputStreamLength;

		ArrayList<String> mLines = new ArrayList<String>();

		AccountTypeData.AccountType mAccountType;

		String mExternalDirectory;

		CreateFileSetThread(Handler handler, S4Session session) {
		}

		private void writeToFile(String fileName, String content) throws Exception {
		}

		private void download(String strNumber, boolean strUrl) throws Exception {
		}

		private void download(String urlString) throws Exception {
		}

		/**
		 * The file name is only the report number, such as "700", so two downloads of the same
		 * report id get the same name.
		 */
		private String getLocalFileName(NMCServer.ReportId id, String urlString) {
			String fname = id.getReportNumber();

			return fname;
		}

		private void download(ESPServer.ApiId apiId) throws Exception {
		}

		private void downloadManifest() throws Exception {
		}

		public void getLinesOnBAN() {
			// Cleared first so lines from an earlier call don't remain in the list.
			mLines.clear();

		}

		private String getNetworkMSISDN() {
			String networkMsisdn = null;
			return networkMsisdn;
		}

		private String getIMEI() {
			String IMEI = null;
			return IMEI;
		}

		private void deleteFiles() {
		}

		private void ensureFileLocation(String fileLocation) throws Exception {
		}

		@Override
		public void run() {
		}
	}

}

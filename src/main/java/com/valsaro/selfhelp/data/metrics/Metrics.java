package com.valsaro.selfhelp.data.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.debug.DebugActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Metrics class.<br>
 * <br>
 * Handles metric data and publishing of metric data. Metric data is stored to a flat file and published in the background via a
 * service.<br>
 */
public class Metrics {

	/**
	 * That is 65535 bytes. The size is checked once, before appending, so a file at or under the
	 * limit still takes the whole queue and can end up larger. Once over, saves write nothing and
	 * metrics stay queued in memory.
	 */
	private static final int MAXIMUM_FILE_SIZE = 64 * 1024 - 1; // 64KB - 1

	/**
	 * Serializes every file append, read and delete between the save and upload threads.
	 */
	private static final Object sDiskMutex = new Object();
	
	/**
	 * Metrics waiting to be written to disk. Every access is under synchronized (sQueue).
	 */
	private static final LinkedList<Metric> sQueue = new LinkedList<Metric>();
	/**
	 * Set when an upload starts; cleared when nothing was sent or the upload finishes. While set,
	 * saves return early, so nothing is appended to the file between load() building the payload
	 * and clearFile() deleting it. Records appended in that window would be deleted without ever
	 * being sent.
	 */
	private static volatile boolean sUploadingMetrics;

	private static final String FILENAME = "metrics.dat";

	/**
	 * Error exception (from start-up or during run-time)
	 */
	public static final String ERROR_EXCEPTION = "ERR";

	/* Alert Setting */
	public static final String ALERTSETTING = "ALT";
	/* Current Usage */
	public static final String CURRENTUSAGE = "CUA";
	/* Battery */
	public static final String BATTERY = "BAT";
	/* Battery Alert */
	public static final String BATTERYALERT = "BAA";
	/* E911 address */
	public static final String E911_ADDRESS = "E911_ADDRESS";
	public static final String E911_QUERY_ADDRESS = "E911_QUERY_ADDRESS";
	public static final String E911_SAVE_ADDRESS = "E911_SAVE_ADDRESS";
	public static final String E911_VALIDATE_ADDRESS = "E911_VALIDATE_ADDRESS";
	public static final String E911_SIM_ADDRESS_ALERT = "E911_SIM_ADDRESS_ALERT";
	public static final String E911_WRONG_SIM_ALERT = "E911_WRONG_SIM_ALERT";
	public static final String E911_ADDRESS_NEEDED_ALERT = "E911_ADDRESS_NEEDED_ALERT";
	/* Payment - Make a payment */
	public static final String MANUALPAYMENT = "MANPAY";
	/* Payment - Save a payment method */
	public static final String SAVEPAYMENTMETHOD = "SAVEPAY";
	/* JPay payment */
	public static final String PAYMENT_JPAY = "JPAY";
	/* Vesta payment */
	public static final String PAYMENT_VESTA = "VESTA";
	/* Stored Payment */
	public static final String STOREDPAYMENT = "STP";
	/* Redeem coupon - success */
	public static final String REDEEMCOUPON = "COU";
	/* Transfer funds - success */
	public static final String TRANSFERFUND = "XFF";
	/* My Account main */
	public static final String MYACCOUNTMAIN = "MAM";

	public static final String ERROR = "error";
	public static final String PASSWORD = "PWRD";
	public static final String SUCCESS = "success";

	/* Tips and Tricks */
	public static final String TIPSTRICKS = "TIP";
	/* Spanish Tips and Tricks */
	public static final String SPANISHTIPSTRICKS = "SPH";
	/* Mobile Rescue */
	public static final String MOBILE_RESCUE = "Mobile Rescue";
	public static final String MOBILE_RESCUE_TC_ACCEPTED = "Terms Accepted";
	public static final String MOBILE_RESCUE_TC_DENIED = "Terms Denied";
	public static final String MOBILE_RESCUE_LAUNCHED = "Mobile Rescue Launched";
	/* Personalize */
	public static final String PERSONALIZE = "PER";
	/* My Account - Password reset/change */
	public static final String PASSWORD_RESET = "Password-Reset";
	public static final String PASSWORD_CHANGE = "Password-Change";
	/* My Account - Manage Bill Info */
	public static final String BILLING = "MAB";
	/* My Account - Manage Plan and Services */
	public static final String PLANSERVICES = "PLS";
	/* Quick Tools */
	public static final String QUICKTOOLS = "QUT";
	/* Spanish-Speaking User */
	public static final String SPANISHUSER = "SUS";
	/* Popup */
	public static final String POPUP = "POP";
	/* International Roaming Alerts */
	public static final String INTLROAMING_ALLOW = "IRA";
	public static final String INTLROAMING_WARN = "IRW";
	public static final String INTLROAMING_DISABLE = "IRD";
	/* My Account Usage Alert + Payment Alert fired */
	public static final String USAGEALERTCALLFIRED_NMC = "USA_NMC";
	public static final String USAGEALERTCALLFIRED_ESP = "USA_ESP";
	public static final String PAYMENTALERTCALLFIRED = "PAA";
	/* My Account Upsell Alert fired */
	public static final String UPSELLALERTCALLFIRED = "ADA";
	/* My Account Messages Alert */
	public static final String MESSAGESALERT = "MGA";
	/* My Account Minutes Alert */
	public static final String MINUTESALERT = "MNA";
	/* My Account Data Alert */
	public static final String DATAALERT = "DTA";
	/* My Account Payment Alert */
	public static final String PAYMENTALERT = "PAL";
	/* My Account Hotspot Service Alert */
	public static final String HSOSALERT = "HSOS_ALERT";

	/* Paperless Billing */
	public static final String PAPERLESSBILLING = "PPB";
	public static final String NOAGENTSAVAIL = "NAG";
	/* Unsupported device */
	public static final String UNSUPPORTED_DEVICE = "USD";
	/* EasyPay activate user */
	public static final String EASYPAY_ACTIVATE = "EZA";
	/* EasyPay inactivate user */
	public static final String EASYPAY_INACTIVATE = "EZI";
	/* Upgrade Hide Popup */
	public static final String UPGRADE_HIDE = "UPH";
	/* Upgrade Add to Cart */
	public static final String UPGRADE_ADD = "UPA";
	/* Upgrade view/display offer */
	public static final String UPGRADE_VIEW_OFFER = "UPV";

	/* Shown/clicked on a MediO offer */
	public static final String MEDIO_OFFER_VIEWED = "MED_OFFER_VIEWED";
	public static final String MEDIO_OFFER_SRC_NOTIFICATION = "Notification";

	public static final String ACCOUNT_ACTIVITY_EVENTS = "ACCT_ACTVY_EVENTS";
	public static final String ACCOUNT_ACTIVITY_EVENTS_DETAIL = "ACCT_ACTVY_EVENTS_DETAIL";

	public static final String MY_COV_REPORT = "MY_COV_REPORT";
	public static final String MYCOVERAGE_MAP = "MYCOV_MAP";
	public static final String MYCOVERAGE_MAP_NONE = "NONE";
	public static final String MYCOVERAGE_MAP_VOICE = "VOICE";
	public static final String MYCOVERAGE_MAP_HOTSPOT = "HOT";
	public static final String MYCOVERAGE_MAP_NO_TILES = "NOTILES";
	public static final String MYCOVERAGE_MAP_LAYER = "LAYER";
	public static final String MYCOVERAGE_MAP_DETAILED_VIEW = "DETAILED_VIEW";
	public static final String MYCOVERAGE_MAP_SEARCH = "SEARCH";
	public static final String MYCOVERAGE_MAP_STORE = "STORE";
	public static final String MYCOVERAGE_MAP_SITE = "SITE";
	public static final String MYCOVERAGE_MAP_NO_POI = "NOPOI";
	public static final String MYCOVERAGE_REPORT_METHOD = "Automatic Method";
	public static final String MYCOVERAGE_REPORT_AUTO = "AUTO";
	public static final String MYCOVERAGE_REPORT_AUTO_ADD = "ADD";
	public static final String MYCOVERAGE_REPORT_AUTO_SMS = "SMS";
	public static final String MYCOVERAGE_REPORT_AUTO_FIX = "FIX";
	public static final String MYCOVERAGE_REPORT_PROBLEM = "Problem Type";
	public static final String MYCOVERAGE_REPORT_PROBLEM_NO_COVERAGE = "No Coverage";
	public static final String MYCOVERAGE_REPORT_PROBLEM_DROPPED_CALL = "Dropped Call";
	public static final String MYCOVERAGE_REPORT_PROBLEM_FAILED_CALL_ATTEMPT = "Failed Call";
	public static final String MYCOVERAGE_REPORT_PROBLEM_POOR_SIGNAL = "Poor Signal";
	public static final String MYCOVERAGE_REPORT_SUBMITTED = "SUBMITTED";
	public static final String MYCOVERAGE_REPORT_DELAYED = "DELAYED";
	public static final String MYCOVERAGE_REPORT_CANCELLED = "CANCELLED";

	public static final String ALERTS_EVENTS = "ALERTS_EVENTS";
	public static final String SUPPORTALERT = "SUPPORT_ALERT";
	private static final String METRIC_STATUS_CATEGORY = "STATUS";
	private static final String METRIC_STATUS_KEY_ALERT_MIN = "ALERT_MIN";
	private static final String METRIC_STATUS_KEY_ALERT_MSG = "ALERT_MSG";
	private static final String METRIC_STATUS_KEY_ALERT_DATA = "ALERT_DATA";
	private static final String METRIC_STATUS_KEY_ALERT_PAYMENT = "ALERT_PAYMENT";
	private static final String METRIC_STATUS_KEY_ALERT_BATTERY = "ALERT_BATTERY";
	private static final String METRIC_STATUS_KEY_ALERT_SUPPORT = "ALERT_SUPPORT";
	private static final String METRIC_STATUS_KEY_VERSION = "VERSION";
	private static final String METRIC_STATUS_TEXT_ENABLED = "ENABLED";

	public static final String WELCOME_VIEWED = "WELCOME_VIEWED";

	public static final String MMS_ROUTING_ERROR = "MMS Routing";
	public static final String APP_UPGRADED = "APP_UPGRADED";

	public static final String APP_VERSION = "Version";

	public static final String DOWNLOAD_ESP_REPORT_FAILED = "Download-ESP";
	public static final String UPLOAD_ESP_REPORT_FAILED = "Upload-ESP";
	public static final String DOWNLOAD_NMC_REPORT_FAILED = "Download-NMC";
	public static final String UPLOAD_NMC_REPORT_FAILED = "Upload-NMC";
	public static final String NMC_DATA_MISSING = "NMC Data Missing";
	public static final String NMC_PROVISIONING_FAILED = "NMC Provisioning";
	public static final String NMC_SESSION_CREATION_FAILED = "NMC Session Creation";
	public static final String DOWNLOAD_MANIFEST_FAILED = "Download Manifest";
	public static final String UNHANDLED_DATA_MANAGER_ERROR = "Unhandled Data Manager Error";

	public static final String ACCOUNT_TYPE_INVALID = "Account Type";

	public static final String BILL_DETAILS = "BILL_DETAILS";
	public static final String ORDER_STATUS = "ORDER_STATUS";
	public static final String ORDER_STATUS_DETAIL = "ORDER_STATUS_DETAIL";
	public static final String AUTOMATED_TS = "AUTOMATED_TROUBLESHOOTING";
	public static final String MULTI_PLAN = "MULTI_PLAN";
	public static final String MULTI_USAGE = "MULTI_USAGE";

	public static final String ATS_BATTERY_ISSUE = "Found Battery Issue";
	public static final String ATS_BATTERY_HEALTH = "Health";
	public static final String ATS_DEVICE_STORAGE = "DEVICE_STORAGE";
	public static final String ATS_CLEAR_LOGS = "Clear Logs";
	public static final String ATS_STORAGE_CLEANUP = "Storage Clean Up";
	public static final String ATS_UNINSTALL_APPS = "Uninstall Apps";
	public static final String ATS_RESTART_REC = "Restart Notification Triggered";
	public static final String ATS_RESTART_RES = "Restart Resolved Issue";
	public static final String ATS_RESTART_FAILED_RES = "Restart Failed To Resolve";

	public static final String SERVICE_PREPAID = "SERVICE_PREPAID";
	public static final String SERVICE_POSTPAID = "SERVICE_POSTPAID";
	public static final String SERVICE_DATA_POSTPAID = "SERVICE_DATA_POSTPAID";
	public static final String RATEPLAN_PREPAID = "RATEPLAN_PREPAID";
	public static final String RATEPLAN_RENEW_EARLY = "RENEW_EARLY";
	public static final String RATEPLAN_SERVICE_ADD = "ADD";
	public static final String RATEPLAN_SERVICE_REMOVE = "REMOVE";
	public static final String RATEPLAN_SERVICE_CANCEL = "CANCEL";

	/**
	 * Add a page metric (associated event)
	 *
	 * @param key event key
	 */
	public static void addPageMetric(final String key) {
		addPageMetric(null, key);
	}

	/**
	 * Add a page metric
	 * 
	 * @param trigger trigger or previous event (preceding page you were on at the time)
	 * @param key event key
	 */
	public static void addPageMetric(final String trigger, final String key) {
		Context context = MyAccountApplication.getContext();
		// Turns the int version into a string.
		String appVersion = "" + Utils.getApplicationVersion(context, true);
		Metric m = new Metric("PG", addDebugKey(key), trigger, appVersion, ""); // type = "PG" (Page)
		addMetric(m);
	}

	/**
	 * Add a transaction metric
	 * 
	 * @param key use one of Metrics' static-string keys
	 */
	public static void addTransactionMetric(final String key) {
		Metric m = new Metric("TX", addDebugKey(key), "", "", ""); // type = "TX" (Transaction)
		addMetric(m);
	}

	/**
	 * 
	 * @param key use one of Metrics' static-string keys
	 *
	 * @param param param data
	 */
	public static void addTransactionMetric(final String key, final String param) {
		Metric m = new Metric("TX", addDebugKey(key), param, "", ""); // type = "TX" (Transaction - includes parameter data)
		addMetric(m);
	}

	/**
	 * Add a transaction metric
	 * 
	 * @param key use one of Metrics' static-string keys
	 * @param param param data
	 * @param category metric text
	 * @param data metric data
	 */
	public static void addTransactionMetric(final String key, final String param, final String category, final String data) {
		Metric m = new Metric("TX", addDebugKey(key), param, category, data); // type = "TX" (Transaction - includes parameter data)
		addMetric(m);
	}

	/**
	 * Add a transaction counter-metric (for tracking number of occurrences of an event)
	 *
	 * @param key use one of Metrics' static-string keys
	 *
	 * @param category metric text
	 */
	public static void addTransactionCounterMetric(final String key, final String category) {
		// Blank keys are rejected as well as null ones, even though the exception type says null.
		if (Utils.isBlank(key)) {
			throw new NullPointerException("Key");
		}
		// load() folds every "TXX" record with the same key into one "TX" metric. Each record adds
		// 1 whatever its data. Grouping is by key only, so counters with different categories but
		// the same key merge and keep the first one's text.
		Metric m = new Metric("TXX", addDebugKey(key), "", category, "1"); // 3-char type = "TXX" (counter)
		addMetric(m);
	}

	public static void addErrorMetric(final String category, final String data) {
		Metric m = new Metric("TX", addDebugKey(ERROR_EXCEPTION), "", category, data); // type = "TX" (Transaction)
		addMetric(m);
		logError(m);
	}

	/**
	 * Builds a pipe-delimited param with the fields
	 * version|sdk|requestType|data|repeatCount|line|accountType|flags|. Absent parts leave empty
	 * fields. For example, with exType, data and e all null, repeatCount 2, no account type and no
	 * network, it reads "V|S|||2||NUL|N|" (V is the version, S the SDK).
	 */
	public static void addErrorMetric(final String category, final String data, final int repeatCount, DataObject.DataObjectType exType,
			final Exception e, final String exMessage) {
		// 32 is only the initial capacity; the builder grows as needed.
		StringBuilder sb = new StringBuilder(32);
		String appVersion = "" + Utils.getApplicationVersion(MyAccountApplication.getContext(), true);
		sb.append(appVersion);
		sb.append('|');
		sb.append(Utils.getSdkVersion());
		sb.append('|');
		if (exType != null) {
			sb.append(exType.getMetricCode()); //add the request type
		}
		sb.append('|');
		if (Utils.isNotBlank(data)) {
			sb.append(data); //add the reportId
		}
		sb.append('|');
		sb.append(repeatCount); //how often did this error occur?
		sb.append('|');
		if (e != null) {
			sb.append(findLineNumber(e));
		}
		sb.append('|');
		AccountTypeData.AccountType acctType = MyAccountPersistence.getAccountType();
		sb.append((acctType != null) ? acctType.getMetricCode() : "NUL");
		sb.append('|');
		Context context = MyAccountApplication.getContext();
		// Any combination of W, A and N can appear in this one field, always in that order, e.g.
		// "AN".
		if (WiFiMonitor.hasUserTemporarilyDisabledWiFi()) {
			sb.append("W"); //add "W" if The user disabled wi-fi this session.
		}
		if (Utils.isAirplaneModeOn(context)) {
			sb.append("A"); //add "A" for airplane-mode
		}
		if (!Utils.isNetworkAvailable(context)) {
			sb.append("N"); //add "N" for network unavailable
		}
		sb.append('|');
		String errData;
		// Gives "message:ExceptionName", the exception name alone, or the message alone. The
		// message alone can be null or blank when neither is supplied.
		if (e != null && Utils.isNotBlank(exMessage)) {
			errData = exMessage + ":" + Utils.parseExceptionName(e.toString());
		} else if (e != null) {
			errData = Utils.parseExceptionName(e.toString());
		} else {
			errData = exMessage;
		}
		Metric m = new Metric("TX", addDebugKey(ERROR_EXCEPTION), sb.toString(), category, errData); // type = "TX" (Transaction)
		addMetric(m);
		logError(m);
	}

	/**
	 * Keeps the last error metric's record under ERROR_METRIC_DATA and adds a line with its category
	 * and error text under ERROR_METRIC_LOG, in the default preferences that the debug screen's Log reads.
	 */
	private static synchronized void logError(final Metric m) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyAccountApplication.getContext());
		prefs.edit().putString(DebugActivity.ERROR_METRIC_DATA, m.toString().trim())
				.putString(DebugActivity.ERROR_METRIC_LOG, prefs.getString(DebugActivity.ERROR_METRIC_LOG, "") + m.text + ": " + m.data + "\n")
				.apply();
	}

	/**
	 * Line number of the top stack frame. Returns 0 when the trace is empty, because the
	 * out-of-bounds index is caught. StackTraceElement reports a negative number when the line is
	 * unknown.
	 */
	private static int findLineNumber(final Exception e) {
		int line = 0;
		try {
			line = e.getStackTrace()[0].getLineNumber();
		} catch (Exception x) {
			//ignore
		}
		return line;
	}

	/**
	 * Only queues in memory and starts SaveService, so callers never touch disk on their own
	 * thread.
	 */
	private static void addMetric(Metric m) {
		synchronized (sQueue) {
			sQueue.add(m);
		}

		SaveService.start();
	}

	/**
	 * Uploads metric data
	 */
	static boolean uploadData(final UploadService callback) {
		boolean uploadFinished = true;
		if (!sUploadingMetrics) {
			sUploadingMetrics = true;

			LinkedList<Metric> localQueue = load();
			Iterator<Metric> iterator = localQueue.iterator();
			StringBuilder sb = new StringBuilder(256);

			// Concatenate all saved metrics into one payload
			while (iterator.hasNext()) {
				Metric m = iterator.next();
				// Each Metric's string form is appended with no separator added here.
				sb.append(m);
			}

			// Empty only when load() failed before adding the status VERSION metric, for example
			// when no file exists. In that case no status metrics are sent either.
			if (sb.length() <= 0) {
				sUploadingMetrics = false;
			} else {
				DataManager.sendMetricsData(sb.toString(), callback);
				uploadFinished = false;
			}
		}
		return uploadFinished;
	}

	/**
	 * The file is deleted only on success. On failure it stays and is loaded again on the next
	 * upload.
	 */
	static void onUploadFinished(final DataException ex) {
		if (ex == null) {
			clearFile();
		}
		// The flag must be cleared before SaveService starts, or the save returns early and leaves
		// the queue in memory.
		sUploadingMetrics = false;
		synchronized (sQueue) {
			// Metrics added during the upload were skipped by saves and are still queued.
			if (!sQueue.isEmpty()) {
				SaveService.start();
			}
		}
	}

	static void saveViaRecordService() {
		if (sUploadingMetrics) {
			return; //don't save metrics while uploading
		}
		synchronized (sDiskMutex) {
			FileOutputStream fileOut = null;
			try {
				final Context context = MyAccountApplication.getContext();
				final File file = context.getFileStreamPath(FILENAME);
				final long fileSize = file.exists() ? file.length() : 0;
				if (fileSize <= MAXIMUM_FILE_SIZE) {
					// Appends to earlier records; they remain until a successful upload deletes
					// the file.
					fileOut = context.openFileOutput(FILENAME, Context.MODE_APPEND);
					DataOutputStream os = new DataOutputStream(fileOut);
					Metric m;
					// Removes one metric at a time under the queue lock and serializes it outside
					// the lock, so addMetric is not blocked by disk writes. If serialize throws,
					// that metric is already removed and the rest stay queued.
					do {
						synchronized (sQueue) {
							m = sQueue.isEmpty() ? null : sQueue.removeFirst();
						}
						if (m != null) {
							m.serialize(os);
						}
					} while (m != null);
					fileOut.flush();
				}
			} catch (Exception e) {
				//Ignore
			} finally {
				if (fileOut != null) {
					try {
						fileOut.close();
					} catch (IOException e) {
						//Ignore
					}
				}
			}
		}
	}

	private static void clearFile() {
		synchronized (sDiskMutex) {
			try {
				final Context context = MyAccountApplication.getContext();
				context.deleteFile(FILENAME);
			} catch (Exception e) {
				//Ignore
			}
		}
	}

	/**
	 * Reads records until deserialize returns null, merges counters, then appends status metrics.
	 * If opening or reading throws, the exception is swallowed and only the metrics gathered so
	 * far are returned, with no status metrics.
	 */
	private static LinkedList<Metric> load() {
		LinkedList<Metric> q = new LinkedList<Metric>();
		Hashtable<String, Metric> countables = new Hashtable<String, Metric>();

		synchronized (sDiskMutex) {
			final Context context = MyAccountApplication.getContext();
			FileInputStream fileIn = null;
			try {
				fileIn = context.openFileInput(FILENAME);
				DataInputStream is = new DataInputStream(fileIn);
				Metric m;
				do {
					m = Metric.deserialize(is);
					if (m != null) {
						if ("TXX".equals(m.category)) {
							Metric c = countables.get(m.key);
							if (c == null) {
								c = new Metric("TX", m.key, m.trigger, m.text, "1"); //new Metric (with one count)
							} else {
								// For example, three "TXX" records with the same key become one
								// "TX" metric with data "3".
								c.data = "" + (Integer.parseInt(c.data) + 1); //increment the counter
							}
							countables.put(m.key, c);
						} else {
							q.add(m);
						}
					}
				} while (m != null);

				// Counters come after all other metrics, in Hashtable order, which is unspecified.
				for (Metric counter : countables.values()) {
					q.add(counter);
				}

				// Status metrics are never stored in the file. They are built from current
				// settings at each load, so they reflect the state at upload time.
				m = new Metric(METRIC_STATUS_CATEGORY, addDebugKey(METRIC_STATUS_KEY_VERSION), "", Integer.toString(Utils.getApplicationVersion(context, false)), "");
				q.add(m);

				if (MyAccountPersistence.isUsageMinutesAlertEnabled()) {
					m = new Metric(METRIC_STATUS_CATEGORY, addDebugKey(METRIC_STATUS_KEY_ALERT_MIN), "", METRIC_STATUS_TEXT_ENABLED, "");
					q.add(m);
				}

				if (MyAccountPersistence.isUsageMessagesAlertEnabled()) {
					m = new Metric(METRIC_STATUS_CATEGORY, addDebugKey(METRIC_STATUS_KEY_ALERT_MSG), "", METRIC_STATUS_TEXT_ENABLED, "");
					q.add(m);
				}

				if (MyAccountPersistence.isDataUsageAlertEnabled()) {
					m = new Metric(METRIC_STATUS_CATEGORY, addDebugKey(METRIC_STATUS_KEY_ALERT_DATA), "", METRIC_STATUS_TEXT_ENABLED, "");
					q.add(m);
				}

				if (MyAccountPersistence.isPaymentAlertEnabled()) {
					m = new Metric(METRIC_STATUS_CATEGORY, addDebugKey(METRIC_STATUS_KEY_ALERT_PAYMENT), "", METRIC_STATUS_TEXT_ENABLED, "");
					q.add(m);
				}

				if (MyAccountPersistence.getLowBatteryAlertEnabled()) {
					m = new Metric(METRIC_STATUS_CATEGORY, addDebugKey(METRIC_STATUS_KEY_ALERT_BATTERY), "", METRIC_STATUS_TEXT_ENABLED, "");
					q.add(m);
				}

				if (MyAccountPersistence.isSupportAlertsEnabled()) {
					m = new Metric(METRIC_STATUS_CATEGORY, addDebugKey(METRIC_STATUS_KEY_ALERT_SUPPORT), "", METRIC_STATUS_TEXT_ENABLED, "");
					q.add(m);
				}
			} catch (Exception e) {
				//Ignore
			} finally {
				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {
						//Ignore
					}
				}
			}
		}

		return q;
	}

	/**
	 * Returns the key unchanged; every metric key passes through here.
	 */
	private static String addDebugKey(final String key) {
		return key;
	}

	public static String debugGetSavedMetrics() {
		StringBuilder result = new StringBuilder();
		// The saved metrics, one a line, as load() gives them to the upload
		for (Metric m : load()) {
			result.append(m.toString().trim()).append('\n');
		}
		return result.toString();
	}

}

package com.valsaro.selfhelp.data.NMC;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.ixnotec.s4lib.HttpRequest;
import com.ixnotec.s4lib.IOUtil;
import com.ixnotec.s4lib.IS4Listener;
import com.ixnotec.s4lib.ManifestDifferenceEntry;
import com.ixnotec.s4lib.ManifestEntry;
import com.ixnotec.s4lib.ManifestObject;
import com.ixnotec.s4lib.S4Session;
import com.ixnotec.s4lib.S4Settings;
import com.valsaro.selfhelp.AppStartup;
import com.valsaro.selfhelp.Config;
import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.medio.MedioOffersService;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.metrics.UploadService;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Handles the basic setup of the S4Session as well as the management of the manifests
 * for the S4Session.
 */
public class SessionUtils {
	private static final String MANIFEST_DEVICE_CONFIG = "deviceconf";
	private static final String MANIFEST_ACCOUNT_TYPE = "accounttype";

	private static final long MANIFEST_DOWNLOAD_PERIOD = 1000 * 60 * 60 * 23; // 23h

	private static S4Session sSession = null;
	// The last time the manifest was actually downloaded
	private static long sLastDownloadedManifest = 0;
	private static boolean sReschedule_Usage_Alerts = false;
	private static boolean sReschedule_Battery_Alerts = false;
	private static boolean sReschedule_Payment_Alerts = false;
	private static boolean sReschedule_Upsell_Alerts = false;
	private static boolean sReschedule_Offers_Service = false;
	private static boolean ALREADY_TRIED_SESSION = false;
	
	private static void createSession() throws DataException {
		loadSession();

		if (sSession == null) {
			int attempts = 0;
			do {
				try {
					// Create session
					S4Settings s = new S4Settings("1", getPhoneModel(),
							"Android_DCL", "1", "All", 
							"All", getIMEI(), getIMSI(), Config.NETWORK_URL, true, 
							MyAccountPersistence.getHTTPTimeout(),MyAccountPersistence.getProvisioningTimeout());

					// Start session
					MMSRoutingUtils.startMMSRouting();
					sSession = S4Session.open(new IS4Listener() {
						@Override
						public void provisionError(String message, Exception e) {
							Metrics.addErrorMetric("NMC Provisioning", null, 0, null, e, null);
						}

						@Override
						public void provisionMessage(String message) {
						}
					}, 2, s);

					// Download the account type manifest file
					downloadSessionManifest();

					// Save the session to disk
					saveFile(sSession.serialize(), getSessionFilename());
					break;
				} catch (Exception e) {
					sSession = null;
					// Only report the last error
					if (attempts == 2)
						Metrics.addErrorMetric("NMC Session Creation", null, attempts + 1, null, e, null);
				}
			} while (++attempts < 3);
			if (sSession == null)
				throw new DataException(-2);
		}
		else if (!DeviceConfig.isConfigurationLoaded()) {
			// sSession is loaded, acquire the manifest if the device config
			// isn't loaded
			try {
				downloadSessionManifest();
			} catch (Exception e) {
				// Don't show the error dialog since it will get downloaded
				// again when the account type needs to get set
			}
		}
	}

	/**
	 * Query the TMO checkMSISDN servlet for the network level MSISDN.
	 */
	static String getNetworkMSISDN() {
		String retValue = null;
		String result = "";
		HttpClient client = null;
		try {
			HttpGet request = null;

			MMSRoutingUtils.startMMSRouting();
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpClientParams.setRedirecting(httpParams, false);
			// Set requesting timeout to 15 seconds:
			httpParams.setParameter("http.connection.timeout", 15000);

			request = new HttpGet(Config.NETWORK_URL + "/tmobile/checkMSISDN");
			request.setHeader("X-TMOIMEI", getIMEI());

			HttpResponse response = client.execute(request);

			if (response != null && response.getEntity() != null)
				result = EntityUtils.toString(response.getEntity());

			JSONObject json = new JSONObject(new String(result));

			retValue = json.getString("msisdn");
		} catch (Exception e) {
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}

		return retValue;
	}

	private static void loadSession() {
		sSession = null;
		Context context = MyAccountApplication.getContext();
		try {
			sSession = reloadSessionFromDisk();
			if (sSession != null) {
				AccountTypeData.AccountType accountType = MyAccountPersistence.getAccountType();
				if (accountType == AccountTypeData.AccountType.UNKNOWN) {
					// If the AccountType isn't known, either the manifest hasn't
					// been downloaded for a new session or the manifest has
					// changed.
					downloadSessionManifest();
				}
			}
		} catch (Exception e) {
			sSession = null;
			context.deleteFile(getSessionFilename());
		}
	}

	/**
	 * Reads an existing S4Session from disk, or null if no existing session found
	 */
	private static S4Session reloadSessionFromDisk() {
		S4Session returnValue = null;
		FileInputStream fis = null;
		Context context = MyAccountApplication.getContext();
		final String filename = getSessionFilename();

		try {
			fis = context.openFileInput(filename);
			int size = fis.available();
			byte[] session = new byte[size];
			fis.read(session);
			returnValue = S4Session.deserialize(session);
			fis.close();

			if (!verifySessionIsCurrent(returnValue)) {
				HttpRequest.setTimeout(MyAccountPersistence.getHTTPTimeout());
			}
		} catch (Exception e) {
			returnValue = null;
			context.deleteFile(filename);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
			}
		}

		return returnValue;
	}

	/**
	 * The session is treated as current once an HTTP timeout has been set.
	 */
	private static boolean verifySessionIsCurrent(S4Session s) {
		if (HttpRequest.getTimeout() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Saves data to disk
	 */
	private static void saveFile(byte[] data, String filename) {
		FileOutputStream fos = null;
		try {
			fos = MyAccountApplication.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	private static ArrayList<ManifestEntry> checkManifestUpdates(ManifestObject m) {
		FileInputStream fis = null;
		Context context = MyAccountApplication.getContext();
		ArrayList<ManifestEntry> returnValue = new ArrayList<ManifestEntry>();

		try {
			fis = context.openFileInput(getManifestFilename());
			int size = fis.available();
			byte[] manifest = new byte[size];
			fis.read(manifest);
			ManifestObject oldMO = ManifestObject.deserialize(manifest);
			ManifestDifferenceEntry[] diff = oldMO.getManifestDifference(m);
			if (diff != null) {
				for (ManifestDifferenceEntry mde : diff) {
					// Is this needed for the new one?
					if (mde.getActionNeeded() == 1) {
						returnValue.add(mde.getNewManifestEntry());
					}
				}
			}
		} catch (Exception e) {
			// File doesn't exist, just add all the entries from the manifest
			for (ManifestEntry me : m.getEntries()) {
				returnValue.add(me);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
			}
		}
		return returnValue;
	}

	/**
	 * Called when a new session is created. Downloads the session manifest.
	 */
	private static void downloadSessionManifest() throws Exception {
		if (sSession != null) {
			try {
				downloadManifest(true);
			} catch (Exception e) {
				Metrics.addErrorMetric("Download Manifest", null, 0, null, e, "New");
				throw e;
			}
		}
	}

	/**
	 * Called to update an existing session manifest. Downloads the session
	 * manifest.
	 */
	public static void updateSessionManifest() throws Exception {
		if (sSession != null) {
			try {
				downloadManifest(false);
				// The new manifest has been downloaded, save the session to
				// disk. (Note that the download manifest won't save the
				// manifest if no files were downloaded)
				saveFile(sSession.serialize(), getSessionFilename());
			} catch (Exception e) {
				Metrics.addErrorMetric("Download Manifest", null, 0, null, e, "Upd");
				throw e;
			}
		}
	}

	private static void downloadManifest(boolean startup) throws Exception {
		try {
			long deltaTime = System.currentTimeMillis() - sLastDownloadedManifest;
			if (startup || deltaTime >= MANIFEST_DOWNLOAD_PERIOD) {
				// Start dynamic routing for Http manager
				// For downloading a manifest we change the active network to Mms network
				MMSRoutingUtils.startMMSRouting();
				
				ManifestObject mo = sSession.updateManifest();
				if (mo == null) {
					throw new Exception("Manifest null. Probable JSON exception.");
				}
				final ArrayList<ManifestEntry> manifestUpdates;
				if (startup) {
					manifestUpdates = new ArrayList<ManifestEntry>();
					for (ManifestEntry me : mo.getEntries()) {
						manifestUpdates.add(me);
					}
				} else {
					manifestUpdates = checkManifestUpdates(mo);
				}

				if (!manifestUpdates.isEmpty()) {
					// Save the new manifest
					saveFile(mo.serialize(), getManifestFilename());
					sReschedule_Usage_Alerts = false;
					sReschedule_Battery_Alerts = false;
					sReschedule_Payment_Alerts = false;
					sReschedule_Upsell_Alerts = false;
					sReschedule_Offers_Service = false;

					// Check for a update to the device config
					ManifestEntry me = getManifestEntry(manifestUpdates, MANIFEST_DEVICE_CONFIG);
					if (me != null) {
						// Found a device config "create" in the manifest update
						downloadDeviceConfig(sSession, me);
						sReschedule_Usage_Alerts = true;
						sReschedule_Battery_Alerts = true;
						sReschedule_Payment_Alerts = true;
						sReschedule_Upsell_Alerts = true;
					}

					// Check for a update to the account type
					me = getManifestEntry(manifestUpdates, MANIFEST_ACCOUNT_TYPE);
					if (me != null) {
						// Found an account type "create" in the manifest
						// update
						downloadAccountType(sSession, me);
					}
					processScheduledAlerts();

					if (MyAccountPersistence.getAccountType() == AccountTypeData.AccountType.UNKNOWN) {
						throw new Exception("Couldn't determine account type");
					}
				}
				// The manifest was downloaded, save the time
				sLastDownloadedManifest = System.currentTimeMillis();
			}
		} catch (Exception e) {
			// Restore the session from disk before passing the error on
			sSession = reloadSessionFromDisk();
			throw e;
		}
		
	}

	private static ManifestEntry getManifestEntry(ArrayList<ManifestEntry> a, String target) {
		ManifestEntry returnValue = null;
		for (ManifestEntry me : a) {
			String name = me.getName().toLowerCase();
			if (name.indexOf(target) != -1) {
				returnValue = me;
				break;
			}
		}
		return returnValue;
	}

	private static void downloadAccountType(S4Session s, ManifestEntry me) throws Exception {
		InputStream is = null;
		try {
			is = s.downloadFile(me);
			byte[] accountTypeData = IOUtil.readAllFromStream(is);
			processAccountTypeManifestFile(accountTypeData);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	private static void downloadDeviceConfig(S4Session s, ManifestEntry me) throws Exception {
		InputStream is = null;
		try {
			is = s.downloadFile(me);
			DeviceConfig.setNewData(is);
			DeviceConfig.save();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * If there is an existing manifest file stored as
	 * Environment.getExternalStorageDirectory()+ "/self_help/AccountType_manifest.json", 
	 * load that. Otherwise, load the AccountType_manifest.json asset from the APK
	 */
	static void loadManifest() {
		Context context = MyAccountApplication.getContext();
		for (int i = 0; i <= 1; i++) {
			InputStream in = null;
			try {
				byte[] data;
				if (i == 0) {
					final String filename = Environment.getExternalStorageDirectory()+ "/self_help/AccountType_manifest.json";
					in = new FileInputStream(filename);
				} else {
					final String filename = "AccountType_manifest.json";
					in = context.getAssets().open(filename);
				}
				data = IOUtil.readAllFromStream(in);

				sReschedule_Usage_Alerts = false;
				sReschedule_Battery_Alerts = false;
				sReschedule_Payment_Alerts = false;
				sReschedule_Upsell_Alerts = false;
				sReschedule_Offers_Service = false;
				processAccountTypeManifestFile(data);
				processScheduledAlerts();
				return;
			} catch (Exception e) {
				// ignore
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}

	private static final void processAccountTypeManifestFile(byte[] data) throws Exception {
		final JSONObject object = new JSONObject(new String(data));
		AccountTypeData.AccountType accountType = null;
		String accountTypeStr = object.getString("AccountType");
		if (accountTypeStr.equalsIgnoreCase("postpaid")) {
			accountType = AccountTypeData.AccountType.POSTPAID;
		} else if (accountTypeStr.equalsIgnoreCase("flexpay")) {
			accountType = AccountTypeData.AccountType.FLEXPAY;
		} else if (accountTypeStr.equalsIgnoreCase("prepaid")) {
			accountType = AccountTypeData.AccountType.PREPAID;
		} else if (accountTypeStr.equalsIgnoreCase("BusinessGov")) {
			accountType = AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT;
		} else {
			// Bad status type, the data shouldn't be saved
			Metrics.addErrorMetric("Account Type", accountTypeStr);
			throw new IOException("Invalid account type " + accountTypeStr);
		}
		MyAccountPersistence.setAccountType(accountType.toInt());

		// Check/Set the CallerTune
		MyAccountPersistence.setCallerTuneUpgradeSOC(object.optString("CallerTune"));

		// Check/Set the IDC SOC
		String oldValue = MyAccountPersistence.getIDCUpgradeSOC();
		String value = object.optString("InternationalDiscounted");
		if (Utils.isBlank(oldValue)) {
			if (Utils.isNotBlank(value)) {
				MyAccountPersistence.setIDCUpgradeSOC(value);
				// The upsell IDC alert needs to be updated now that there is a
				// valid SOC
				sReschedule_Upsell_Alerts = true;
			}
		} else if (!oldValue.equalsIgnoreCase(value)) {
			MyAccountPersistence.setIDCUpgradeSOC(value);
			// The upsell IDC alert needs to be updated now that there is a
			// valid SOC
			sReschedule_Upsell_Alerts = true;
		}
		
		// Check/Set the IDC SOC Mexico
		String oldValueIDCMM = MyAccountPersistence.getMexicoIDCUpgradeSOC();
		String valueIDCMM = object.optString("InternationalDiscountedMexico");
		if (Utils.isBlank(oldValueIDCMM)) {
			if (Utils.isNotBlank(valueIDCMM)) {
				MyAccountPersistence.setMexicoIDCUpgradeSOC(valueIDCMM);
				// The upsell IDC alert needs to be updated now that there is a
				// valid SOC
				sReschedule_Upsell_Alerts = true;
			}
		} else if (!oldValueIDCMM.equalsIgnoreCase(valueIDCMM)) {
			MyAccountPersistence.setMexicoIDCUpgradeSOC(valueIDCMM);
			// The upsell IDC alert needs to be updated now that there is a
			// valid SOC
			sReschedule_Upsell_Alerts = true;
		}

		int applicationVersion = MyAccountPersistence.getApplicationVersion();
		int newApplicationVersion = object.optInt("ApplicationVersion", applicationVersion);
		if (newApplicationVersion != applicationVersion) {
			MyAccountPersistence.setApplicationVersion(newApplicationVersion);
		}

		int androidMinSDKVersion = MyAccountPersistence.getAndroidMinSDKVersion();
		int newAndroidMinSDKVersion = object.optInt("AndroidMinSDKVersion", androidMinSDKVersion);
		if (newAndroidMinSDKVersion != androidMinSDKVersion) {
			MyAccountPersistence.setAndroidMinSDKVersion(newAndroidMinSDKVersion);
		}

		// Set the reschedule times based on the default or values from the JSON
		long time = MyAccountPersistence.getWidgetUsageFrequency();
		long newTime = object.optLong("Usage Widget Update Frequency", time / (1000 * 60)) * 1000 * 60;
		if (newTime != time) {
			MyAccountPersistence.setWidgetUsageFrequency(newTime);
		}

		time = MyAccountPersistence.getWidgetPaymentFrequency();
		newTime = object.optLong("Payment Widget Update Frequency", time / (1000 * 60)) * 1000 * 60;
		if (newTime != time) {
			MyAccountPersistence.setWidgetPaymentFrequency(newTime);
		}

		time = MyAccountPersistence.getMetricsUploadFrequency();
		newTime = object.optLong("Metrics Upload Frequency", time / (1000 * 60)) * 1000 * 60;
		if (newTime != time) {
			MyAccountPersistence.setMetricsUploadFrequency(newTime);
			UploadService.scheduleRepeatingUploadService();
		}

		time = MyAccountPersistence.getUsageAlertUpdateFrequency();
		newTime = object.optLong("Usage Alert Update Frequency", time / (1000 * 60)) * 1000 * 60;
		if (newTime != time) {
			MyAccountPersistence.setUsageAlertUpdateFrequency(newTime);
			sReschedule_Usage_Alerts = true;
		}

		time = MyAccountPersistence.getPaymentAlertUpdateFrequency();
		newTime = object.optLong("Payment Alert Update Frequency", time / (1000 * 60)) * 1000 * 60;
		if (newTime != time) {
			MyAccountPersistence.setPaymentAlertUpdateFrequency(newTime);
			sReschedule_Payment_Alerts = true;
		}

		time = MyAccountPersistence.getUpsellIDCAlertUpdateFrequency();
		newTime = object.optLong("Upsell IDC Alert Update Frequency", time / (1000 * 60)) * 1000 * 60;
		if (newTime != time) {
			MyAccountPersistence.setUpsellIDCAlertUpdateFrequency(newTime);
			sReschedule_Upsell_Alerts = true;
		}

		MyAccountPersistence.setSuggestedRebootPeriod(object.optLong("Suggested Reboot Interval", 7 * 24 * 60 * 60 * 1000));
		
		
		time = MyAccountPersistence.getHTTPTimeout();
		newTime = object.optLong("HTTP timeout", time / 1000) * 1000;
		if (newTime != time) {
			MyAccountPersistence.setHTTPTimeout(newTime);
			// Apply this value instantly
			HttpRequest.setTimeout(newTime);
		}
		
		time = MyAccountPersistence.getProvisioningTimeout();
		newTime = object.optLong("Provisioning timeout", time / 1000) * 1000;
		if (newTime != time) {
			MyAccountPersistence.setProvisioningTimeout(newTime);
		}
		
		//set medio offer months retention preference for number of months
		int months = MyAccountPersistence.getMedioOfferMonthsRetention();
		int newMonths = object.optInt("Medio Offer Months Retention", months);
		if (newMonths != months) {
			MyAccountPersistence.setMedioOfferMonthsRetention(newMonths);
		}
		

		//if medio offer download frequency has changed set preference and schedule service
		time = MyAccountPersistence.getMedioOfferDownloadFrequency();
		newTime = object.optLong("Medio Offer Download Frequency", time / (1000 * 60)) * 1000 * 60;
		if (newTime != time) {
			MyAccountPersistence.setMedioOfferDownloadFrequency(newTime);
			sReschedule_Offers_Service = true;
		}

	}

	private static void processScheduledAlerts() {
		if (sReschedule_Usage_Alerts) {
			AppStartup.initUsageMinutesAlert();
			AppStartup.initUsageMessagesAlert();
			AppStartup.initUsageDataAlert();
		}
		if (sReschedule_Battery_Alerts) {
			AppStartup.initLowBatteryAlert();
		}
		if (sReschedule_Payment_Alerts) {
			AppStartup.initPaymentReminderAlert();
		}
		if (sReschedule_Upsell_Alerts) {
			AppStartup.initUpsellIDCAlert();
			AppStartup.initUpsellIDCMMAlert();
		}
		if(sReschedule_Offers_Service) {
			MedioOffersService.scheduleRepeatingService();
		}
	}

	private static final String getIMEI() {
		String retValue = null;
		final Context context = MyAccountApplication.getContext();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			retValue = telephonyManager.getDeviceId();
		if (Utils.isBlank(retValue)) {
			retValue = SystemPropertiesProxy.get(context, "ro.gsm.imei");
		}

		if (isNuanceClientInstalled()) {
			retValue = mangleIMEI(retValue);
		}

		return retValue;
	}

	private static boolean isNuanceClientInstalled() {
		boolean retValue = false;
		try {
			PackageInfo nmcInfo = MyAccountApplication.getContext().getPackageManager().getPackageInfo("com.ixnotec.nmc.sihome", 0);
			retValue = nmcInfo.versionCode > -1; 
		} catch (Exception e) {
		}
		return retValue;
	}

	// Replaces a numeric 14th IMEI digit with the matching letter ('0' -> 'A', ...)
	private static String mangleIMEI(String imei) {
		if (imei == null || imei.length() < 14) {
			return imei;
		}
		char digit = imei.charAt(13);
		if (digit >= '0' && digit <= '9') {
			digit = (char) (digit - '0' + 'A');
			imei = imei.substring(0, 13) + digit + imei.substring(14);
		}

		return imei;
	}

	private static final String getIMSI() {
		return Utils.getSubscriberId(MyAccountApplication.getContext());
	}

	private static final String getPhoneModel() {
		return Utils.getFlatModelName();
	}

	/**
	 * Gets the filename used to store or reference the NMC session
	 */
	public static final String getSessionFilename() {
		String filename = "null.session";
		try {
			String extension;
			if (isNuanceClientInstalled()) {
				extension = "431.session";
			} else {
				extension = ".session";
			}
			filename = Integer.toHexString(getIMSI().hashCode()) + extension;
		} catch (Exception e) {
			// Should always be able to get the file name with IMSI
		}
		return filename;
	}

	private static final String getManifestFilename() {
		return getSessionFilename() + ".man";
	}

	/**
	 * Create the S4 session if it doesn't already exist
	 */
	public static void ensureSessionExists() throws DataException {
		if (sSession == null) {
			createSession();
		}
	}

	/**
	 * Get the current session.
	 */
	public static S4Session getNMCSession() {
		return sSession;
	}
	
}

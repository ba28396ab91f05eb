package com.valsaro.selfhelp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valsaro.selfhelp.Config;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.myaccount.wificalling.GBACheck;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MMSRoutingUtils {

	private static final long CONNECTION_TIMEOUT = 1000 * 30; // milliseconds, 
															  // 30 seconds
	
	// from ConnectitvityManager.java
	private static final int TYPE_MOBILE_MMS = 2;
	
	private static final String FEATURE_ENABLE_MMS = "enableMMS";
	
	/**
	 * @throws Exception
	 */
	public static void startMMSRouting() throws Exception {
		startMMSRouting(Config.NETWORK_URL);
	}
	
	/**
	 * @param url
	 * @throws Exception
	 */
	public static void startMMSRouting(String url) throws Exception {
		// Only 0 counts as success. Routing is attempted only on SDK 5 and above, without a GBA
		// device with a UICC SIM, and with Wi-Fi on; otherwise the method returns without acting
		// or throwing.
		int result = -1; // bad - failed, or error

		// Only route if we have WIFI on check
		if (isMMSRoutingAvailable() && !isGBADeviceWithUICCSIM() && Utils.isWiFiOn()) {
			// First step validated correctly, do second step
			ConnectivityManager cm = (ConnectivityManager)MyAccountApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// A result of 0 means the feature is already active and skips the wait, and 1
				// means it was started, so the loop below polls.
				result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_MMS);
			
				if (result == 1) {
					// Wait for - wait until connections for the mms type mobile is in a connected state
					long st = System.currentTimeMillis();
					
					int cvresult;
					// A cvresult of 1 keeps polling, 0 means connected, and -1 gives up. The
					// timeout and any exception both leave -1 and end the loop.
					do {
						cvresult = -1;
						try {
							// Timeout
							long ct = System.currentTimeMillis();
							long at = ct-st;
							if (at > CONNECTION_TIMEOUT) {
								// We have timedout for connection
								cvresult = -1;
								Metrics.addErrorMetric("MMS Routing","MMS Routing Timeout.");
							} else {
								// The sleep comes before each check, so the first check happens
								// after about 1 s and there are at most about 31 checks.
								Utils.sleep(1000);
								
								NetworkInfo netInfo = cm.getNetworkInfo(TYPE_MOBILE_MMS);
								if (netInfo != null && netInfo.isConnected()) {
									cvresult = 0;
								} else {
									cvresult = 1;
								}
							}
						} catch (Exception ex) {

						}
					} while (cvresult == 1);

					if (cvresult == 0) {
						result = 0;
					}
				}
			} else {
				Metrics.addErrorMetric("MMS Routing","MMS Routing Conn Mgr=Null");
			}
			
			
			if (result != 0) {
				// failure: throw exception
				if (result == 1) {
					cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_MMS);
				}
		    	throw new DataException(-8);
			}
			
			Uri uri = Uri.parse(url);
			int inetAddr = lookupHost(uri.getHost());
			if (inetAddr == -1) {
				cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_MMS);
		    	throw new DataException(-8);
			}
			// A refused route releases the MMS feature before throwing. On success the feature
			// stays active until stopMMSRouting.
			if (!cm.requestRouteToHost(TYPE_MOBILE_MMS, inetAddr)) {
		    	cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_MMS);
		    	throw new DataException(-8);
		    }
		}
	}
	
	public static void stopMMSRouting() {
		ConnectivityManager cm = (ConnectivityManager)MyAccountApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_MMS);
	}
	
	public static boolean isMMSRoutingAvailable() {
		boolean result = false;
		
		try {
			if (Utils.getSdkVersion() >= 5) {
				result = true;
			}
		} catch (Exception e) {

		}
		
		return result;
	}

	/**
	 * Resolves the host and packs its address bytes into an int, lowest byte first.
	 * 
	 * @param hostname
	 * @return the packed IPv4 address, or -1 if the host is unknown or has no IPv4 address
	 */
	private static int lookupHost(String hostname) {
		int result = -1;
		
		InetAddress inetAddress = null;
		try {
			for (InetAddress candidate : InetAddress.getAllByName(hostname)) {
				if (candidate instanceof Inet4Address) {
					inetAddress = candidate;
					break;
				}
			}
		} catch (UnknownHostException e) {
			return result;
		}
		if (inetAddress == null) {
			return result;
		}
		
		byte[] addrBytes;
		addrBytes = inetAddress.getAddress();
		
		result = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				|  (addrBytes[0] & 0xff);
		
		return result;
	}
	
	/**
	 * isGBADeviceWithUICCSIM()
	 * 
	 * @return true if it is a GBA device and UICC based SIM is present
	 */
	private static boolean isGBADeviceWithUICCSIM() {
		// A stored result of 0 triggers a fresh GBA check and a re-read. This returns true only
		// for 1 when the SIM is not flagged wrong.
		boolean retVal = true;
		
		int mGBAresult = MyAccountPersistence.isGBASupported();
		
		if (mGBAresult == 0) {
			GBACheck.checkGBA(MyAccountApplication.getContext());
			
			mGBAresult = MyAccountPersistence.isGBASupported();
		}

		if (mGBAresult != 1 || MyAccountPersistence.isGBAWrongSim()) {
			retVal = false;
		}
		return retVal;
	}
}

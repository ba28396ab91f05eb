/*
 * Remembers whether the app turned WiFi off and, while MMSRoutingUtils reports routing
 * unavailable, keeps that state across pauses: onPause starts a MonitorThread when the flag is
 * set, and onResume stops it and disables WiFi again if it is on.
 */
package com.valsaro.selfhelp.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.valsaro.selfhelp.MyAccountApplication;

public class WiFiMonitor {
	private static final WiFiMonitor monitor = new WiFiMonitor();
	private MonitorThread mThread;
	private static boolean mWiFiDisabled = false;
	static final int WAIT_LENGTH = 3;
	/**
	 * Fetched once at class load, so the application context must already exist.
	 */
	private static WifiManager wifi = (WifiManager) MyAccountApplication.getContext().getSystemService(Context.WIFI_SERVICE);
	
	public synchronized static void onPause() {
		if (!MMSRoutingUtils.isMMSRoutingAvailable()){
			if (monitor.mThread != null) {
				// cancel the running monitor thread
				monitor.mThread.cancel();
			}
			
			if (mWiFiDisabled) {
				monitor.mThread = new MonitorThread();
				monitor.mThread.start();
			}
		}
	}
	
	public synchronized static void onResume() {
		if (!MMSRoutingUtils.isMMSRoutingAvailable()){
			if (monitor.mThread != null) {
				monitor.mThread.cancel();
				monitor.mThread = null;
			}
			
			if (mWiFiDisabled && isWiFiOn()) {
				disableWiFiConnectionTemporarily();
			}
		}
	}
	
	public static boolean isWiFiOn() {
		try {
			if (!MMSRoutingUtils.isMMSRoutingAvailable()){
				return Utils.isWiFiOn();
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public static boolean hasUserTemporarilyDisabledWiFi() {
		return mWiFiDisabled;
	}
	
	static boolean reenableWiFiConnection() {
		try {	
			if (mWiFiDisabled) {
				if (wifi != null) {
					return wifi.setWifiEnabled(true);
				}
			} else {
				// With nothing disabled there is nothing to restore, so this reports success.
				return true;
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public static void disableWiFiConnectionTemporarily() {
		try {
			// Set before the call, so it stays true even if disabling throws.
			mWiFiDisabled = true;
			if (wifi != null) {
				wifi.setWifiEnabled(false);
			}
		} catch (Exception e) {
		}
	}
}

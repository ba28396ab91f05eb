/*
 * Maps Android network information to a coarse state (none, roaming, 2G, 3G, 4G or unknown) and
 * converts states to and from short string codes. fromNetworkInfo checks availability, then
 * roaming, then searches three subtype tables in order; parse reverses getCode.
 */
package com.valsaro.pr.mytmobile.issueassist.base.telephony;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public enum NetworkState {

	NONE("none"),

	GENERATION_2("2g"),

	GENERATION_3("3g"),

	GENERATION_4("4g"),
	
	UNKNOWN("unknown"),
	
	ROAMING("roaming");

	/**
	 * Short string form returned by getCode and matched by parse; every constant's code differs,
	 * so parse finds at most one.
	 */
	private final String code;

	private NetworkState(String code) {
		this.code = code;
	}

	private static final int[] gen2Subtypes = { TelephonyManager.NETWORK_TYPE_GPRS,
			TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE,
			TelephonyManager.NETWORK_TYPE_IDEN };

	@SuppressLint("InlinedApi")
	private static final int[] gen3Subtypes = { TelephonyManager.NETWORK_TYPE_1xRTT,
			TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
			TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA,
			TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA,
			TelephonyManager.NETWORK_TYPE_UMTS };

	@SuppressLint("InlinedApi")
	private static final int[] gen4Subtypes = { 
			TelephonyManager.NETWORK_TYPE_EHRPD,
			TelephonyManager.NETWORK_TYPE_HSPAP,
			TelephonyManager.NETWORK_TYPE_LTE };

	public static NetworkState fromNetworkInfo(NetworkInfo networkInfo) {
		// A null or unavailable network yields NONE before any other field is read, so roaming is
		// never reported for a network that is down.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return NONE;
		}
		// Roaming wins over subtype, so a roaming LTE connection yields ROAMING, not GENERATION_4.
		if (networkInfo.isRoaming()) {
			return ROAMING;
		}
		int subType = networkInfo.getSubtype();
		NetworkState state = null;
		// Tables are searched 2G, 3G, 4G in that order, and a subtype in none of them yields
		// UNKNOWN; for example NETWORK_TYPE_HSPAP appears only in the 4G table, giving
		// GENERATION_4.
		if (containsType(gen2Subtypes, subType)) {
			state = GENERATION_2;
		} else if (containsType(gen3Subtypes, subType)) {
			state = GENERATION_3;
		} else if (containsType(gen4Subtypes, subType)) {
			state = GENERATION_4;
		} else {
			state = UNKNOWN;
		}
		return state;
	}

	/**
	 * Linear search that stops at the first match; an empty table gives false.
	 */
	private static boolean containsType(int[] types, int subtype) {
		boolean typeFound = false;
		for (int t: types) {
			if (t == subtype) {
				typeFound = true;
				break;
			}
		}
		return typeFound;
	}

	/**
	 * Returns null rather than throwing when nothing matches, including for null input; matching
	 * is case-sensitive, so "3g" gives GENERATION_3 but "3G" gives null.
	 */
	public static NetworkState parse(String code) {
		NetworkState actualState = null;
		for (NetworkState state: NetworkState.values()) {
			if (state.getCode().equals(code)) {
				actualState = state;
				break;
			}
		}
		return actualState;
	}

	public String getCode() {
		return code;
	}
}

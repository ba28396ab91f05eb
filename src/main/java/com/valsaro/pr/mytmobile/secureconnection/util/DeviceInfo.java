/*
 * Collects device and subscriber identifiers for the backend. The constructor snapshots the
 * manufacturer, device, Android release and the app's version name. The static getters read
 * TelephonyManager and substitute fixed emulated constants when SecureConnection's configuration
 * enables device emulation and the real value is missing or invalid. Each static getter turns null
 * into an empty string, so callers receive non-null values.
 */
package com.valsaro.pr.mytmobile.secureconnection.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valsaro.pr.mytmobile.secureconnection.ProtocolData;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;

/**
 * Keeps some device related info as a POJO
 * Is used to pass device details to backend
 */
@SuppressWarnings("unused")
@ProtocolData
public final class DeviceInfo {

    private static final String EMULATED_MSISDN = "005550100000000";
    private static final String EMULATED_IMEI = "12345678901234";
    private static final String EMULATED_IMSI = "310260000000000";
    /**
     * Cut length for getNormalizedImei: a 15-character IMEI such as 123456789012345 becomes
     * 12345678901234, while 14 or fewer characters pass through unchanged.
     */
    private static final int NORMALIZED_IMEI_LENGTH = 14;
    private static final String UNKNOWN_VERSION = "unknown";

    private final String vendor; // device manufacturer
    private final String model; // hardware model, physical class of device
    private final String androidVersion;
    private final String clientVersion;

    public DeviceInfo(Context context) {
        vendor = Build.MANUFACTURER;
        // Build.DEVICE is the device name string, not Build.MODEL.
        model = Build.DEVICE;
        androidVersion = Build.VERSION.RELEASE;
        clientVersion = getClientVersion(context);
    }

    private String getClientVersion(Context context) {
        String clientVersion = UNKNOWN_VERSION;
        try {
            // Flags 0 asks for basic package info only; a missing package leaves the version as
            // UNKNOWN_VERSION.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            clientVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return clientVersion;
    }

    /**
     * Gets device IMEI
     *
     * @param context The context
     * @return The device IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();

        // The emulated IMEI replaces any value that is null, empty or contains a non-digit, for
        // example 35-1234. Without emulation the raw value is kept.
        if (SecureConnection.getConfiguration().isDeviceEmulationEnabled()
                && !validateGsmImei(imei)) {
            imei = EMULATED_IMEI;
        }

        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * Gets device IMSI
     *
     * @param context The context
     * @return The device IMSI
     */
    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();

        // Unlike the IMEI, the IMSI is only checked for emptiness, not for digits.
        if (SecureConnection.getConfiguration().isDeviceEmulationEnabled() && TextUtils.isEmpty(imsi)) {
            imsi = EMULATED_IMSI;
        }

        if (imsi == null) {
            imsi = "";
        }

        return imsi;
    }

    /**
     * Gets device MSISDN (phone number)
     *
     * @param context The context
     * @return The device MSISDN, if available
     */
    public static String getMsisdn(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String msisdn = tMgr.getLine1Number();

        if (SecureConnection.getConfiguration().isDeviceEmulationEnabled()
                && TextUtils.isEmpty(msisdn)) {
            msisdn = EMULATED_MSISDN;
        } else if (msisdn != null) {
            msisdn = msisdn.replaceAll("[^0-9]", "");
        }

        if (msisdn == null) {
            msisdn = "";
        }

        return msisdn;
    }

    /**
     * Gets the IMEI cut to at most 14 characters
     *
     * @param context The context
     * @return The normalized IMEI
     */
    public static String getNormalizedImei(Context context) {
        // getImei never returns null, so length() is safe here.
        String imei = getImei(context);
        return imei.length() > NORMALIZED_IMEI_LENGTH ? imei.substring(0, NORMALIZED_IMEI_LENGTH) : imei;
    }

    private static boolean validateGsmImei(final String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        } else {
            // Requires one or more ASCII digits and nothing else.
            return imei.toLowerCase().matches("[0-9]+");
        }
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getModel() {
        return model;
    }

    /**
     * getOem and getVendor both return the manufacturer.
     */
    public String getOem() {
        return vendor;
    }

    public String getVendor() {
        return vendor;
    }
}

package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Enumeration of network types with printable representation.
 */
public enum NetworkType {

    /**
     * Marks cases when there is no network available.
     */
    NONE("none"),

    /**
     * 2G network.
     */
    GENERATION_2("2g"),

    /**
     * 3G network.
     */
    GENERATION_3("3g"),

    /**
     * 4G network.
     */
    GENERATION_4("4g"),

    /**
     * Unknown network.
     */
    UNKNOWN("unknown");

    /**
     * Declaration order (NONE, 2g, 3g, 4g, UNKNOWN) is compared through ordinal() in
     * NetworkTypeTest, so reordering the constants changes which network counts as better. A
     * subtype should appear in at most one table, because fromNetworkInfo checks 2g, then 3g, then
     * 4g and takes the first match.
     */
    private static final int[] GENERATION_2_TYPES = {TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_IDEN};

    /**
     * InlinedApi is suppressed because these int constants are inlined at compile time. Older
     * devices never report them, so they simply never match.
     */
    @SuppressLint("InlinedApi")
    private static final int[] GENERATION_3_TYPES = {
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_UMTS
    };

    @SuppressLint("InlinedApi")
    private static final int[] GENERATION_4_TYPES = {TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_LTE};

    /**
     * Private constructor for enum type.
     *
     * @param code Short name of the network type.
     */
    NetworkType(final String code) {
        this.code = code;
    }

    /**
     * Checks if value of type telephony manager exists in given array of constants.
     *
     * @param types Array of type constants.
     * @param value Value for search.
     * @return True if value exists in types array, false otherwise.
     */
    private static boolean containsType(final int[] types, final int value) {

        boolean result = false;

        for (final int type : types) {

            if (type == value) {

                result = true;
                break;

            }

        }

        return result;

    }

    /**
     * Parses network type from network info objects.
     *
     * @param networkInfo Instance of network info.
     * @return Network type.
     */
    static NetworkType fromNetworkInfo(final NetworkInfo networkInfo) {

        NetworkType result;

        // Only availability is checked, not connection, so an available but unconnected network
        // still gets its generation.
        if (networkInfo == null || !networkInfo.isAvailable()) {

            result = NetworkType.NONE;

        } else {

            final int subtype = networkInfo.getSubtype();

            if (containsType(GENERATION_2_TYPES, subtype)) {
                result = GENERATION_2;
            } else if (containsType(GENERATION_3_TYPES, subtype)) {
                result = GENERATION_3;
            } else if (containsType(GENERATION_4_TYPES, subtype)) {
                result = GENERATION_4;
            } else {
                // Subtypes absent from all three tables map here.
                result = UNKNOWN;
            }

        }

        return result;

    }

    /**
     * Parses network type from string representation.
     *
     * @param value Printable value of network type.
     * @return Network type.
     */
    static NetworkType parse(final String value) {

        NetworkType result = null;

        for (final NetworkType type : values()) {

            // The match is exact and case-sensitive. "4g" parses, but "4G" and null give null,
            // which validation treats as invalid input.
            if (type.getCode().equals(value)) {
                result = type;
                break;
            }

        }

        return result;

    }

    /**
     * Printable representation of the network type.
     */
    private final String code;

    /**
     * Getter for printable representation of network type.
     *
     * @return Printable representation of network type.
     */
    public String getCode() {
        return code;
    }

}

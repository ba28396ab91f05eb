package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.selfhelp.R;

/**
 * The device's identities (IMEI, IMSI, SIM number) and connection state, and the connection checks
 * the tabbed app's pages need: a check returns 0 or the string resource of the unmet requirement.
 */
public final class DeviceInfo2 {
    public static final int STATUS_OK = 0;
    public static final int REQUIREMENTS_MET = STATUS_OK;
    public static final int NO_ERROR = 0;
    public static final int CONNECTION_OK = STATUS_OK;

    /** Any connection will do. */
    public static final int CONNECTION_ANY = 1;
    /** The page opens over the mobile network only (carrier pages). */
    public static final int CONNECTION_MOBILE = 2;
    /** Account pages: over the mobile network, or over any connection after a sign-in prompt. */
    public static final int CONNECTION_ACCOUNT = 3;

    /** Hosts of the carrier's pages, reached over the mobile network. */
    private static final String[] CARRIER_DOMAINS = { "portal.example", "upsell.example" };

    private DeviceInfo2() {
    }

    private static TelephonyManager telephony() {
        return AccessApplication.getTelephonyManager();
    }

    private static NetworkInfo activeNetwork() {
        return AccessApplication.getConnectivityManager().getActiveNetworkInfo();
    }

    /** The device IMEI, or "" when there is none. */
    public static String getImei() {
        String imei = telephony().getDeviceId();
        return imei == null ? "" : imei;
    }

    /** The device id: the IMEI, or "" when there is none. */
    public static String getDeviceId() {
        return getImei();
    }

    /** The subscriber's IMSI, or "" when there is none. */
    public static String getImsi() {
        String imsi = telephony().getSubscriberId();
        return imsi == null ? "" : imsi;
    }

    /** The SIM's serial number, or "" when there is no SIM. */
    public static String getSimNumber() {
        String sim = telephony().getSimSerialNumber();
        return sim == null ? "" : sim;
    }

    /** The id usage data is kept under: the SIM's serial number. */
    public static String getId() {
        return getSimNumber();
    }

    /** Whether the given SIM number is the SIM now in the device. */
    public static boolean isSimMatching(Context context, String simNumber) {
        return getSimNumber().equals(simNumber == null ? "" : simNumber);
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isOffline() {
        return !isConnected();
    }

    /** Whether the active connection is the mobile network. */
    public static boolean isMobileDataOn() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Whether mobile data is switched on in the device's settings. */
    public static boolean isMobileDataEnabled() {
        return telephony().isDataEnabled();
    }

    /** Whether data roaming is switched on in the device's settings. */
    public static boolean isRoamingEnabled() {
        return Settings.Global.getInt(AccessApplication.getAppContext().getContentResolver(),
                Settings.Global.DATA_ROAMING, 0) == 1;
    }

    /** The host of a carrier page (one reached over the mobile network), or null for any other URL. */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(java.util.Locale.US);
        for (String domain : CARRIER_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return host;
            }
        }
        return null;
    }

    /** Checks the connection a page of the given kind needs; 0 or the message of what is missing. */
    public static int checkConnection(int connectionType) {
        if (!isConnected()) {
            return R.string.data_connection_no_data_connection;
        }
        if (connectionType != CONNECTION_ANY && !isMobileDataOn()) {
            return R.string.data_connection_mobile_required;
        }
        return STATUS_OK;
    }

    public static int checkConnectionRequirements(int connectionType) {
        return checkConnection(connectionType);
    }

    /** The message for a failed HTTP response code, or {@link #NO_ERROR}. */
    public static int getErrorMessageResId(int responseCode) {
        if (responseCode == 401 || responseCode == 403) {
            return R.string.data_connection_access_denied;
        } else if (responseCode >= 500) {
            return R.string.data_connection_server_error;
        } else if (responseCode >= 400) {
            return R.string.data_connection_request_failed;
        }
        return NO_ERROR;
    }
}

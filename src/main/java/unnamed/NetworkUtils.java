package unnamed;

import android.net.NetworkInfo;

import com.valsaro.pr.mytmobile.AccessApplication;

/** The network's state for background work. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** True when a network is connected. */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = AccessApplication.getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

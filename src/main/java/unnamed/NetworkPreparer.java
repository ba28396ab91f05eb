package unnamed;

import android.content.Context;
import android.webkit.CookieManager;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Gets the web stack ready before a framed page is loaded: the pages' sign-in cookies are accepted, and the
 * network library that runs a carrier page's routed load is configured.
 */
public final class NetworkPreparer {

    private NetworkPreparer() {
    }

    public static void prepare(Context context) {
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            ConnectionPreparer.prepare(context);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}

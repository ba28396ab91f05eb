package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.util.Base64;

import java.security.MessageDigest;

/** Makes the password header of the usage request: the Base64 SHA-256 digest of the given text. */
public final class PasswordUtils {

    private PasswordUtils() {
    }

    /** The encoded password, or null when it cannot be made. */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            DebugLog.logException(e, PasswordUtils.class.getSimpleName() + ".encode(): Failed.");
            return null;
        }
    }
}

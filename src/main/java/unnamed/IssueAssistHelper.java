package unnamed;

import android.content.Context;
import android.net.Uri;

import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;

import java.util.List;

/**
 * Switches Network Issue Assist and names the IssueAssist service's methods, which sit beside the
 * handshake URI of the secure channel.
 */
public final class IssueAssistHelper {

    private IssueAssistHelper() {
    }

    public static boolean isEnabled(Context context) {
        return IssueAssistStore.isEnabled(context);
    }

    public static void disable(Context context) {
        IssueAssistStore.setEnabled(context, false);
    }

    /**
     * The URI of a service method: the handshake URI with its last path segment replaced.
     */
    public static Uri getServiceUri(String method) {
        Uri handshakeUri = SecureConnection.getConfiguration().getHandshakeUri();
        List<String> segments = handshakeUri.getPathSegments();
        Uri.Builder builder = handshakeUri.buildUpon().path(null);
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.appendPath(segments.get(i));
        }
        return builder.appendPath(method).build();
    }
}

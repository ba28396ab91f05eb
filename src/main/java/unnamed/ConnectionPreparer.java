package unnamed;

import android.content.Context;
import android.net.Uri;

import com.valsaro.pr.mytmobile.secureconnection.ConfigurationBuilder;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;

/**
 * Gets the network library ready before a request: configures {@link SecureConnection} once, with the
 * handshake URI of {@link AppConfig#serverType}. MMS routing stays off, since the calls it needs are
 * gone from current Android.
 */
public final class ConnectionPreparer {

    private ConnectionPreparer() {
    }

    public static void prepare(Context context) {
        synchronized (SecureConnection.class) {
            if (SecureConnection.getConfiguration() == null) {
                SecureConnection.initialize(context.getApplicationContext(), new ConfigurationBuilder()
                        .setHandshakeUri(Uri.parse(AppConfig.serverType.getHandshakeUri()))
                        .setMmsRouting(false)
                        .getConfiguration());
            }
        }
    }
}

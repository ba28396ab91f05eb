package unnamed;

import android.content.Context;

/**
 * Connection questions of the framed pages: whether an account page opened without the mobile network
 * first shows the sign-in (GBA) prompt, i.e. unless the user turned that prompt off.
 */
public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    public static boolean needsGbaPrompt(Context context) {
        return !DontShowAgainListener.isGbaPromptDisabled(context);
    }
}

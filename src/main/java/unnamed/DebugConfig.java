package unnamed;

import com.valsaro.selfhelp.Config;

/** Debug switches of the listeners: the binary SMS test mode goes with the build's testing network setting. */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isTestMode() {
        return Config.NETWORK_TESTING;
    }
}

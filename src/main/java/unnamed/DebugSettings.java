package unnamed;

import com.valsaro.selfhelp.Config;

/** Debug switches of the network code: diagnostic request headers go with the build's network logging. */
public final class DebugSettings {

    private DebugSettings() {
    }

    public static boolean isRequestHeadersEnabled() {
        return Config.NETWORK_LOGGING;
    }
}

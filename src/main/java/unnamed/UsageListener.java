package unnamed;

import com.valsaro.pr.mytmobile.data.BaseConfig;

/**
 * Is told when a {@link ConfigSource} has new data. Each screen overrides the one callback name it
 * uses; a source tells a listener through {@link #dispatch}, which makes every callback.
 */
public interface UsageListener {
    default void onConfigChanged(ConfigSource source, BaseConfig config) {
    }

    default void onDataUpdated(ConfigSource source, BaseConfig config) {
    }

    /** Passes new data from a source to a listener. */
    static void dispatch(UsageListener listener, ConfigSource source, BaseConfig config) {
        listener.onConfigChanged(source, config);
        listener.onDataUpdated(source, config);
    }
}

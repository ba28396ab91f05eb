package unnamed;

import com.valsaro.pr.mytmobile.data.ApplicationConfigMedio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the Medio configuration (in memory and in the app's files, so it outlives the process) and
 * tells its listeners when a new one is kept; {@link ConfigLoader} loads new ones.
 */
public final class ApplicationConfigMedioLoader implements ConfigSource {
    private static final String CONFIG_FILE = "application_config_medio.ser";
    private static final ApplicationConfigMedioLoader INSTANCE = new ApplicationConfigMedioLoader();

    private static ApplicationConfigMedio config;
    private static boolean configRead = false;

    private final List<UsageListener> listeners = new CopyOnWriteArrayList<UsageListener>();

    private ApplicationConfigMedioLoader() {
    }

    public static ApplicationConfigMedioLoader getInstance() {
        return INSTANCE;
    }

    /** The Medio configuration last loaded, or null when none has been loaded yet. */
    public static synchronized ApplicationConfigMedio getConfig() {
        if (!configRead) {
            config = (ApplicationConfigMedio) ConfigLoader.readConfig(ConfigLoader.context(), CONFIG_FILE);
            configRead = true;
        }
        return config;
    }

    /** Keeps a newly loaded Medio configuration and tells the listeners. */
    void setConfig(ApplicationConfigMedio newConfig) {
        synchronized (ApplicationConfigMedioLoader.class) {
            config = newConfig;
            configRead = true;
        }
        ConfigLoader.writeConfig(ConfigLoader.context(), CONFIG_FILE, newConfig);
        for (UsageListener listener : listeners) {
            UsageListener.dispatch(listener, this, newConfig);
        }
    }

    public void addListener(UsageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UsageListener listener) {
        listeners.remove(listener);
    }
}

/*
 * Fetches offers through DataManager, turns each offer that has a target into a banner, stores the
 * resulting Medio configuration through ApplicationConfigMedioLoader and hands it to every
 * registered UsageListener. load() is private and called only from addListener, so a fetch starts
 * only when a listener registers and the stored configuration is missing or older than the app
 * configuration's offer check-back hours. An atomic flag keeps at most one request in flight. The
 * static helpers read and write serialized configurations in the app's files directory.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.data.ApplicationConfigMedio;
import com.valsaro.pr.mytmobile.data.BaseConfig;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.OffersData;
import com.valsaro.selfhelp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the Medio configuration from the Medio offers server (through the My Account data manager):
 * each offer with a target becomes a banner (the featured app image, the offer's title and target).
 * A load starts when a listener registers and the kept Medio configuration is older than the app
 * configuration's offer check-back time; the result is kept by {@link ApplicationConfigMedioLoader}
 * and passed to the listeners. Also reads and writes the configurations the loaders keep in the
 * app's files.
 */
public final class ConfigLoader implements ConfigSource, DataRequest.DataRequestCallback {
    /**
     * Created eagerly, so every caller of getInstance shares one listener list and one loading
     * flag.
     */
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    /**
     * Copy-on-write, so the dispatch loop walks a snapshot while listeners are added or removed
     * from other threads.
     */
    private final List<UsageListener> listeners = new CopyOnWriteArrayList<UsageListener>();
    /**
     * True from the moment a request starts until its callback runs or starting it throws.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    /**
     * A null or already registered listener is not added, but the registration still checks
     * whether a load is due.
     */
    public void addListener(UsageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (isLoadDue()) {
            load();
        }
    }

    public void removeListener(UsageListener listener) {
        listeners.remove(listener);
    }

    /**
     * A missing stored configuration is always due; otherwise hours become milliseconds, e.g. 2.5
     * hours gives (long) (2.5 * 3600000) = 9,000,000 ms of required age, and the float-to-long
     * cast drops any fraction of a millisecond.
     */
    private boolean isLoadDue() {
        ApplicationConfigMedio current = ApplicationConfigMedioLoader.getConfig();
        ApplicationConfig appConfig = ApplicationConfigLoader.getConfig();
        float checkBackInHours = (appConfig != null ? appConfig : new ApplicationConfig(null, null, 0L)).getOfferCheckBackIn();
        return current == null || System.currentTimeMillis() - current.getTimeStamp() >= (long) (checkBackInHours * 3600000.0F);
    }

    private void load() {
        // A call made while a request is pending does nothing and is not queued; that pending
        // request's result reaches the new listener too.
        if (loading.compareAndSet(false, true)) {
            try {
                DataManager.requestOffers(this);
            } catch (Exception e) {
                // Cleared when the request could not even start, otherwise the flag would stay set
                // and no later registration could start a load.
                loading.set(false);
                DebugLog.logException(e, getClass().getSimpleName() + ".load(): Failed.");
            }
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType type, DataObject data, DataException e) {
        // Cleared before the result is checked, so a failed request still lets the next
        // registration retry.
        loading.set(false);
        // On an error or any other data type, nothing is stored and no listener is told, so the
        // old timestamp stays and the load remains due.
        if (e != null || !(data instanceof OffersData)) {
            DebugLog.logWarning(getClass().getSimpleName() + ".onDataRequestFinished(): No Medio offers: " + e);
            return;
        }
        try {
            List<Banner> banners = new ArrayList<Banner>();
            for (OffersData.OfferDetail offer : ((OffersData) data).getOfferDetails()) {
                // Offers without a target URI are dropped, and all kept banners share the same
                // featured-app drawable.
                if (Utils.isNotBlank(offer.getTargetUri())) {
                    Banner banner = Banner.createStaticImageBanner(R.drawable.wildcard_featured_app, offer.getTargetUri());
                    banner.setDescription(offer.getTitle());
                    banners.add(banner);
                }
            }
            ApplicationConfigMedio config = new ApplicationConfigMedio();
            // With no usable offers the array is empty, yet the configuration is still stored and
            // dispatched.
            config.setBanners(banners.toArray(new Banner[banners.size()]));
            // Stored before dispatch, so a listener that reads ApplicationConfigMedioLoader during
            // its callback sees the new configuration.
            ApplicationConfigMedioLoader.getInstance().setConfig(config);
            for (UsageListener listener : listeners) {
                UsageListener.dispatch(listener, this, config);
            }
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onDataRequestFinished(): Failed.");
        }
    }

    /** The configuration kept in the given file, or null when there is none or it belongs to another SIM. */
    static BaseConfig readConfig(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A missing file returns null without logging.
        if (!file.isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = FileUtils.openObjectInput(file);
            try {
                BaseConfig config = (BaseConfig) in.readObject();
                // A SIM-dependent configuration saved for another SIM is ignored, although its
                // file stays on disk.
                if (config.isSimCardDependable() && !DeviceInfo2.isSimMatching(context, config.getLinkedSimNumber())) {
                    return null;
                }
                return config;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugLog.logException(e, ConfigLoader.class.getSimpleName() + ".readConfig(): Failed for " + fileName);
            return null;
        }
    }

    /** Keeps the configuration in the given file (replacing the one kept before). */
    static void writeConfig(Context context, String fileName, BaseConfig config) {
        File file = new File(context.getFilesDir(), fileName);
        // Written to a temporary file first, so a failed write leaves the previously stored file
        // untouched.
        File temp = new File(context.getFilesDir(), fileName + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
            try {
                out.writeObject(config);
            } finally {
                out.close();
            }
            // If the rename fails, the stored file is not updated and the temporary file is left
            // behind; only a warning is logged.
            if (!temp.renameTo(file)) {
                DebugLog.logWarning(ConfigLoader.class.getSimpleName() + ".writeConfig(): Cannot replace " + fileName);
            }
        } catch (Exception e) {
            DebugLog.logException(e, ConfigLoader.class.getSimpleName() + ".writeConfig(): Failed for " + fileName);
        }
    }

    static Context context() {
        return AccessApplication.getAppContext();
    }
}

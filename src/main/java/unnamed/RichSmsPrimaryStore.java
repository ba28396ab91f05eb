package unnamed;

import com.valsaro.pr.mytmobile.data.RichSmsConfig;
import com.valsaro.pr.mytmobile.data.RichSmsData;

/** Keeps the messages of every source but rich SMS (post-call messages) in the app's files. */
public final class RichSmsPrimaryStore {
    private static final String FILE_NAME = "rich_sms_primary.ser";

    private RichSmsPrimaryStore() {
    }

    /** The kept messages; an empty config when none are kept. */
    public static synchronized RichSmsConfig load() {
        return load(FILE_NAME);
    }

    public static synchronized void save(RichSmsConfig config) {
        save(FILE_NAME, config);
    }

    /** The messages kept in the given file (this store's or RichSmsSecondaryStore's). */
    static RichSmsConfig load(String fileName) {
        RichSmsConfig config = (RichSmsConfig) ConfigLoader.readConfig(ConfigLoader.context(), fileName);
        if (config == null) {
            config = new RichSmsConfig(System.currentTimeMillis());
            config.setSms(new RichSmsData[0]);
        }
        return config;
    }

    static void save(String fileName, RichSmsConfig config) {
        config.setTimeStamp(System.currentTimeMillis());
        ConfigLoader.writeConfig(ConfigLoader.context(), fileName, config);
    }
}

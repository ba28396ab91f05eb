package unnamed;

import com.valsaro.pr.mytmobile.data.RichSmsConfig;
import com.valsaro.pr.mytmobile.data.RichSmsData;

/** Keeps the rich SMS messages (source 11) in the app's files. */
public final class RichSmsSecondaryStore {
    private static final String FILE_NAME = "rich_sms_secondary.ser";

    private RichSmsSecondaryStore() {
    }

    /** The kept messages; an empty config when none are kept. */
    public static synchronized RichSmsConfig load() {
        RichSmsConfig config = (RichSmsConfig) ConfigLoader.readConfig(ConfigLoader.context(), FILE_NAME);
        if (config == null) {
            config = new RichSmsConfig(System.currentTimeMillis());
            config.setSms(new RichSmsData[0]);
        }
        return config;
    }

    public static synchronized void save(RichSmsConfig config) {
        config.setTimeStamp(System.currentTimeMillis());
        ConfigLoader.writeConfig(ConfigLoader.context(), FILE_NAME, config);
    }
}

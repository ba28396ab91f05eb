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

package unnamed;

import com.valsaro.pr.mytmobile.data.RichSmsConfig;

/** Keeps the rich SMS messages (source 11) in the app's files. */
public final class RichSmsSecondaryStore {
    private static final String FILE_NAME = "rich_sms_secondary.ser";

    private RichSmsSecondaryStore() {
    }

    /** The kept messages; an empty config when none are kept. */
    public static synchronized RichSmsConfig load() {
        return RichSmsPrimaryStore.load(FILE_NAME);
    }

    public static synchronized void save(RichSmsConfig config) {
        RichSmsPrimaryStore.save(FILE_NAME, config);
    }
}

/*
 * Keeps one SubscriberData in memory and in a file named subscriber_data in the app's files
 * directory. The first read loads the file through load(), and save() replaces both the memory
 * copy and the file. Both public methods are synchronized on the class, so a read never runs while
 * a save is in progress. A stored result marked as SIM dependent is hidden while another SIM is in
 * the device, but it is not deleted.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.data.SubscriberData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The last data plan check result, kept in a file of the app; it only counts for the SIM it was
 * checked with.
 */
public final class SubscriberDataStore {

    private static final String FILE_NAME = "subscriber_data";

    /**
     * Null until loaded or saved; while no file exists, each read tries load() again.
     */
    private static SubscriberData cachedData;

    private SubscriberDataStore() {
    }

    private static File getFile() {
        Context context = AccessApplication.getAppContext();
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * The stored result when it belongs to the SIM now in the device, otherwise null.
     */
    public static synchronized SubscriberData getCachedSubscriberData() {
        if (cachedData == null) {
            cachedData = load();
        }
        // Only results marked SIM dependent are checked against the current SIM. The cached copy
        // stays, so once the matching SIM is back the next call returns it again.
        if (cachedData != null && cachedData.isSimCardDependable()
                && !DeviceInfo2.isSimMatching(AccessApplication.getAppContext(), cachedData.getLinkedSimNumber())) {
            return null;
        }
        return cachedData;
    }

    public static synchronized void save(SubscriberData data) {
        // The memory copy changes first, so it holds the new data even if writing the file fails.
        cachedData = data;
        ObjectOutputStream output = null;
        try {
            // The object goes to a .tmp file, which is renamed over the real file only after it is
            // fully written and closed. A failure before the rename leaves the previous file as it
            // was.
            File temp = new File(getFile().getPath() + ".tmp");
            output = new ObjectOutputStream(new FileOutputStream(temp));
            output.writeObject(data);
            output.close();
            if (!temp.renameTo(getFile())) {
                throw new IOException("Rename failed.");
            }
        } catch (Exception e) {
            DebugLog.logException(e, SubscriberDataStore.class.getSimpleName() + ".save(): Failed.");
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static SubscriberData load() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            input = FileUtils.openObjectInput(file);
            // A file that can't be read, or that holds another type, ends in the catch, and the
            // method returns null.
            return (SubscriberData) input.readObject();
        } catch (Exception e) {
            DebugLog.logException(e, SubscriberDataStore.class.getSimpleName() + ".load(): Failed.");
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

/*
 * Keeps pending analytics events as one serialized ArrayList in the app's files directory.
 * addEvent reads the whole list, appends the event and rewrites the file, loadEvents returns the
 * list as an array, and clearEvents deletes the file. The public methods synchronize on the class,
 * so within one process a read-modify-write in addEvent cannot interleave with another call. A
 * missing or unreadable file counts as an empty list.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.data.AnalyticsEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The analytics events waiting for the daily upload, kept in a file. */
public final class AnalyticsEventStore {
    private static final String EVENTS_FILE = "analytics_events";

    private AnalyticsEventStore() {
    }

    public static synchronized void addEvent(Context context, AnalyticsEvent event) {
        List<AnalyticsEvent> events = read(context);
        events.add(event);
        ObjectOutputStream output = null;
        try {
            // The list is written to a temporary file and then renamed over the real one, so a
            // write that fails midway leaves the stored list intact.
            File temp = new File(context.getFilesDir(), EVENTS_FILE + ".tmp");
            FileOutputStream stream = new FileOutputStream(temp);
            output = new ObjectOutputStream(stream);
            output.writeObject(events);
            output.flush();
            // Forces the bytes to disk before the rename, so the renamed file holds the complete
            // list.
            stream.getFD().sync();
            output.close();
            if (!temp.renameTo(file(context))) {
                throw new IOException("Rename failed.");
            }
        } catch (Exception e) {
            // On failure the new event is dropped, and the file keeps its previous list because
            // the rename never happened.
            DebugLog.logException(e, AnalyticsEventStore.class.getSimpleName() + ".addEvent(): Failed.");
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The stored events, oldest first. */
    public static synchronized AnalyticsEvent[] loadEvents(Context context) {
        List<AnalyticsEvent> events = read(context);
        return events.toArray(new AnalyticsEvent[events.size()]);
    }

    public static synchronized void clearEvents(Context context) {
        file(context).delete();
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), EVENTS_FILE);
    }

    @SuppressWarnings("unchecked")
    private static List<AnalyticsEvent> read(Context context) {
        File file = file(context);
        if (!file.exists()) {
            return new ArrayList<AnalyticsEvent>();
        }
        ObjectInputStream input = null;
        try {
            input = FileUtils.openObjectInput(file);
            return (ArrayList<AnalyticsEvent>) input.readObject();
        } catch (Exception e) {
            DebugLog.logException(e, AnalyticsEventStore.class.getSimpleName() + ".read(): Failed.");
            return new ArrayList<AnalyticsEvent>();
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

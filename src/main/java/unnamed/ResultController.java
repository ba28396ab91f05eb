package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the {@link ActiveResult} of the latest device health run and saves it in the app's files,
 * so it outlives the process.
 */
public class ResultController {
    private static final String FILE_NAME = "active_result.ser";

    private final File file;

    private ActiveResult activeResult;

    private boolean loaded;

    ResultController(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Null before the first run.
     */
    public synchronized ActiveResult getActiveResult() {
        if (!loaded) {
            activeResult = load();
            loaded = true;
        }
        return activeResult;
    }

    /**
     * Replaces the active result with an empty one for a run starting now.
     */
    public synchronized ActiveResult startNewResult() {
        activeResult = new ActiveResult();
        activeResult.attach(this);
        loaded = true;
        save(activeResult);
        return activeResult;
    }

    public void updateResult(ActiveResult result, String testName, TestResult testResult) {
        result.putResult(testName, testResult);
        save(result);
    }

    public void completeResult(ActiveResult result) {
        result.complete(System.currentTimeMillis());
        save(result);
    }

    synchronized void save(ActiveResult result) {
        // Only the current result is written; a replaced one is no longer kept.
        if (result != activeResult) {
            return;
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            File temp = new File(file.getPath() + ".tmp");
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
            try {
                synchronized (result) {
                    out.writeObject(result);
                }
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                DebugLog.logWarning(getClass().getSimpleName() + ".save(): Could not replace " + file);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".save(): Failed.");
        }
    }

    private ActiveResult load() {
        ActiveResult result = null;
        if (file.exists()) {
            try {
                ObjectInputStream in = FileUtils.openObjectInput(file);
                try {
                    result = (ActiveResult) in.readObject();
                    result.attach(this);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // An unreadable file counts as no result.
                DebugLog.logException(e, getClass().getSimpleName() + ".load(): Failed.");
                result = null;
            }
        }
        return result;
    }
}

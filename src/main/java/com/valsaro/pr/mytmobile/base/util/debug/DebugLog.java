/*
 * Routes every log call in the tabbed app through one private write step that drops entries below
 * the current level, echoes to android.util.Log when echo is on, and, when file logging is on,
 * appends a timestamped line to the file that prepare chose. The many public overloads differ only
 * in level, tag and whether a throwable's stack trace goes along. The switches are volatile
 * statics read without a lock. prepare and the file append are both static synchronized, so they
 * share the class lock. Nothing is appended until prepare has set a file.
 */
package com.valsaro.pr.mytmobile.base.util.debug;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The tabbed app's log: writes to android.util.Log (echo) and, when enabled, appends to the
 * "App Access Log.txt" file on external storage that the options menu mails.
 */
public final class DebugLog {
    public static final String TAG = "AppAccess";
    public static final String LOG_FILE_NAME = "App Access Log.txt";

    /** Lowest level that is written. */
    public enum Level {
        /**
         * Declaration order is the filter order: write compares ordinals, so Verbose passes
         * everything and Error only errors. The Log priorities rise in the same order.
         */
        Verbose(Log.VERBOSE), Debug(Log.DEBUG), Information(Log.INFO), Warning(Log.WARN), Error(Log.ERROR);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Echo starts on and file logging starts off, so a fresh process logs to Logcat only.
     */
    private static volatile boolean sEchoEnabled = true;
    private static volatile boolean sEnabled = false;
    private static volatile Level sLevel = Level.Verbose;
    /**
     * Stays null until prepare finds a place. It is read and written only under the class lock.
     */
    private static File sLogFile;

    private DebugLog() {
    }

    /** Turns writing to android.util.Log on or off. */
    public static void setEchoEnabled(boolean enabled) {
        sEchoEnabled = enabled;
    }

    /** Turns writing to the log file on or off (the file is chosen by {@link #prepare}). */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setLevel(Level level) {
        // A null level falls back to Verbose, which lets every entry through.
        sLevel = level == null ? Level.Verbose : level;
    }

    /** Chooses the log file: external storage when mounted, else the app's files folder. */
    public static synchronized void prepare(Context context) {
        // When storage is not mounted and the context is null, the previous file, possibly none,
        // is kept.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sLogFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
        } else if (context != null) {
            sLogFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        }
    }

    // ----- short forms -----

    public static void d(String message) {
        write(Level.Debug, TAG, message, null);
    }

    public static void i(String message) {
        write(Level.Information, TAG, message, null);
    }

    public static void w(String message) {
        write(Level.Warning, TAG, message, null);
    }

    // ----- named forms -----

    public static void log(String message) {
        write(Level.Information, TAG, message, null);
    }

    public static void log(Throwable t) {
        write(Level.Error, TAG, describe(t), t);
    }

    public static void log(Throwable t, String message) {
        write(Level.Error, TAG, message, t);
    }

    public static void debug(String message) {
        write(Level.Debug, TAG, message, null);
    }

    public static void debug(String tag, String message) {
        write(Level.Debug, tag, message, null);
    }

    /** Debug entry for an exception. */
    public static void debug(Throwable t) {
        write(Level.Debug, TAG, describe(t), t);
    }

    public static void info(String message) {
        write(Level.Information, TAG, message, null);
    }

    public static void info(String tag, String message) {
        write(Level.Information, tag, message, null);
    }

    public static void warn(String tag, String message) {
        write(Level.Warning, tag, message, null);
    }

    public static void error(String message) {
        write(Level.Error, TAG, message, null);
    }

    public static void error(Throwable t) {
        write(Level.Error, TAG, describe(t), t);
    }

    public static void error(Throwable t, String message) {
        write(Level.Error, TAG, message, t);
    }

    public static void error(String tag, String message) {
        write(Level.Error, tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        write(Level.Error, tag, message, t);
    }

    public static void logDebug(String message) {
        write(Level.Debug, TAG, message, null);
    }

    public static void logInfo(String message) {
        write(Level.Information, TAG, message, null);
    }

    public static void logMessage(String message) {
        write(Level.Information, TAG, message, null);
    }

    public static void logWarning(String message) {
        write(Level.Warning, TAG, message, null);
    }

    public static void logError(Throwable t, String message) {
        write(Level.Error, TAG, message, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        write(Level.Error, tag, message, t);
    }

    /** Logs an exception by its class and message. */
    public static void logException(Throwable t) {
        // Unlike logExceptionWithStackTrace, this passes no throwable, so only the class and
        // message line is written.
        write(Level.Error, TAG, describe(t), null);
    }

    /** Logs an exception with a message and its stack trace. */
    public static void logException(Throwable t, String message) {
        write(Level.Error, TAG, message, t);
    }

    public static void logExceptionWithStackTrace(Throwable t) {
        write(Level.Error, TAG, describe(t), t);
    }

    /** Logs the name of the calling method. */
    public static void logMethod() {
        write(Level.Debug, TAG, callerName(), null);
    }

    // ----- writing -----

    private static void write(Level level, String tag, String message, Throwable t) {
        // For example, with the level set to Warning, a Debug entry has ordinal 1, which is below
        // 3, so it is dropped before any output.
        if (level.ordinal() < sLevel.ordinal()) {
            return;
        }
        // A null message is written as the text "null" rather than failing in Log.println.
        String text = message == null ? "null" : message;
        if (sEchoEnabled) {
            if (t == null) {
                Log.println(level.getPriority(), tag, text);
            } else {
                // Log.println has no throwable overload, so the stack trace is appended to the
                // text after a newline.
                Log.println(level.getPriority(), tag, text + '\n' + Log.getStackTraceString(t));
            }
        }
        if (sEnabled) {
            // This is checked separately from echo, so the file can be written while Logcat stays
            // silent.
            appendToFile(level, tag, text, t);
        }
    }

    /**
     * Opens the file in append mode for each entry and closes it in finally, so no handle stays
     * open between calls. The class lock keeps lines from separate threads from interleaving.
     */
    private static synchronized void appendToFile(Level level, String tag, String message, Throwable t) {
        if (sLogFile == null) {
            return;
        }
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(sLogFile, true));
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Produces a line such as "<time> E/AppAccess: message", where the single letter is
            // the first letter of the level name (V, D, I, W or E).
            out.println(time + ' ' + level.name().charAt(0) + '/' + tag + ": " + message);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException e) {
            if (sEchoEnabled) {
                Log.w(TAG, "Could not write the log file " + sLogFile + ": " + e.getMessage());
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private static String describe(Throwable t) {
        if (t == null) {
            return "null";
        }
        // Gives text such as "java.io.IOException: reason", or "...: null" when the throwable has
        // no message.
        return t.getClass().getName() + ": " + t.getMessage();
    }

    private static String callerName() {
        // A new Throwable captures the current stack without throwing. The frame indices hold only
        // because logMethod calls this directly.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] callerName, [1] the DebugLog method, [2] its caller.
        if (stack.length > 2) {
            StackTraceElement caller = stack[2];
            String className = caller.getClassName();
            // Keeps the simple class name: "a.b.Foo" with method bar gives "Foo.bar()". A class
            // with no package gives lastIndexOf -1, and +1 makes 0, so the whole name is kept.
            // Nested classes keep their "$" form.
            return className.substring(className.lastIndexOf('.') + 1) + '.' + caller.getMethodName() + "()";
        }
        return "unknown method";
    }
}

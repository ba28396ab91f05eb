/*
 * Every public logging call ends in write, which drops a line when logging is off or its level is
 * below the configured one, echoes it to logcat when echo is on, and then appends it to the file.
 * The switches are volatile statics set by the setters. The file exists only after prepare, so
 * until then lines can reach logcat but never disk. Both prepare and the file append hold the
 * class lock, so lines from different threads never interleave in the file.
 */
package com.valsaro.pr.mytmobile.secureconnection;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log of the secure connection library: writes to a log file once prepared and enabled, and
 * echoes to logcat when echo is on.
 */
public final class DebugLog {

    /**
     * Severity of a log line; lines below the configured level are dropped.
     */
    public enum Level {
        Verbose, Information, Warning, Error
    }

    private static final String TAG = "SecureConnection";
    private static final String LOG_FILE_NAME = "secureconnection.log";

    private static volatile boolean enabled = false;
    private static volatile boolean echoEnabled = false;
    /**
     * The default of Warning drops Verbose and Information lines until setLevel lowers it.
     */
    private static volatile Level level = Level.Warning;
    private static File logFile;

    private DebugLog() {
    }

    public static void setEnabled(final boolean enable) {
        enabled = enable;
    }

    public static void setEchoEnabled(final boolean enable) {
        echoEnabled = enable;
    }

    public static void setLevel(final Level newLevel) {
        level = newLevel;
    }

    /**
     * Places the log file in the application's files directory.
     */
    public static synchronized void prepare(final Context context) {
        logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static void i(final String message) {
        write(Level.Information, message);
    }

    public static void w(final String message) {
        write(Level.Warning, message);
    }

    public static void logException(final Throwable throwable) {
        // A throwable without a message is logged as its class name followed by ": null".
        write(Level.Error, throwable.getClass().getName() + ": " + throwable.getMessage());
    }

    public static void logExceptionWithStackTrace(final Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        write(Level.Error, trace.toString());
    }

    /**
     * Logs the name of the calling method.
     */
    public static void logMethod() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Index 3 skips the frames of the stack capture and of logMethod itself; a stack with
        // three or fewer frames is logged as unknown.
        String caller = stack.length > 3 ? stack[3].getClassName() + "." + stack[3].getMethodName() + "()" : "unknown";
        write(Level.Verbose, caller);
    }

    private static void write(final Level messageLevel, final String message) {
        // The check uses declaration order, Verbose 0 to Error 3, so with the Warning level (2) an
        // Information line (1) is dropped and an Error line (3) is kept.
        if (!enabled || messageLevel.ordinal() < level.ordinal()) {
            return;
        }
        if (echoEnabled) {
            switch (messageLevel) {
                case Error:
                    // String.valueOf turns a null message into the text "null" before it reaches
                    // logcat.
                    Log.e(TAG, String.valueOf(message));
                    break;
                case Warning:
                    Log.w(TAG, String.valueOf(message));
                    break;
                // Verbose and Information lines both go to logcat at info priority.
                default:
                    Log.i(TAG, String.valueOf(message));
                    break;
            }
        }
        appendToFile(messageLevel, message);
    }

    private static synchronized void appendToFile(final Level messageLevel, final String message) {
        if (logFile == null) {
            return;
        }
        FileWriter writer = null;
        try {
            // The file is opened in append mode for each line and closed in the finally block, so
            // nothing is kept open between calls.
            writer = new FileWriter(logFile, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + messageLevel.name() + " " + message + "\n");
        } catch (IOException exception) {
            // A failed write is reported only to logcat and is never thrown back to the caller.
            Log.e(TAG, "cannot write debug log: " + exception.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

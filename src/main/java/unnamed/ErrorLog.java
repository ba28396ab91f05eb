/*
 * Forwards each static method unchanged to the DebugLog method of the same name, so the tabbed app
 * logs through this one class. It adds no filtering, formatting or state of its own.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/** The tabbed app's error and trace log; every entry goes to {@link DebugLog}. */
public final class ErrorLog {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ErrorLog() {
    }

    public static void logException(Throwable t, String message) {
        DebugLog.logException(t, message);
    }

    public static void logError(Throwable t, String message) {
        DebugLog.logError(t, message);
    }

    /**
     * The two error and two log overloads differ only in whether a Throwable goes along with the
     * message.
     */
    public static void error(Throwable t, String message) {
        DebugLog.error(t, message);
    }

    public static void error(String message) {
        DebugLog.error(message);
    }

    public static void log(Throwable t, String message) {
        DebugLog.log(t, message);
    }

    public static void log(String message) {
        DebugLog.log(message);
    }

    public static void debug(String message) {
        DebugLog.debug(message);
    }

    public static void info(String message) {
        DebugLog.info(message);
    }

    public static void logDebug(String message) {
        DebugLog.logDebug(message);
    }

    public static void logInfo(String message) {
        DebugLog.logInfo(message);
    }

    public static void logWarning(String message) {
        DebugLog.logWarning(message);
    }

    public static void logMessage(String message) {
        DebugLog.logMessage(message);
    }
}

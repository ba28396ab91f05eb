package unnamed;

// Stands in for the outside analytics service: events are recorded locally through DebugLog.

import android.content.Context;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import java.util.Collections;
import java.util.Map;

/** The app's analytics: counts screen sessions and records named events with their parameters. */
public final class Analytics {
    private static final String TAG = "Analytics";

    private static int sActiveScreens;
    private static boolean sInitialized;

    private Analytics() {
    }

    // ----- sessions -----

    /** Marks the tracker ready; called when a screen comes to the front. */
    public static synchronized void init() {
        if (!sInitialized) {
            sInitialized = true;
            DebugLog.info(TAG, "tracking initialized");
        }
    }

    public static void resumeTracking() {
        init();
    }

    public static void onResume() {
        init();
    }

    public static void activityResumed() {
        init();
    }

    public static void onActivityResumed() {
        init();
    }

    /** A screen became visible; the first one opens the session. */
    public static synchronized void startSession(Context context) {
        init();
        sActiveScreens++;
        if (sActiveScreens == 1) {
            DebugLog.info(TAG, "session started by " + nameOf(context));
        }
    }

    /** A screen is no longer visible; the last one closes the session. */
    public static synchronized void endSession(Context context) {
        if (sActiveScreens > 0) {
            sActiveScreens--;
            if (sActiveScreens == 0) {
                DebugLog.info(TAG, "session ended by " + nameOf(context));
            }
        }
    }

    public static void onStart(Context context) {
        startSession(context);
    }

    public static void activityStarted(Context context) {
        startSession(context);
    }

    public static void onActivityStarted(Context context) {
        startSession(context);
    }

    public static void stopSession(Context context) {
        endSession(context);
    }

    public static void onStop(Context context) {
        endSession(context);
    }

    public static void activityStopped(Context context) {
        endSession(context);
    }

    public static void onActivityStopped(Context context) {
        endSession(context);
    }

    // ----- events -----

    public static void logEvent(String event) {
        record(event, null);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        record(event, parameters);
    }

    public static void logEventWithParameters(String event, Map<String, String> parameters) {
        record(event, parameters);
    }

    public static void logEventWithParams(String event, Map<String, String> parameters) {
        record(event, parameters);
    }

    public static void trackEvent(String event) {
        record(event, null);
    }

    public static void trackEvent(String event, Map<String, String> parameters) {
        record(event, parameters);
    }

    public static void track(String event) {
        record(event, null);
    }

    /**
     * Records an event from outside any screen (widgets, background work); with {@code ownSession}
     * the event gets a session of its own when no screen has one open.
     */
    public static void trackEvent(String event, boolean ownSession, Context context) {
        track(event, null, ownSession, context);
    }

    public static void track(String event, Map<String, String> parameters, boolean ownSession, Context context) {
        boolean opened = false;
        synchronized (Analytics.class) {
            if (ownSession && sActiveScreens == 0) {
                startSession(context);
                opened = true;
            }
        }
        record(event, parameters);
        if (opened) {
            endSession(context);
        }
    }

    private static void record(String event, Map<String, String> parameters) {
        Map<String, String> values = parameters == null ? Collections.<String, String>emptyMap() : parameters;
        DebugLog.info(TAG, "event \"" + event + "\" " + values);
    }

    private static String nameOf(Context context) {
        return context == null ? "unknown" : context.getClass().getSimpleName();
    }
}

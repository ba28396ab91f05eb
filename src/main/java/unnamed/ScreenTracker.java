/*
 * Holds one static list of subscriber objects and delivers events to them by reflection. Each pair
 * of register-style and unregister-style entry points comes down to adding or removing an object.
 * Posting runs on the caller's thread and needs no order of calls beyond registering first.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: screens register while they are in front, and each posted event is passed
 * to their public {@link FeatureToggled} methods whose single parameter takes the event's type.
 */
public final class ScreenTracker {
    /**
     * Copy-on-write lets post iterate while another thread registers or unregisters. The loop sees
     * the list as it was when it began. Writes still go through the synchronized blocks, so
     * check-then-add does not race.
     */
    private static final List<Object> sSubscribers = new CopyOnWriteArrayList<Object>();

    private ScreenTracker() {
    }

    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (sSubscribers) {
            // Compared by identity, not equals. The same object is kept once, but two equal,
            // distinct objects are both kept.
            for (Object registered : sSubscribers) {
                if (registered == subscriber) {
                    return;
                }
            }
            sSubscribers.add(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        synchronized (sSubscribers) {
            for (Object registered : sSubscribers) {
                if (registered == subscriber) {
                    sSubscribers.remove(registered);
                    return;
                }
            }
        }
    }

    public static void startTracking(Object subscriber) {
        register(subscriber);
    }

    public static void stopTracking(Object subscriber) {
        unregister(subscriber);
    }

    public static void start(Object subscriber) {
        register(subscriber);
    }

    public static void stop(Object subscriber) {
        unregister(subscriber);
    }

    public static void trackResume(Object subscriber) {
        register(subscriber);
    }

    public static void trackPause(Object subscriber) {
        unregister(subscriber);
    }

    /** Calls, on this thread, every registered handler whose parameter type accepts the event. */
    public static void post(Object event) {
        // A null event is dropped, since its class is needed to match handlers.
        if (event == null) {
            return;
        }
        for (Object subscriber : sSubscribers) {
            // Handlers are looked up again on every post, with nothing cached. getMethods returns
            // only public methods, inherited ones included.
            for (Method method : handlersFor(subscriber.getClass(), event.getClass())) {
                try {
                    method.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    // Reflection wraps a handler's own exception, so its cause is logged. One
                    // failing handler does not stop delivery to the others.
                    DebugLog.logException(e.getCause() == null ? e : e.getCause(),
                            ScreenTracker.class.getSimpleName() + ".post(): " + method.getName() + " failed.");
                } catch (IllegalAccessException e) {
                    DebugLog.logException(e, ScreenTracker.class.getSimpleName() + ".post(): Failed.");
                }
            }
        }
    }

    private static List<Method> handlersFor(Class<?> subscriberClass, Class<?> eventClass) {
        List<Method> handlers = new ArrayList<Method>();
        for (Method method : subscriberClass.getMethods()) {
            if (method.isAnnotationPresent(FeatureToggled.class)) {
                Class<?>[] parameters = method.getParameterTypes();
                // The parameter must be the event's class or a supertype of it. For example, a
                // handler taking Object receives every posted event.
                if (parameters.length == 1 && parameters[0].isAssignableFrom(eventClass)) {
                    handlers.add(method);
                }
            }
        }
        return handlers;
    }
}

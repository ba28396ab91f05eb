package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.AccessApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An alert feature: whether its alert is raised (kept in the "feature_alerts" preferences under the
 * feature's key, so every screen and the alert service see one state) and the observers told of
 * each change.
 */
public abstract class FeatureObservable {
    private static final String PREFS_NAME = "feature_alerts";

    private final String alertKey;
    private final List<FeatureObserver> observers = new CopyOnWriteArrayList<FeatureObserver>();

    protected FeatureObservable(String alertKey) {
        this.alertKey = alertKey;
    }

    public void addObserver(FeatureObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(FeatureObserver observer) {
        observers.remove(observer);
    }

    /** Whether the alert is raised. */
    public boolean hasAlert() {
        return prefs().getBoolean(alertKey, false);
    }

    /** Raises or clears the alert; observers are told when the state changes. */
    public void setAlert(boolean alert) {
        synchronized (this) {
            if (hasAlert() == alert) {
                return;
            }
            prefs().edit().putBoolean(alertKey, alert).commit();
        }
        notifyObservers(new FeatureChange(this, alert));
    }

    public void clearAlert() {
        setAlert(false);
    }

    protected void notifyObservers(FeatureChange change) {
        for (FeatureObserver observer : observers) {
            try {
                observer.onFeatureChange(change);
                observer.onFeatureChanged(change);
                observer.onAlertStateChanged(change);
            } catch (Exception e) {
                DebugLog.logException(e, getClass().getSimpleName() + ".notifyObservers(): Failed.");
            }
        }
    }

    private static SharedPreferences prefs() {
        return AccessApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

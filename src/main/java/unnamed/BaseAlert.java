package unnamed;

import android.content.Context;

import com.valsaro.pr.mytmobile.AccessApplication;

/** Base of the app's background alerts: they work in the application context and are told when the SIM card changes. */
public abstract class BaseAlert {

    public Context getContext() {
        return AccessApplication.getAppContext();
    }

    /** Called when the SIM card's state changes. */
    public abstract void onSimStateChanged();
}

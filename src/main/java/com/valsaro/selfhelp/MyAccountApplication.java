package com.valsaro.selfhelp;

import android.app.Application;
import android.content.Context;

/**
 * The application object. Keeps the application context in a static so that classes with no
 * context of their own (data layer, persistence, parsers) can reach resources and preferences.
 */
public class MyAccountApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getResString(int resId) {
        return sContext.getString(resId);
    }

    public static CharSequence getResText(int resId) {
        return sContext.getText(resId);
    }
}

package com.valsaro.pr.mytmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;

import com.valsaro.pr.mytmobile.agents.periodic.IssueAssistAnalyticsAlert;
import com.valsaro.pr.mytmobile.listeners.BinarySMSListener;
import com.valsaro.selfhelp.MyAccountApplication;

import java.util.UUID;

import unnamed.DiagnosticsComponent;
import unnamed.DiagnosticsComponentProvider;
import unnamed.PushTriggerManager;

/**
 * The application object of the tabbed app: the My Account application plus static access to the
 * application context and the system services the tabbed app's classes use.
 */
public class AccessApplication extends MyAccountApplication implements DiagnosticsComponentProvider {
    private static final String PREF_INSTANCE_ID = "instance_id";

    private static AccessApplication sInstance;

    private DiagnosticsComponent diagnosticsComponent;

    /** The context is there from attach on: the widgets' class reads it when the system first makes a receiver. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
        IssueAssistAnalyticsAlert.getInstance().activate();
        BinarySMSListener.addListener(PushTriggerManager.getInstance());
    }

    @Override
    public synchronized DiagnosticsComponent getDiagnosticsComponent() {
        if (diagnosticsComponent == null) {
            diagnosticsComponent = new DiagnosticsComponent(this);
        }
        return diagnosticsComponent;
    }

    public static AccessApplication getInstance() {
        return sInstance;
    }

    public static AccessApplication getAppContext() {
        return sInstance;
    }

    public static AccessApplication getContext() {
        return sInstance;
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) sInstance.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static LayoutInflater getInflater() {
        return (LayoutInflater) sInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static LayoutInflater getLayoutInflater() {
        return getInflater();
    }

    /** The version code of the installed package, as text (sent in request headers). */
    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : Integer.toString(info.versionCode);
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** An id made once per installation and kept in the default preferences. */
    public static synchronized String getInstanceId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sInstance);
        String id = prefs.getString(PREF_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_INSTANCE_ID, id).commit();
        }
        return id;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

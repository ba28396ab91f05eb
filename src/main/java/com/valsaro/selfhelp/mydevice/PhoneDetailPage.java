/*
 * Shows phone details: IMEI, OS release, signal strength in ASU and dBm, model, app version, Wi-Fi
 * level and SIM serial. Signal strength comes from a PhoneStateListener that is registered in
 * onCreate and removed in onDestroy. The other values are gathered off the main thread by
 * RetrievePhoneDetails and copied into fields in onPostExecute. formatPhoneDetails redraws the
 * whole text from the fields. It is called by the listener, by onPostExecute and whenever the
 * window gains focus.
 */
package com.valsaro.selfhelp.mydevice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.view.Window;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.ViewUtils;

public class PhoneDetailPage extends Activity
{

    private TextView phoneDetails;
    /**
     * The string fields start empty, so the page can be drawn before any data arrives. They become
     * null only when the background lookup returns null, which then shows not_available.
     */
    private String imei = "";
    private String softwareVersion = "";
    private int signalStrength = 0;
    private int signalStrengthDBM = 0;
    private String applicationVersion = "";
    private int wifiSignal = 0;
    private String simSerialNum = "";
    private PhoneStateListener callStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.detail_page);
        TextView header = (TextView) findViewById(R.id.title);
        header.setText(R.string.phonedetail_page_header);
        phoneDetails = (TextView) findViewById(R.id.caption);

        // Set up a listener for the phone state.
        callStateListener = new PhoneStateListener()
        {
            // get the signal strength (a value between 0 and 31,
            // or 99 if unknown)
            @Override
            public void onSignalStrengthChanged(int asu)
            {
                // For example, asu 20 gives 20 × 2 − 113 = −73 dBm.
                signalStrength = asu;

                // The following code is not complete as it can not account for the
                // two different ways (UMTS and GSM) to interpret signal strength
                // The following code would be correct for GSM signal strength
                // the calculation for UMTS networks is: dBm = Received Signal Code Power(RSCP) - Ec/Io
                //  where RSCP is the signal strength indicator and Ec/Io is Energy per chip/Noise power density.
                signalStrengthDBM = (asu * 2 - 113);

                formatPhoneDetails();
            }
        };

        // The same listener object is passed again with LISTEN_NONE in onDestroy to stop updates.
        TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Register the listener with the telephony manager
        tManager.listen(callStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
        
        // The results reach the fields only in onPostExecute, on the UI thread.
        new RetrievePhoneDetails().execute();
    }

    @Override
    protected void onDestroy()
    {
        TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // Redrawing on focus gain makes the page show the latest values when the user returns to
        // it.
        if (hasWindowFocus)
        {
            formatPhoneDetails();
        }
    }

    /**
     * All entries are rebuilt every time. A null string shows not_available, while the ints are
     * always printed, zero included.
     */
    public void formatPhoneDetails()
    {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_imei), getResources().getColor(R.color.secondary_text_blue));
        if (imei != null)
        {
            sb.append(' ').append(imei);
        }
        else
        {
            sb.append(' ').append(getResources().getString(R.string.not_available));
        }

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_software_version), getResources().getColor(R.color.secondary_text_blue));
        if (softwareVersion != null)
        {
            sb.append(' ').append(softwareVersion);
        }
        else
        {
            sb.append(' ').append(getResources().getString(R.string.not_available));
        }

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_signal_strength), getResources().getColor(R.color.secondary_text_blue));
        sb.append(' ').append(String.valueOf(signalStrength));

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_signal_strength_dbm), getResources().getColor(R.color.secondary_text_blue));
        sb.append(' ').append(String.valueOf(signalStrengthDBM));

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_build_model), getResources().getColor(R.color.secondary_text_blue));
        if (android.os.Build.MODEL != null)
        {
            sb.append(' ').append(android.os.Build.MODEL);
        }
        else
        {
            sb.append(' ').append(getResources().getString(R.string.not_available));
        }

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_application_version), getResources().getColor(R.color.secondary_text_blue));
        if (applicationVersion != null)
        {
            sb.append(' ').append(applicationVersion);
        }
        else
        {
            sb.append(' ').append(getResources().getString(R.string.not_available));
        }

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_wifi_signal), getResources().getColor(R.color.secondary_text_blue));
        sb.append(' ').append(String.valueOf(wifiSignal));

        ViewUtils.appendColoredText(sb, getString(R.string.phone_info_sim_number), getResources().getColor(R.color.secondary_text_blue));
        if (simSerialNum != null)
        {
            sb.append(' ').append(String.valueOf(simSerialNum));
        }
        else
        {
            sb.append(' ').append(getResources().getString(R.string.not_available));
        }

        phoneDetails.setText(sb);
    }

    /**
     * Values are gathered into the task's own fields in doInBackground. The activity's fields are
     * written only in onPostExecute, so they change only on the UI thread.
     */
    private class RetrievePhoneDetails extends AsyncTask<Void, Void, Void>
    {
        private String mIMEI = "";
        private String mSoftwareVersion = "";
        private String mApplicationVersion = "";
        private int mWifiSignal = 0;
        private String mSimSerialNum = "";

        @Override
        protected Void doInBackground(Void... params)
        {
            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            mIMEI = mTelephonyMgr.getDeviceId();
            mSoftwareVersion = android.os.Build.VERSION.RELEASE;

            PackageManager packageManager = getPackageManager();
            try
            {
                // The package is looked up by this literal name. If the lookup fails,
                // mApplicationVersion stays "" and the version shows blank.
                PackageInfo pi = packageManager.getPackageInfo("com.valsaro.selfhelp", 0);
                mApplicationVersion = pi.versionName;
            }
            catch (Exception e)
            {
            }

            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // calculateSignalLevel maps the RSSI onto 5 levels, 0 to 4, with 4 the strongest.
            mWifiSignal = WifiManager.calculateSignalLevel(info.getRssi(), 5);

            mSimSerialNum = mTelephonyMgr.getSimSerialNumber();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Copying here and then calling formatPhoneDetails shows the gathered values alongside
            // the current signal strength.
            imei = mIMEI;
            softwareVersion = mSoftwareVersion;
            applicationVersion = mApplicationVersion;
            wifiSignal = mWifiSignal;
            simSerialNum = mSimSerialNum;

            formatPhoneDetails();
        }
    }

}

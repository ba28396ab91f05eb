/*
 * Captures one reported network issue together with device and SIM identifiers and the call and
 * location details passed in, as a serializable record. The constructor reads the identifiers and
 * stamps the current time once. It encodes IMEI, IMSI and SIM serial with DataEncoder and then
 * Base64. After construction, only the sent flag and the failed-attempt count can change. The
 * issue type yields either a fixed English label or a localized label from app resources.
 */
package com.valsaro.pr.mytmobile.data;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.DataEncoder;
import unnamed.DeviceInfo2;

public class ReportIssueData implements Serializable
{
    // issue type(s)
    public static final int ERROR_TYPE_DROPPED_CALL = 1;
    public static final int ERROR_TYPE_CALL_SETUP_FAILURE = 2;
    public static final int ERROR_TYPE_DATA_SESSION_SETUP_FAILURE = 3;
    public static final int ERROR_TYPE_DROPPED_DATA_SESSION = 4;
    public static final int ERROR_TYPE_NO_COVERAGE = 5;
    public static final int ERROR_TYPE_WIFI_CALL_DROP = 6;
    public static final int ERROR_TYPE_WIFI_CALL_SETUP_FAILURE = 7;
    public static final int ERROR_TYPE_ENTER_ROAMING = 8;
    public static final int ERROR_TYPE_AIRPLANE_MODE_ON = 9;
    public static final int ERROR_TYPE_AIRPLANE_MODE_OFF = 10;

    // static member(s)
    private static final long serialVersionUID = 300L;

    // member(s)
    private CallInfoData mCallInfoData;
    private String mDeviceModel;
    private int mFailedAttempts;
    private String mIccid;
    private String mImei;
    private String mImsi;
    private boolean mSent;
    /**
     * Holds one of the ERROR_TYPE_ constants; any other value is kept as given and only shows up
     * as an unknown label.
     */
    private int mIssueType;
    private LocationData mLocationData;
    private String mOsVersion;
    private long mTimeStamp;

    /**
     * Constructor
     */
    public ReportIssueData(int issueType, CallInfoData callInfoData, LocationData locationData)
    {
        // The IMEI bytes (default charset) go through DataEncoder.encode and then Base64 with
        // NO_WRAP, so getImei returns single-line encoded text rather than the raw identifier.
        mImei = new String(Base64.encodeToString(DataEncoder.encode(DeviceInfo2.getImei().getBytes()), Base64.NO_WRAP));
        mImsi = new String(Base64.encodeToString(DataEncoder.encode(DeviceInfo2.getImsi().getBytes()), Base64.NO_WRAP));
        // The OS release and a "manufacturer model" string come from android.os.Build and describe
        // the device that built the report.
        mOsVersion = Build.VERSION.RELEASE;
        mDeviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        // The SIM serial is read from the application's TelephonyManager and encoded the same way
        // as the IMEI and IMSI.
        mIccid = new String(Base64.encodeToString(DataEncoder.encode(AccessApplication.getTelephonyManager().getSimSerialNumber().getBytes()), Base64.NO_WRAP));

        mIssueType = issueType;
        mCallInfoData = callInfoData;
        mLocationData = locationData;
        // A new report starts unsent with zero failed attempts, and its timestamp is epoch
        // milliseconds at construction.
        mSent = false;
        mTimeStamp = System.currentTimeMillis();
        mFailedAttempts = 0;
    }

    /**
     * Getters
     */
    public boolean IsSent()
    {
        return mSent;
    }

    public CallInfoData getCallInfoData()
    {
        return mCallInfoData;
    }

    public String getDeviceModel()
    {
        return mDeviceModel;
    }

    public int getFailedAttempts()
    {
        return mFailedAttempts;
    }

    public String getIccid()
    {
        return mIccid;
    }

    public String getImei()
    {
        return (mImei);
    }

    public String getImsi()
    {
        return mImsi;
    }

    public int getIssueType()
    {
        return mIssueType;
    }

    public String getIssueTypeString()
    {
        // Gives a fixed English label regardless of locale; for example, type 5 gives "No
        // Coverage" and an unrecognized type such as 0 gives "Unknown".
        String str;
        switch(mIssueType)
        {
            case ERROR_TYPE_CALL_SETUP_FAILURE
                    : str = "Call Setup Failure"; break;
            case ERROR_TYPE_DATA_SESSION_SETUP_FAILURE
                    : str = "Session Setup Failure"; break;
            case ERROR_TYPE_DROPPED_CALL
                    : str = "Dropped Call"; break;
            case ERROR_TYPE_DROPPED_DATA_SESSION
                    : str = "Dropped Data Session"; break;
            case ERROR_TYPE_NO_COVERAGE
                    : str = "No Coverage"; break;
            case ERROR_TYPE_WIFI_CALL_SETUP_FAILURE
                    : str = "WiFi Call Setup Failure"; break;
            case ERROR_TYPE_WIFI_CALL_DROP
                    : str = "WiFi Call Drop"; break;
            case ERROR_TYPE_ENTER_ROAMING
                    : str = "Enter To Roaming"; break;
            case ERROR_TYPE_AIRPLANE_MODE_ON
                    : str = "Airplane Mode ON"; break;
            case ERROR_TYPE_AIRPLANE_MODE_OFF
                    : str = "Airplane Mode OFF"; break;
            default : str = "Unknown"; break;
        }

        return (str);
    }

    public String getIssueTypeStringLocale()
    {
        String str;

        // Labels are looked up through the application context on each call, so they follow
        // current resources; an unknown type yields "" here rather than "Unknown".
        final Context context = AccessApplication.getAppContext();
        switch(mIssueType)
        {
            case ERROR_TYPE_CALL_SETUP_FAILURE
                    : str = context.getString(R.string.network_issue_assist_error_call_setup_failure); break;
            case ERROR_TYPE_DROPPED_CALL
                    : str = context.getString(R.string.network_issue_assist_error_call_dropped); break;
            case ERROR_TYPE_DATA_SESSION_SETUP_FAILURE
                    : str = context.getString(R.string.network_issue_assist_error_data_session_setup_failure); break;
            case ERROR_TYPE_DROPPED_DATA_SESSION
                    : str = context.getString(R.string.network_issue_assist_error_data_session_dropped); break;
            case ERROR_TYPE_NO_COVERAGE
                    : str = context.getString(R.string.network_issue_assist_error_no_coverage); break;
            case ERROR_TYPE_WIFI_CALL_SETUP_FAILURE
                    : str = context.getString(R.string.network_issue_assist_error_wifi_call_setup_failure); break;
            case ERROR_TYPE_WIFI_CALL_DROP
                    : str = context.getString(R.string.network_issue_assist_error_wifi_call_dropped); break;
            case ERROR_TYPE_ENTER_ROAMING
                    : str = context.getString(R.string.network_issue_assist_error_roaming); break;
            case ERROR_TYPE_AIRPLANE_MODE_ON
                    : str = context.getString(R.string.network_issue_assist_error_airplane_mode_on); break;
            case ERROR_TYPE_AIRPLANE_MODE_OFF
                    : str = context.getString(R.string.network_issue_assist_error_airplane_mode_off); break;
            default : str = ""; break;
        }

        return (str);
    }

    public LocationData getLocationData()
    {
        return mLocationData;
    }

    public String getOsVersion()
    {
        return mOsVersion;
    }

    public long getTimeStamp()
    {
        return mTimeStamp;
    }

    /**
     * Setters
     */
    public void setFailedAttempts(int numFailedAttempts)
    {
        // Stores the count as given rather than incrementing it, so retry counting is left to the
        // caller.
        mFailedAttempts = numFailedAttempts;
    }

    public void setIsSent(boolean isSent)
    {
        // This and setFailedAttempts are the only mutators; all other fields stay as the
        // constructor set them.
        mSent = isSent;
    }
}

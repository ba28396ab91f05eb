/*
 * Holds one APN record and exposes it through getters that turn missing boxed numbers into fixed
 * defaults. The record is filled either from the first row of a telephony cursor by fromCursor or
 * by Gson through the SerializedName keys. ApnSettingsTest builds one from the preferred-APN query
 * and passes it to its contracts for matching. logObject writes the fields to the debug log with
 * the password masked.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import java.io.Serializable;

import unnamed.LogFormat;

public class ApnSettings implements Serializable {

    /**
     * Equal to the -1 that Cursor.getColumnIndex returns for an absent column; fromCursor stores
     * it in bearer when the provider has no bearer column, so getBearer then reports -1.
     */
    static final int BEARER_UNAVAILABLE = -1;

    /**
     * JSON keys for the SerializedName annotations below. They are camel-case, while fromCursor
     * reads the provider's own lower-case column names such as authtype, mmsport and user.
     */
    static final String PARAM_APN = "apn";
    static final String PARAM_TYPE = "type";
    static final String PARAM_AUTH_TYPE = "authType";
    static final String PARAM_MCC = "mcc";
    static final String PARAM_MNC = "mnc";
    static final String PARAM_MMSC = "mmsc";
    static final String PARAM_MMS_PORT = "mmsPort";
    static final String PARAM_MMS_PROXY = "mmsProxy";
    static final String PARAM_NAME = "name";
    static final String PARAM_PASSWORD = "password";
    static final String PARAM_PORT = "port";
    static final String PARAM_PROXY = "proxy";
    static final String PARAM_SERVER = "server";
    static final String PARAM_USERNAME = "username";
    static final String PARAM_BEARER = "bearer";

    private static final long serialVersionUID = 6649182272119317394L;

    @SerializedName(PARAM_APN)
    private String apn;

    @SerializedName(PARAM_TYPE)
    private String type;

    /**
     * Boxed so that JSON without this key leaves it null, which getAuthType maps to -1. port and
     * mmsPort are boxed the same way and map to 0 instead.
     */
    @SerializedName(PARAM_AUTH_TYPE)
    private Integer authType;

    @SerializedName(PARAM_MCC)
    private int mcc;

    @SerializedName(PARAM_MNC)
    private int mnc;

    @SerializedName(PARAM_MMSC)
    private String mmsc;

    @SerializedName(PARAM_MMS_PORT)
    private Integer mmsPort;

    @SerializedName(PARAM_MMS_PROXY)
    private String mmsProxy;

    @SerializedName(PARAM_NAME)
    private String name;

    @SerializedName(PARAM_PASSWORD)
    private String password;

    @SerializedName(PARAM_PORT)
    private Integer port;

    @SerializedName(PARAM_PROXY)
    private String proxy;

    @SerializedName(PARAM_SERVER)
    private String server;

    @SerializedName(PARAM_USERNAME)
    private String username;

    @SerializedName(PARAM_BEARER)
    private int bearer;

    /**
     * Reads only the first row. It returns null when the cursor has no rows, and otherwise copies
     * each column looked up by name. moveToFirst repositions the cursor, so a caller that already
     * moved it still gets row one. The cursor is left open for the caller to close.
     */
    static ApnSettings fromCursor(Cursor apnCursor) {
        ApnSettings apn = null;
        if (apnCursor.moveToFirst()) {
            apn = new ApnSettings();
            apn.apn = apnCursor.getString(apnCursor.getColumnIndex("apn"));
            apn.type = apnCursor.getString(apnCursor.getColumnIndex("type"));
            apn.authType = apnCursor.getInt(apnCursor.getColumnIndex("authtype"));
            apn.mcc = apnCursor.getInt(apnCursor.getColumnIndex("mcc"));
            apn.mnc = apnCursor.getInt(apnCursor.getColumnIndex("mnc"));
            apn.mmsc = apnCursor.getString(apnCursor.getColumnIndex("mmsc"));
            apn.mmsPort = apnCursor.getInt(apnCursor.getColumnIndex("mmsport"));
            apn.mmsProxy = apnCursor.getString(apnCursor.getColumnIndex("mmsproxy"));
            apn.password = apnCursor.getString(apnCursor.getColumnIndex("password"));
            apn.port = apnCursor.getInt(apnCursor.getColumnIndex("port"));
            apn.proxy = apnCursor.getString(apnCursor.getColumnIndex("proxy"));
            apn.server = apnCursor.getString(apnCursor.getColumnIndex("server"));
            apn.username = apnCursor.getString(apnCursor.getColumnIndex("user"));
            // Bearer alone is looked up defensively. A missing column leaves bearer at
            // BEARER_UNAVAILABLE instead of reading index -1.
            int index = apnCursor.getColumnIndex("bearer");
            if (index != BEARER_UNAVAILABLE) {
                apn.bearer = apnCursor.getInt(index);
            } else {
                apn.bearer = BEARER_UNAVAILABLE;
            }
        }
        return apn;
    }

    public String getApn() {
        return apn;
    }

    /**
     * Returns -1 when authType is null, for example after deserializing JSON without the authType
     * key; fromCursor always assigns a value.
     */
    public int getAuthType() {
        return authType == null ? -1 : authType;
    }

    public int getBearer() {
        return bearer;
    }

    public int getMcc() {
        return mcc;
    }

    /**
     * Returns 0 when mmsPort is null, as after deserializing JSON without the key.
     */
    public int getMmsPort() {
        return mmsPort == null ? 0 : mmsPort;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsc() {
        return mmsc;
    }

    public int getMnc() {
        return mnc;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns 0 when port is null, the same rule as getMmsPort.
     */
    public int getPort() {
        return port == null ? 0 : port;
    }

    public String getProxy() {
        return proxy;
    }

    public String getServer() {
        return server;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Writes message first and then one debug line per field, each value passed through
     * LogFormat.format. The primitive ints are boxed before formatting.
     */
    void logObject(String message) {
        DebugLog.debug(message);
        DebugLog.debug("apn = " + LogFormat.format(apn));
        DebugLog.debug("type = " + LogFormat.format(type));
        DebugLog.debug("authType = " + LogFormat.format(authType));
        DebugLog.debug("mcc = " + LogFormat.format(Integer.valueOf(mcc)));
        DebugLog.debug("mnc = " + LogFormat.format(Integer.valueOf(mnc)));
        DebugLog.debug("mmsc = " + LogFormat.format(mmsc));
        DebugLog.debug("mmsPort = " + LogFormat.format(mmsPort));
        DebugLog.debug("mmsProxy = " + LogFormat.format(mmsProxy));
        // the password itself is never written to the log
        DebugLog.debug("password = " + LogFormat.format(password == null ? null : "***"));
        DebugLog.debug("port = " + LogFormat.format(port));
        DebugLog.debug("proxy = " + LogFormat.format(proxy));
        DebugLog.debug("server = " + LogFormat.format(server));
        DebugLog.debug("username = " + LogFormat.format(username));
        DebugLog.debug("bearer = " + LogFormat.format(Integer.valueOf(bearer)));
    }
}

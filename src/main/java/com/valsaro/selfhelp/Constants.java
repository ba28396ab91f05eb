package com.valsaro.selfhelp;

/**
 * Shared constant values
 */
public class Constants {

    /**
     * The device server MSISDN of the built-in server set: blank, meaning no override, so the
     * number the network reports for this device is used. MyAccountPersistence returns it when no
     * override is stored, and the debug server picker stores it for the built-in entry.
     */
    public static final String DEVICE_NETWORK_MSISDN = "";

}

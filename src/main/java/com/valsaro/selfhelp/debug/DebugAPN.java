package com.valsaro.selfhelp.debug;

import android.content.Context;
import android.net.Uri;

public class DebugAPN
{
    private static Uri URI_APN_CARRIERS = Uri.parse("content://telephony/carriers");
    private static Uri URI_APN_PREFERRED = Uri.parse("content://telephony/carriers/preferapn");

    private static String[] COLS_PREFERRED = new String[]{"apn"};
    private static String[] COLS_CARRIER = new String[]{"_id", "apn"};

    /**
     * Returns null for every context, so callers must handle a null APN name.
     */
    public static String getPreferredAPN(Context context)
    {
        return null;
    }

    /**
     * canChangeServers
     * Determines if we have a certain APN name to set for switching servers.
     * @param context - Context
     * @param apnName - The name of the APN to look for
     * @return - true when the APN was found
     */
    public static boolean canChangeServers(Context context, String apnName)
    {
        // getAPNIndex returns -1 for every input, so this always returns false and no APN name
        // counts as available.
        return getAPNIndex(context, apnName) != -1;
    }

    public static boolean setAPN(String apnName)
    {
        return false;
    }

    private static int getAPNIndex(Context context, String apnName)
    {
        return -1;
    }

    private static boolean setDefaultAPN(Context context, int apnIndex)
    {
        return false;
    }

}

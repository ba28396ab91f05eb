package com.valsaro.selfhelp.debug;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valsaro.selfhelp.MyAccountApplication;

public class DebugAPN
{
    private static Uri URI_APN_CARRIERS = Uri.parse("content://telephony/carriers");
    private static Uri URI_APN_PREFERRED = Uri.parse("content://telephony/carriers/preferapn");

    private static String[] COLS_PREFERRED = new String[]{"apn"};
    private static String[] COLS_CARRIER = new String[]{"_id", "apn"};

    /**
     * Returns null when the phone's APN provider has no preferred APN or can't be read, so callers
     * must handle a null APN name.
     */
    public static String getPreferredAPN(Context context)
    {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(URI_APN_PREFERRED, COLS_PREFERRED, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            // No APN provider, or no permission to read it
        } finally {
            if (c != null) {
                c.close();
            }
        }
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
        // getAPNIndex returns -1 when the APN provider is absent or holds no such APN, so no server
        // change is possible then.
        return getAPNIndex(context, apnName) != -1;
    }

    public static boolean setAPN(String apnName)
    {
        Context context = MyAccountApplication.getContext();
        int apnIndex = getAPNIndex(context, apnName);
        return apnIndex != -1 && setDefaultAPN(context, apnIndex);
    }

    private static int getAPNIndex(Context context, String apnName)
    {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(URI_APN_CARRIERS, COLS_CARRIER, "apn = ?", new String[]{apnName}, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            // No APN provider, or no permission to read it
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    private static boolean setDefaultAPN(Context context, int apnIndex)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("apn_id", apnIndex);
            return context.getContentResolver().update(URI_APN_PREFERRED, values, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

}

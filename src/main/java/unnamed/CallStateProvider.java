package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

/** Reads the phone's call state and the number of the latest call in the call log. */
public final class CallStateProvider {

    private CallStateProvider() {
    }

    /**
     * @return the current state, or null when the phone has no telephony service
     */
    public static CallState getCallState(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        return new CallState(telephony.getCallState(), getLastCallNumber(context));
    }

    private static String getLastCallNumber(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE},
                    null, null, CallLog.Calls.DATE + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            DebugLog.logException(e, CallStateProvider.class.getSimpleName() + ".getLastCallNumber(): Failed.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

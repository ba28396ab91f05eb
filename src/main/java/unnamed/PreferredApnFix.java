/*
 * Reads the preferred APN's row id from the telephony carriers provider, opens the system APN
 * editor on that row, then dismisses the test result. When no preferred APN is found, only a debug
 * line is written and the result stays shown.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.view.View;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** APN settings result option: opens the APN editor on the preferred APN and dismisses the result. */
public class PreferredApnFix extends FixAction {
    private static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");

    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public PreferredApnFix(AbstractTestResultActivity activity) {
        super(activity, R.string.fix_preferred_apn);
    }

    @Override
    public void onClick(View view) {
        try {
            long id = getPreferredApnId();
            // Any id of 0 or more counts as found; getPreferredApnId gives -1 both for a null
            // cursor and for an empty result.
            if (id >= 0) {
                // The edit URI is the carriers URI with the id appended, so id 7 gives the
                // carriers URI ending in /7.
                getActivity().startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(CARRIERS_URI, id)));
                // Dismissed only after startActivity returns, so the result stays shown if
                // starting the editor throws.
                getActivity().dismissResult();
            } else {
                DebugLog.d(getClass().getSimpleName() + ".onClick(): No preferred APN.");
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }

    /**
     * The row id of the preferred APN, or -1 when there is none.
     */
    private long getPreferredApnId() {
        Cursor cursor = getActivity().getContentResolver().query(PREFERRED_APN_URI,
                new String[] { BaseColumns._ID }, null, null, null);
        if (cursor == null) {
            return -1L;
        }
        try {
            // Only the first row's _ID column is read, and the finally block closes the cursor on
            // both paths.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
        }
    }
}

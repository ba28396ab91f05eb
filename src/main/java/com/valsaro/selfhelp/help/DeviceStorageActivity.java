/*
 * Lets the user clear outgoing calls, incoming and missed calls, and unlocked SMS and MMS, and
 * opens the app settings screen. SetLogCount counts each kind off the UI thread and adds the
 * counts to the checkbox labels. It runs on every resume and again after a clear. The clear button
 * opens a confirmation dialog, or a prompt to select something if no box is checked. Confirming
 * copies the checkbox states into a BitSet for ClearLogsTask, which deletes the selected kinds,
 * resets the boxes and shows a completion dialog. On data-only devices the call checkboxes are
 * hidden and the call log is neither counted nor cleared.
 */
package com.valsaro.selfhelp.help;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.BitSet;

public class DeviceStorageActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener
{
    /**
     * Holds whichever dialog the clear button opened last, either the confirmation or the
     * selection prompt; the dialog click handler compares against it.
     */
    private PopupDialog mConfirmDialog;
    private LoadingView mLoadingView;
    private CheckBox mOutgoingCallsCheckBox;
    private CheckBox mIncomingCallsCheckBox;
    private CheckBox mSmsAndMmsCheckBox;
    private LinearLayout mCheckBoxLayout;
    /**
     * These are indices into both the selection BitSet and the count list. JUST_SMS shares index 2
     * with SMS_MMS because the BitSet holds one combined SMS/MMS bit, while the count list keeps
     * separate SMS and MMS counts at indices 2 and 3.
     */
    private static final int INCOMING_CALLS = 0;
    private static final int OUTGOING_CALLS = 1;
    private static final int SMS_MMS = 2;
    private static final int JUST_SMS = 2;
    private static final int JUST_MMS = 3;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.device_storage);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.hide();
        mCheckBoxLayout = (LinearLayout) findViewById(R.id.clear_log_layout);
        mCheckBoxLayout.setVisibility(View.VISIBLE);
        mIncomingCallsCheckBox = (CheckBox) findViewById(R.id.ats_incoming_missed_calls);
        mOutgoingCallsCheckBox = (CheckBox) findViewById(R.id.ats_outgoing_calls);
        mSmsAndMmsCheckBox = (CheckBox) findViewById(R.id.ats_sms_mms_messages);
        findViewById(R.id.clear_button).setOnClickListener(this);
        findViewById(R.id.ats_unused_apps).setOnClickListener(this);
        findViewById(R.id.ats_storage_cleanup).setOnClickListener(this);

        // Call checkboxes are hidden, not removed, so the fields stay non-null and can still be
        // read and reset elsewhere.
        if (DeviceConfig.isDeviceDataOnly()) {
            mIncomingCallsCheckBox.setVisibility(View.GONE);
            mOutgoingCallsCheckBox.setVisibility(View.GONE);
        }

        Metrics.addPageMetric("TIP", "DEVICE_STORAGE");
    }

    @Override
    protected void onResume()
    {
        // Counting on every resume picks up changes made while the user was away from this screen.
        super.onResume();
        // Update the checkbox text and the log count
        new SetLogCount().execute((Void) null);
    }

    @Override
    public void onClick(View view)
    {

        int id = view.getId();
        if (id == R.id.clear_button)
        {

            // Only do the clear if at least one of the checkboxes is checked
            if (mOutgoingCallsCheckBox.isChecked() || mIncomingCallsCheckBox.isChecked() ||
                    mSmsAndMmsCheckBox.isChecked())
            {
                // The confirmation dialog only appears here. The actual clearing starts later, in
                // the dialog click handler.
                mConfirmDialog = PopupDialog.create(this, getText(R.string.ats_device_storage_dialog_title), 0,
                        getString(R.string.ats_device_storage_dialog_content),
                        getString(R.string.cancel), getString(R.string.ats_device_storage_clear_logs),
                        this, this, null, true);
            }

            // No checkboxes checked
            else
            {
                mConfirmDialog = PopupDialog.create(this, getText(R.string.ats_device_make_selection_title), 0,
                        getString(R.string.ats_device_make_selection_content),
                        getString(R.string.cancel), null, this, this, null, true);
            }

            return;
        }
        else if (id == R.id.ats_unused_apps)
        {
            try
            {
                Metrics.addTransactionMetric("AUTOMATED_TROUBLESHOOTING", "Uninstall Apps");
                // Both the unused-apps and storage-cleanup entries open the same app-management
                // settings screen and differ only in the metric they record.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivity(intent);
            }
            catch (Exception e)
            {
                // Ignore failures to open the settings screen
            }
            return;
        }
        else if (id == R.id.ats_storage_cleanup)
        {
            try
            {
                Metrics.addTransactionMetric("AUTOMATED_TROUBLESHOOTING", "Storage Clean Up");
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivity(intent);
            }
            catch (Exception e)
            {
                // Ignore failures to open the settings screen
            }
            return;
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton)
    {
        // Clearing starts only from BUTTON_NEGATIVE. BUTTON_POSITIVE, and any other button on the
        // confirmation dialog, just dismisses it.
        switch (whichButton)
        {
            case DialogInterface.BUTTON_POSITIVE:
                dialogInterface.dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // The completion dialog from ClearLogsTask is never stored in mConfirmDialog, so
                // its buttons only dismiss it.
                if (dialogInterface == mConfirmDialog)
                {
                    mLoadingView.setLoadingState(R.string.processing);
                    // The checkboxes are hidden while clearing and shown again in
                    // ClearLogsTask.onPostExecute.
                    mCheckBoxLayout.setVisibility(View.GONE);
                    // The checkbox states are copied here on the UI thread, so the background task
                    // reads only the BitSet and never the views.
                    BitSet selections = new BitSet();
                    selections.set(INCOMING_CALLS, mIncomingCallsCheckBox.isChecked());
                    selections.set(OUTGOING_CALLS, mOutgoingCallsCheckBox.isChecked());
                    selections.set(SMS_MMS, mSmsAndMmsCheckBox.isChecked());

                    new ClearLogsTask().execute(selections);
                }

                dialogInterface.dismiss();
                break;
        }
    }

    private class ClearLogsTask extends AsyncTask<BitSet, Void, Integer>
    {
        @Override
        protected Integer doInBackground(BitSet ... params)
        {

            // If execute() was called with no arguments, nothing is deleted.
            if (params.length <= 0)
                return new Integer(0);

            BitSet selections = params[0];

            ContentResolver cr = getContentResolver();
            if (cr != null)
            {
                try
                {
                    // The data-only check is repeated here, so call log entries are never deleted
                    // on such devices even if a bit is set.
                    if (selections.get(OUTGOING_CALLS) && !DeviceConfig.isDeviceDataOnly())
                    {
                        // Builds an unparameterised where clause from the CallLog constants, for
                        // example " type = 2" for outgoing calls.
                        String where = String.format(" %s = %d", android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.OUTGOING_TYPE);
                        cr.delete(android.provider.CallLog.Calls.CONTENT_URI, where, null);
                    }

                    if (selections.get(INCOMING_CALLS) && !DeviceConfig.isDeviceDataOnly())
                    {
                        // Incoming and missed calls are cleared together: for example " type = 1
                        // or type = 3".
                        String where = String.format(" %s = %d or %s = %d", android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE, android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.MISSED_TYPE);
                        cr.delete(android.provider.CallLog.Calls.CONTENT_URI, where, null);
                    }

                    if (selections.get(SMS_MMS))
                    {
                        Uri uriSMSURI = Uri.parse("content://sms/");
                        // Only unlocked messages are deleted; rows with locked set to anything
                        // other than 0 are kept.
                        cr.delete(uriSMSURI, "locked = 0", null);

                        Uri uriMMSURI = Uri.parse("content://mms/");
                        cr.delete(uriMMSURI, "locked = 0", null);
                    }
                }
                catch (Exception exception)
                {
                    // A failure skips every delete after it in this order, yet the clear metric
                    // below is still recorded.
                    Utils.e(exception.getMessage());
                }
                Metrics.addTransactionMetric("AUTOMATED_TROUBLESHOOTING", "Clear Logs");
            }

            return new Integer(0);
        }

        @Override
        protected void onPostExecute(Integer value)
        {
            // Recounting refreshes the checkbox labels so they show what is left after the
            // deletes.
            new SetLogCount().execute((Void) null);
            if (!DeviceConfig.isDeviceDataOnly()) {
                mOutgoingCallsCheckBox.setChecked(false);
                mIncomingCallsCheckBox.setChecked(false);
            }
            mSmsAndMmsCheckBox.setChecked(false);
            // The completion dialog is not created while the activity is finishing.
            if (!isFinishing())
            {
                PopupDialog.create(DeviceStorageActivity.this,
                        getText(R.string.ats_device_storage_title), 0,
                        getString(R.string.ats_confirmation_content), null,
                        getString(R.string.close), DeviceStorageActivity.this,
                        DeviceStorageActivity.this, null, true);
            }
            mLoadingView.hide();
            mCheckBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    private class SetLogCount extends AsyncTask<Void, Void, ArrayList<Integer>>
    {
        @Override
        protected ArrayList<Integer> doInBackground(Void ... params)
        {
            // Holds 4 slots, indexed by INCOMING_CALLS 0, OUTGOING_CALLS 1, JUST_SMS 2 and
            // JUST_MMS 3.
            ArrayList<Integer> results = new ArrayList<Integer>(4);
            ContentResolver cr = getContentResolver();
            if (cr != null)
            {
                // Slots are pre-filled with 0, so any count that is skipped (data-only devices) or
                // whose query fails reads as 0.
                for (int i = 0, n = 4; i < n; ++i)
                {
                    results.add(new Integer(0));
                }

                try
                {
                    if (!DeviceConfig.isDeviceDataOnly()) {
                        // Get the outgoing call entries
                        String where = String.format(" %s = %d", android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.OUTGOING_TYPE);
                        // A null projection is fine here because only the row count is used.
                        Cursor callLogs = cr.query(android.provider.CallLog.Calls.CONTENT_URI, null, where, null, null);

                        if (callLogs != null)
                        {
                            results.set(OUTGOING_CALLS, new Integer(callLogs.getCount()));
                            callLogs.close();
                        }

                        where = String.format(" %s = %d or %s = %d", android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE, android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.MISSED_TYPE);
                        callLogs = cr.query(android.provider.CallLog.Calls.CONTENT_URI, null, where, null, null);

                        if (callLogs != null)
                        {
                            results.set(INCOMING_CALLS, new Integer(callLogs.getCount()));
                            callLogs.close();
                        }
                    }
                    Uri uriSMSURI = Uri.parse("content://sms/");
                    // This counts every SMS row, locked ones included, although clearing removes
                    // only the unlocked ones.
                    Cursor sms = cr.query(uriSMSURI, null, null, null, null);

                    if (sms != null)
                    {
                        results.set(JUST_SMS, new Integer(sms.getCount()));
                        sms.close();
                    }

                    Uri uriMMSURI = Uri.parse("content://mms/");
                    sms = cr.query(uriMMSURI, null, null, null, null);

                    if (sms != null)
                    {
                        results.set(JUST_MMS, new Integer(sms.getCount()));
                        sms.close();
                    }
                }
                catch (Exception exception)
                {
                    Utils.e(exception.getMessage());
                }
            }

            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> resultsArray)
        {

            // Each label is reset with setText before appending, so repeated runs do not pile up
            // counts.
            mSmsAndMmsCheckBox.setText(R.string.ats_sms_and_mms_messages);
            // SMS and MMS share one label; for example, 5 SMS and 2 MMS give " (7)".
            mSmsAndMmsCheckBox.append(" (" + (resultsArray.get(JUST_SMS).intValue() + resultsArray.get(JUST_MMS).intValue()) + ")");
            mIncomingCallsCheckBox.setText(R.string.ats_incoming_and_missed_calls);
            mOutgoingCallsCheckBox.setText(R.string.ats_outgoing_calls);
            mIncomingCallsCheckBox.append(" (" + resultsArray.get(INCOMING_CALLS) + ")");
            mOutgoingCallsCheckBox.append(" (" + resultsArray.get(OUTGOING_CALLS) + ")");
        }

    }
}

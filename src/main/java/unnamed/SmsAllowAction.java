package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.DialogInterface;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.TextMessagesResultActivity;
import com.valsaro.selfhelp.R;

/**
 * Option of the text messages result dialog: after the user confirms, allows this app to write
 * text messages, deletes the messages that are not locked and shows the new counts.
 */
public class SmsAllowAction extends FixAction {
    private final TextMessagesResultActivity activity;

    public SmsAllowAction(TextMessagesResultActivity activity) {
        super(activity, R.string.delete_text_messages);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TextMessagesResultActivity.showConfirmDialog(activity, activity.getString(R.string.delete_text_messages_prompt),
                new DeleteConfirmListener());
    }

    private void deleteMessages() {
        try {
            TextMessagesResultActivity.grantSmsAccess(activity);
            activity.getContentResolver().delete(TextMessagesResultActivity.getSmsUri(), "locked = ?", new String[] { "0" });
            activity.dismissResult();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".deleteMessages(): Failed.");
        }
        int received = SettingsReader.readReceivedCount(activity);
        int sent = SettingsReader.readSentCount(activity);
        if (received != -1 && sent != -1) {
            TextMessagesResultActivity.setReceivedCount(activity, received);
            TextMessagesResultActivity.setSentCount(activity, sent);
            TextMessagesResultActivity.refreshCounts(activity);
        }
    }

    /** Yes of the confirmation: deletes the messages. */
    private class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            deleteMessages();
        }
    }
}

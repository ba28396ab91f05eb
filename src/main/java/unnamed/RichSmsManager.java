package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

import java.util.ArrayList;

/**
 * Shows the kept rich messages when they apply: a rich SMS whose text contains a kept rich SMS
 * message's match text, and after a call the post-call message kept for the number called.
 * Declined messages are not shown.
 */
public final class RichSmsManager {
    private static final RichSmsManager INSTANCE = new RichSmsManager();

    private RichSmsManager() {
    }

    public static RichSmsManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return true when the SMS is a rich SMS and its message was shown
     */
    public boolean handleMessage(String body) {
        RichSmsData message = RichSmsSecondaryStore.load().getSmsByMatchString(body);
        if (message == null || message.isDeclined()) {
            return false;
        }
        show(AccessApplication.getAppContext(), message);
        return true;
    }

    /**
     * Shows the post-call message kept for the number, if any.
     */
    public boolean handleCall(Context context, String number) {
        RichSmsData message = RichSmsPrimaryStore.load().findCallWithPhone(number);
        if (message == null) {
            return false;
        }
        show(context, message);
        return true;
    }

    private void show(Context context, RichSmsData message) {
        try {
            ArrayList<RichSmsData> messages = new ArrayList<RichSmsData>();
            messages.add(message);
            Intent intent = new Intent(context, RichSmsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(RichSmsActivity.richSmsDataKey, messages);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".show(): Failed.");
        }
    }
}

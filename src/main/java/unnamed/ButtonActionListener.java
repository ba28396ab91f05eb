package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.data.RichSmsData.ButtonConfig;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

/**
 * A rich SMS button that opens its target outside the app (action 2, a web page; 3, a market
 * page); the message is done with and the next one is shown.
 */
public class ButtonActionListener implements View.OnClickListener {
    private final RichSmsActivity activity;
    private final ButtonConfig button;

    public ButtonActionListener(RichSmsActivity activity, ButtonConfig button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.trackButtonClick(RichSmsData.actionTypeToString(button.getAction()), button.getTitle());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getTarget()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(intent);
            DefaultClickListener.dropCurrent(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}

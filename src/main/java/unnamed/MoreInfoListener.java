package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/**
 * GBA popup button "Get more info": closes the popup and its activity and opens the more-information link.
 */
public class MoreInfoListener implements View.OnClickListener {

    private final Activity activity;

    private final String url;

    private final ConnectionDialog dialog;

    public MoreInfoListener(Activity activity, String url, ConnectionDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            UrlHandler.open(activity, url);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
        activity.finish();
    }
}

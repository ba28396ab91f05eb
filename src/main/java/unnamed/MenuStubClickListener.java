package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/** Click on the header's menu area on devices with a menu key: opens the options menu. */
public class MenuStubClickListener implements View.OnClickListener {
    private final Activity activity;

    public MenuStubClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.openOptionsMenu();
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}

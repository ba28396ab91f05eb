package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.ApplicationSupportActivity;

/**
 * "Uninstall" / "Uninstall updates" of App Support: asks the system to uninstall the package shown in the details.
 */
public class UninstallListener implements OnClickListener {

    private final ApplicationSupportActivity activity;

    public UninstallListener(ApplicationSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // the details pane keeps the package name of the shown app as the tag of its name view
            Object packageName = ApplicationSupportActivity.getAppNameView(activity).getTag();
            if (packageName != null) {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName.toString(), null));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}

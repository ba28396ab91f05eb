package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;

/**
 * OK button of a framed page's message dialog: closes the dialog and, when asked to, the page too.
 */
public class OkClickListener implements View.OnClickListener {

    private final FramedWebViewActivity activity;

    private final boolean finish;

    public OkClickListener(FramedWebViewActivity activity, boolean finish) {
        this.activity = activity;
        this.finish = finish;
    }

    @Override
    public void onClick(View v) {
        try {
            ConnectionDialog dialog = FramedWebViewActivity.getDialog(activity);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
        if (finish) {
            activity.finish();
        }
    }
}

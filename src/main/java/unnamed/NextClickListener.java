package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;

/** The Next button of the framed page's sign-in (GBA) prompt: closes the prompt and loads the page. */
public class NextClickListener implements View.OnClickListener {
    private final FramedWebViewActivity activity;

    public NextClickListener(FramedWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            FramedWebViewActivity.getDialog(activity).dismiss();
            FramedWebViewActivity.processUrlFor(activity, FramedWebViewActivity.getUrl(activity));
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}

package unnamed;

import android.webkit.JavascriptInterface;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.ReportActivity;

/**
 * The report page's access to its screen (the "android" object of its scripts): when the page opens
 * a part of the report, Back first brings the report back to its top.
 */
public class JsBridge {
    private final ReportActivity activity;

    /** Run on the UI thread after the page has opened a part of the report; may be null. */
    private final Runnable onNavigated;

    public JsBridge(ReportActivity activity, Runnable onNavigated) {
        this.activity = activity;
        this.onNavigated = onNavigated;
    }

    /** Called by the page when it opens a part of the report. */
    @JavascriptInterface
    public void onNavigate() {
        ReportActivity.setReloadPending(activity, true);
        if (onNavigated != null) {
            activity.runOnUiThread(onNavigated);
        }
    }
}

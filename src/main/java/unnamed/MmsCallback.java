package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.queue.DummyMmsOperation;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;

/**
 * Loads a framed page once its MMS-routed operation has started (routing in effect); the web view client
 * ends the operation when the page is done.
 */
public class MmsCallback implements DummyMmsOperation.IOperationStartedListener {

    private final FramedWebViewActivity activity;

    private final String url;

    public MmsCallback(FramedWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onOperationStarted(final DummyMmsOperation operation) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FramedWebViewActivity.getWebViewClient(activity).setOperation(operation);
                    FramedWebViewActivity.getWebView(activity).loadUrl(url);
                } catch (Exception e) {
                    DebugLog.log(e);
                    operation.finishOperation(false);
                }
            }
        });
    }
}

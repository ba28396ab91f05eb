package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkOperationCancelledException;
import com.valsaro.pr.mytmobile.secureconnection.queue.AsyncExecutionResult;
import com.valsaro.pr.mytmobile.secureconnection.queue.IOperationResultListener;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;

/**
 * Result of a framed page's MMS-routed operation: when the routed load could not run (other than being
 * cancelled), the page is loaded over the current connection instead.
 */
public class OperationCallback implements IOperationResultListener<Boolean> {

    private final FramedWebViewActivity activity;

    public OperationCallback(FramedWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOperationCompleted(AsyncExecutionResult<Boolean> executionResult) {
        try {
            executionResult.get();
        } catch (NetworkOperationCancelledException e) {
            DebugLog.log("FramedWebView operation cancelled");
        } catch (NetworkException e) {
            DebugLog.log(e);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FramedWebViewActivity.getWebView(activity).loadUrl(FramedWebViewActivity.getUrl(activity));
                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }
                }
            });
        }
    }
}

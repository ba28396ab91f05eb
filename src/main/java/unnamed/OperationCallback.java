package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkOperationCancelledException;
import com.valsaro.pr.mytmobile.secureconnection.queue.AsyncExecutionResult;
import com.valsaro.pr.mytmobile.secureconnection.queue.IOperationResultListener;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.selfhelp.R;

/**
 * Result of a framed page's MMS-routed operation: when the routed load could not run (other than being
 * cancelled), the progress is hidden and the page's network error is shown; the page is not loaded.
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
                        FramedWebViewActivity.hideProgressFor(activity);
                        FramedWebViewActivity.showErrorFor(activity, R.string.network_error, false);
                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }
                }
            });
        }
    }
}

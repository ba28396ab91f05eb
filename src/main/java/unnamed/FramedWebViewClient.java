/*
 * Web view callbacks for the framed web view screen that tie page loading to a pending operation.
 * The operation given at creation or through setOperation is finished once, with true when a page
 * finishes loading or false on a load error, and then dropped; the progress indicator is shown
 * when a page starts and hidden when it ends or fails.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.queue.DummyMmsOperation;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.selfhelp.R;

/**
 * Web view client of FramedWebViewActivity: sends every link through the activity's URL handling, shows
 * the progress while a page loads, reports load errors, and ends the MMS-routed operation a page was
 * loaded under once the page is done.
 */
public class FramedWebViewClient extends WebViewClient {

    private final FramedWebViewActivity activity;

    private DummyMmsOperation operation;

    public FramedWebViewClient(FramedWebViewActivity activity, DummyMmsOperation operation) {
        this.activity = activity;
        this.operation = operation;
    }

    public synchronized void setOperation(DummyMmsOperation operation) {
        this.operation = operation;
    }

    /**
     * Synchronized with setOperation and cleared after use, so an operation is finished at most
     * once even when a page both fails and finishes.
     */
    private synchronized void finishOperation(boolean result) {
        if (operation != null) {
            operation.finishOperation(result);
            operation = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The activity decides each link; returning true stops the web view from loading that URL
        // itself.
        return FramedWebViewActivity.processUrlFor(activity, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        FramedWebViewActivity.showProgressFor(activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        FramedWebViewActivity.hideProgressFor(activity);
        finishOperation(true);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.log("FramedWebView onReceivedError() " + errorCode + " " + description + " " + failingUrl);
        finishOperation(false);
        FramedWebViewActivity.hideProgressFor(activity);
        FramedWebViewActivity.showErrorFor(activity, R.string.network_error, false);
    }
}

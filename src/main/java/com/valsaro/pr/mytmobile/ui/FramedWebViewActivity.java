/*
 * Hosts a WebView that loads a URL passed through createIntent's extras, once connection
 * requirements are checked in onCreate. processUrl routes every URL. Mail, geo, phone, market,
 * audio, video and configured native schemes go to external intents. PDFs and attachments open in
 * the Google Docs viewer. Everything else either runs as a DummyMmsOperation on
 * NetworkOperationQueue, when DeviceInfo2 resolves the URL and mobile data is on, or loads
 * directly in the WebView. One ConnectionDialog field serves both the GBA prompt and error
 * messages. Static accessors and forwarders expose private fields and methods to any code holding
 * an instance.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.queue.DummyMmsOperation;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;
import com.valsaro.selfhelp.R;

import unnamed.Analytics;
import unnamed.CancelClickListener;
import unnamed.ConnectionDialog;
import unnamed.ConnectivityHelper;
import unnamed.DeviceInfo2;
import unnamed.DontShowAgainListener;
import unnamed.FramedChromeClient;
import unnamed.FramedTouchListener;
import unnamed.FramedWebViewClient;
import unnamed.MmsCallback;
import unnamed.NetworkPreparer;
import unnamed.NextClickListener;
import unnamed.OkClickListener;
import unnamed.OperationCallback;
import unnamed.SchemeConfig;
import unnamed.UrlHandler;
import unnamed.Wildcard;

/**
 * This class implements a content container, which hosts HTML content.
 */
public class FramedWebViewActivity extends Activity
{
    /**
     * The NEW_TASK flag lets a non-activity context start this intent, and MULTIPLE_TASK with it
     * opens a fresh task each time. onCreate reads the two extras back under the same keys. The
     * method returns null if building the intent throws.
     */
    public static Intent createIntent(final Context context, final String url, final int connectType)
    {
        Intent intent = null;

        try
        {
            intent = new Intent(context, FramedWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            intent.putExtra("url_key", url);
            intent.putExtra("connection_type_key", connectType);
        }
        catch (final Exception e)
        {
            DebugLog.log(e);

            intent = null;
        }

        return intent;
    }

    /**
     * This field is non-null while a custom view covers the web view. onBackPressed checks it
     * first to remove that view.
     */
    private View customView;

    public static View getCustomView(final FramedWebViewActivity activity)
    {
        return activity.customView;
    }

    public static View setCustomView(final FramedWebViewActivity activity, final View view)
    {
        return activity.customView = view;
    }

    /**
     * onBackPressed calls this callback when it removes customView, so it is expected to be set
     * along with customView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    public static WebChromeClient.CustomViewCallback setCustomViewCallback(final FramedWebViewActivity activity,
        final WebChromeClient.CustomViewCallback customViewCallback)
    {
        return activity.customViewCallback = customViewCallback;
    }

    public static WebChromeClient.CustomViewCallback getCustomViewCallback(final FramedWebViewActivity activity)
    {
        return activity.customViewCallback;
    }

    /**
     * Created in onCreate and then replaced by each ConnectionDialog.build result. Because one
     * field is shared, showMessageDialog skips when a dialog is showing, and showGbaDialog
     * dismisses any showing dialog first.
     */
    private ConnectionDialog dialog;

    public static ConnectionDialog getDialog(final FramedWebViewActivity activity)
    {
        return activity.dialog;
    }

    /**
     * Holds the queued operation for the current URL, or null when the URL was loaded directly. It
     * is disposed before being replaced and in onDestroy.
     */
    private DummyMmsOperation mmsOperation;

    private ProgressBar progressBar;

    private FramedWebViewClient webViewClient;

    private String url;

    public static String getUrl(final FramedWebViewActivity activity)
    {
        return activity.url;
    }

    private WebView webView;

    public static WebView getWebView(final FramedWebViewActivity activity)
    {
        return activity.webView;
    }

    /**
     * This and the other static forwarders run private methods for code outside the class. They
     * add no checks, so a null activity throws NullPointerException.
     */
    public static void hideProgressFor(final FramedWebViewActivity activity)
    {
        activity.hideProgress();
    }

    public static boolean processUrlFor(final FramedWebViewActivity activity, final String url)
    {
        return activity.processUrl(url);
    }

    /**
     * Defaults to 1 when the intent has no "connection_type_key". Value 3 enables the fallback in
     * onCreate that loads despite a failed status check, or shows the GBA prompt first.
     */
    private int connectType2 = 1;

    public static void showErrorFor(final FramedWebViewActivity activity,
        final int status, final boolean finish)
    {
        activity.showError(status, finish);
    }

    public static void showProgressFor(final FramedWebViewActivity activity)
    {
        activity.showProgress();
    }

    private void hideProgress()
    {
        if (this.progressBar != null)
        {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    private boolean openInDocViewer(String url)
    {
        boolean docFound = false;

        // Targets ending in ".pdf" or "binaryBody" are wrapped, unless they already start with the
        // viewer prefix over http or https.
        if ((url.endsWith(".pdf") || url.endsWith("binaryBody"))
            && !url.startsWith("http://docs.google.com/viewer?embedded=true&url=")
            && !url.startsWith("https://docs.google.com/viewer?embedded=true&url="))
        {
            url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url);

            docFound = true;
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.startActivity(intent);
        }
        else
        {
            // A path containing "/attachments/" is wrapped whatever its extension.
            if (url.contains("/attachments/"))
            {
                url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url);

                docFound = true;
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.startActivity(intent);
            }
        }

        return docFound;
    }

    /**
     * Checks run in a fixed order and the first match wins. handled is set only after
     * startActivity returns, so if no app can take the intent, the exception is logged and false
     * is returned. processUrl then tries the next route.
     */
    private boolean handleSpecialScheme(final String url)
    {
        boolean handled = false;

        try
        {
            if (url.startsWith("mailto:"))
            {
                // MailTo.parse splits the address into recipient, body, subject and cc. Cc is
                // added only when present, and the message/rfc822 type targets email apps.
                final MailTo mt = MailTo.parse(url);
                final Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                if (mt.getCc() != null)
                {
                    i.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
                }
                i.setType("message/rfc822");
                this.startActivity(i);

                handled = true;
            }
            else if (url.startsWith("geo:"))
            {
                final Uri geo = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, geo);
                this.startActivity(intent);

                handled = true;
            }
            else if (url.startsWith("tel:"))
            {
                final Uri number = Uri.parse(url);
                // ACTION_CALL dials immediately rather than opening the dialer, which on Android
                // needs the CALL_PHONE permission.
                final Intent intent = new Intent(Intent.ACTION_CALL, number);
                this.startActivity(intent);

                handled = true;
            }
            else if (url.startsWith("market://"))
            {
                final Uri market = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, market);
                this.startActivity(intent);

                handled = true;
            }
            else if (url.endsWith(".mp3"))
            {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "audio/*");
                this.startActivity(i);

                handled = true;
            }
            else if ((url.endsWith(".mp4")) || (url.endsWith(".3gp")))
            {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "video/*");
                this.startActivity(i);

                handled = true;
            }
            else
            {
                // Check if url is a native scheme
                final int length = SchemeConfig.PREFIXES == null ? 0 : SchemeConfig.PREFIXES.length;

                // When PREFIXES is null the length is 0, the loop never runs, and the URL stays
                // unhandled.
                for (int i = 0; i < length; i++)
                {
                    if (url.startsWith(SchemeConfig.PREFIXES[i]))
                    {
                        // Handles the embedded link which doesn't
                        //  start with 'http://'.
                        UrlHandler.open(this, url);

                        handled = true;
                        break;
                    }
                }
            }
        }
        catch (final Exception e)
        {
            DebugLog.log(e);
        }

        return handled;
    }

    /**
     * Removes any custom view, otherwise navigates back.
     */
    @Override
    public void onBackPressed()
    {
        // Back is tried in order: close the custom view, then step back in WebView history, then
        // pass Back to a TabActivity parent. Each of these returns early.
        try
        {
            if (this.customView != null)
            {
                final RelativeLayout mainLy = (RelativeLayout)this.findViewById(R.id.main_layout);

                mainLy.removeView(this.customView);

                // The callback is told before customView is cleared, and the hidden WebView is
                // made visible again.
                this.customViewCallback.onCustomViewHidden();

                this.customView = null;

                this.webView.setVisibility(View.VISIBLE);

                return;
            }
            else if (this.webView.canGoBack())
            {
                this.webView.goBack();

                return;
            }
            else
            {
                final Activity parent = this.getParent();

                if (parent != null && parent instanceof TabActivity)
                {
                    parent.onBackPressed();

                    return;
                }
            }
        }
        catch (final Exception e)
        {
            DebugLog.log(e);
        }

        // Reached when no branch returned or a step threw, so the default Back behaviour still
        // runs.
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);

        this.setContentView(R.layout.framed_webview);

        try
        {
            this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
            // The progress bar shows from the start. processUrl hides it for special schemes;
            // otherwise only hideProgressFor hides it.
            this.progressBar.setVisibility(View.VISIBLE);

            final Bundle values = this.getIntent().getExtras();

            if (values != null)
            {
                this.url = values.getString("url_key");

                if (values.containsKey("connection_type_key"))
                {
                    this.connectType2 = values.getInt("connection_type_key");
                }
            }

            this.webView = (WebView)this.findViewById(R.id.webview);

            // Registers a callback to handle Chrome interactions.
            this.webView.setWebChromeClient(new FramedChromeClient(this));

            this.webViewClient = new FramedWebViewClient(this, null);

            this.webView.setWebViewClient(this.webViewClient);

            this.webView.setOnTouchListener(new FramedTouchListener(this));
            this.webView.requestFocus(View.FOCUS_DOWN);
            this.webView.getSettings().setGeolocationEnabled(true);
            this.webView.getSettings().setJavaScriptEnabled(true);

            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            this.webView.getSettings().setUseWideViewPort(true);

            this.dialog = new ConnectionDialog(this.getParent());

            this.webView.clearView();

            Analytics.init();

            NetworkPreparer.prepare(this);

            // Example flows: an OK status with a URL loads at once. A non-OK status with
            // connection type 3 and a live connection prompts for GBA if needed, otherwise loads.
            // Any other case shows the status as an error and finishes on OK.
            final int status = DeviceInfo2.checkConnection(this.connectType2);

            if (status == DeviceInfo2.STATUS_OK && this.url != null)
            {
                DebugLog.log("onCreate(): Connection requirements test passed.");

                this.processUrl(this.url);
            }
            else if (this.connectType2 == 3 && DeviceInfo2.isConnected())
            {
                if (ConnectivityHelper.needsGbaPrompt(this))
                {
                    this.showGbaDialog();
                }
                else
                {
                    this.processUrl(this.url);
                }
            }
            else
            {
                this.showError(status, true);

                DebugLog.log("onCreate(): Connection requirements test failed.");
            }
        }
        catch (final Exception e)
        {
            DebugLog.log(e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Disposes any queued operation so it does not outlive the activity.
        if (this.mmsOperation != null)
        {
            DebugLog.log("FramedWebView onDestroy() dispose() " + this.mmsOperation.toString());

            this.mmsOperation.dispose();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Analytics.init();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Analytics.startSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        Analytics.endSession(this);
    }

    public static FramedWebViewClient getWebViewClient(final FramedWebViewActivity fwva)
    {
        return fwva.webViewClient;
    }

    /**
     * Always returns true, whichever route handles the URL. A doc-viewer hand-off returns before
     * touching the progress bar, so it stays as it was.
     */
    private boolean processUrl(final String url)
    {
        if (FramedWebViewActivity.this.handleSpecialScheme(url))
        {
            this.hideProgress();
        }
        else if (openInDocViewer(url))
        {
            return true;
        }
        else
        {
            this.showProgress();

            this.url = url;

            DebugLog.log("FramedWebView processUrl() " + url);

            // A previous operation is disposed before a new one is chosen, so at most one is kept
            // in mmsOperation.
            if (this.mmsOperation != null)
            {
                DebugLog.log("FramedWebView processUrl() dispose() " + this.mmsOperation.toString());

                this.mmsOperation.dispose();
            }

            // The URL goes through the queue only when all three checks pass. Otherwise
            // mmsOperation is cleared and the WebView loads the URL itself.
            if (DeviceInfo2.resolve(url) != null && DeviceInfo2.isConnected() && DeviceInfo2.isMobileDataOn())
            {
                this.mmsOperation = new DummyMmsOperation(Uri.parse(url), new MmsCallback(this, url));
                DebugLog.log("FramedWebView starting to execute operation " + this.mmsOperation.toString());
                NetworkOperationQueue.getInstance().execute(this.mmsOperation, new OperationCallback(this));
            }
            else
            {
                this.mmsOperation = null;
                this.webView.loadUrl(url);
            }
        }

        return true;
    }

    private void showError(final int errorCondition, final boolean finish)
    {
        // The status value is used as a string resource id, so each error status from
        // DeviceInfo2.checkConnection must name a string.
        final String errorMessage = this.getString(errorCondition);

        this.showMessageDialog(errorMessage, finish);
    }

    private void showGbaDialog()
    {
        try
        {
            // Dismissing first lets the GBA prompt replace any dialog already on screen.
            if (this.dialog.isShowing())
            {
                this.dialog.dismiss();
            }

            final NextClickListener nextCL = new NextClickListener(this);

            final CancelClickListener cancelCL = new CancelClickListener(this);

            final DontShowAgainListener dontShowAgainCL = new DontShowAgainListener(this);

            final Wildcard[] buttons =
                new Wildcard[] {
                    new Wildcard(null, AccessApplication.getAppContext().getString(R.string.next), nextCL,
                        Wildcard.DEFAULT_TYPE, "Framed Page - GBA Alert: Next is clicked", 0),
                    new Wildcard(null, AccessApplication.getAppContext().getString(R.string.cancel), cancelCL,
                        Wildcard.DEFAULT_TYPE, "Framed Page - GBA Alert: Cancel is clicked", 0),
                    new Wildcard(null, AccessApplication.getAppContext().getString(R.string.dont_show_again),
                        dontShowAgainCL, Wildcard.DEFAULT_TYPE, "Framed Page - GBA Alert: Don't Show Again is clicked", 0) };

            // The previous dialog is passed to build, and the returned dialog becomes the shared
            // field.
            this.dialog =
                ConnectionDialog.build(this.dialog, this.getString(R.string.gba_popup_message),
                    false, buttons, null);

            this.dialog.show();
        }
        catch (final Exception e)
        {
            DebugLog.log(e);
        }
    }

    /**
     * Shows a message dialog with an OK button unless a dialog is already showing.
     */
    private void showMessageDialog(final String errorMessage, final boolean finish)
    {
        try
        {
            // When another dialog is already showing, this message is dropped, not queued.
            if (!this.dialog.isShowing())
            {
                final OkClickListener okCL = new OkClickListener(this, finish);

                final Wildcard[] buttons =
                    new Wildcard[] { new Wildcard(null, AccessApplication.getAppContext().getString(R.string.ok),
                        okCL, Wildcard.DEFAULT_TYPE, null, 0) };

                this.dialog =
                    ConnectionDialog.build(this.dialog, errorMessage, false, buttons, null);

                this.dialog.show();
            }
        }
        catch (final Exception e)
        {
            DebugLog.log(e);
        }
    }

    private void showProgress()
    {
        if (this.progressBar != null)
        {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows a file-scheme HTML report in a WebView with JavaScript and a bridge named "android", and
 * lets it be shared. Sharing copies the report into a "shared_reports" folder under the cache
 * directory. It then builds a URI that reaches that copy by climbing from external storage to the
 * root. A pending-reload flag makes the next back press reload and scroll to the top instead of
 * leaving.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.selfhelp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import unnamed.FileUtils;
import unnamed.JsBridge;
import unnamed.LongClickBlocker;
import unnamed.ReportTracker;
import unnamed.ShareClickListener;

public class ReportActivity extends Activity {
    private ImageView shareButton;
    /**
     * Package-visible so the share task can show and hide it.
     */
    View progressView;
    private boolean reloadPending;
    private File sharedReportsDir;
    private WebView webView;

    final File prepareShareFile(File reportFile) {
        createSharedReportsDir();

        File shareFile = null;
        try {
            shareFile = new File(sharedReportsDir, reportFile.getName());
            // A new file gets a full copy; an existing one is checked by size.
            if (shareFile.createNewFile()) {
                copyFile(reportFile, shareFile);
            } else { // the share file already exists
                // A copy the same size or larger than the report is reused as it is; a report of
                // 150 bytes against a 100-byte copy gives -50 and the copy is rebuilt.
                final long sizeDifference = shareFile.length() - reportFile.length();
                if (sizeDifference < 0) {
                    shareFile.delete(); // if the share file has fewer bytes than the report file then we delete the share file and recreate it from the newer report file
                    shareFile = new File(sharedReportsDir, reportFile.getName());
                    shareFile.createNewFile();
                    copyFile(reportFile, shareFile);
                }
            }
        } catch (Exception e) {
            DebugLog.logExceptionWithStackTrace(e);
        }

        FileUtils.makeShareable(shareFile);
        return shareFile;
    }

    private void createSharedReportsDir() {
        File cacheDir = getCacheDir();
        sharedReportsDir = new File(cacheDir, "shared_reports");

        if (!sharedReportsDir.exists()) {
            sharedReportsDir.mkdirs();
        }

        FileUtils.makeShareable(sharedReportsDir);
    }

    /**
     * The finally block closes both channels and streams whether the transfer succeeds or throws,
     * and an IOException reaches the caller's catch.
     */
    private void copyFile(File sourceFile, File destinationFile) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(sourceFile);
        FileChannel inputChannel = fileInputStream.getChannel();

        FileOutputStream fileOutputStream = null;
        FileChannel outputChannel = null;

        try {
            fileOutputStream = new FileOutputStream(destinationFile);
            outputChannel = fileOutputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * A static setter that returns the value it stores; onBackPressed reads and clears the flag.
     */
    public static boolean setReloadPending(ReportActivity activity, boolean isPending) {
        activity.reloadPending = isPending;
        return isPending;
    }

    final Uri getShareUri(File reportFile) {
        final String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // one "/.." per path separator climbs from the external storage root back to "/"
        final String relativeDot = new String(new char[sdcardRoot.replaceAll("[^/]", "").length()]).replace("\0", "/..");
        // With a root of "/storage/emulated/0", which has three separators, this builds
        // "/storage/emulated/0/../../.." followed by the report's absolute path.
        final Uri reportUri = Uri.fromFile(new File(sdcardRoot + relativeDot + reportFile.getAbsolutePath()));

        return reportUri;
    }

    @Override
    public void onBackPressed() {
        if (reloadPending) {
            webView.reload();
            webView.scrollTo(0, 0);
            reloadPending = false;
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dd_activity_report);

        final Intent intent = getIntent();
        final Uri reportUri = intent != null ? intent.getData() : null;

        // Only a file-scheme URI whose path exists is accepted; a content URI or a missing file
        // closes the screen at once.
        if (reportUri == null || !ContentResolver.SCHEME_FILE.equalsIgnoreCase(reportUri.getScheme())
                || reportUri.getPath() == null || !new File(reportUri.getPath()).exists()) {
            finish();
            return;
        } else {
            progressView = findViewById(R.id.progress);
            progressView.setVisibility(View.GONE);

            shareButton = (ImageView) findViewById(R.id.share);
            shareButton.setImageResource(R.drawable.share_button_selector);
            shareButton.setOnClickListener(new ShareClickListener(this, reportUri));

            webView = (WebView) findViewById(R.id.webView);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setVerticalScrollbarOverlay(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Every page loaded here can call the bridge under the name "android".
            webView.addJavascriptInterface(new JsBridge(this, null), "android");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setOnLongClickListener(new LongClickBlocker(this));
            new ReportTracker().send();
            webView.loadUrl(reportUri.toString());
        }
    }

}

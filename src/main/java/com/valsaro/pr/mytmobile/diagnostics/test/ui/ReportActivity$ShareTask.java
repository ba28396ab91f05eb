/*
 * Prepares a report copy on a background thread, then on the UI thread sends it through a share
 * chooser. onPreExecute shows the activity's progress view. doInBackground copies only the first
 * file given via prepareShareFile. onPostExecute builds an ACTION_SEND intent with subject, text
 * and a stream URI from getShareUri, hides the progress view and sends a share tracker event.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;

import com.valsaro.selfhelp.R;

import java.io.File;

import unnamed.ShareClickListener;
import unnamed.ShareTracker;

public class ReportActivity$ShareTask extends AsyncTask<File, Void, File> {
    final ReportActivity activity;

    @Override
    protected File doInBackground(File... args) {
        File reportFile = args[0];
        return activity.prepareShareFile(reportFile);
    }

    @Override
    protected void onPostExecute(File shareFile) {
        super.onPostExecute(shareFile);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        final Resources resources = activity.getResources();
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_message_subject));
        intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_message_text));
        intent.putExtra(Intent.EXTRA_STREAM, activity.getShareUri(shareFile));
        // Declared as HTML, matching the report page the activity displays.
        intent.setType("text/html");
        activity.startActivity(Intent.createChooser(intent, resources.getString(R.string.share_chooser_title)));
        activity.progressView.setVisibility(View.GONE);
        new ShareTracker().send();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressView.setVisibility(View.VISIBLE);
    }

    private ReportActivity$ShareTask(ReportActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the activity is stored; the listener argument is not kept.
     */
    public ReportActivity$ShareTask(ReportActivity activity, ShareClickListener shareclicklistener) {
        this(activity);
    }
}

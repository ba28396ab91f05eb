package unnamed;

import android.net.Uri;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.ReportActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.ReportActivity$ShareTask;

import java.io.File;

/**
 * The report screen's share button: copies the shown report to a shareable file and offers it to
 * the apps that can send it.
 */
public class ShareClickListener implements View.OnClickListener {
    private final ReportActivity activity;

    private final Uri reportUri;

    public ShareClickListener(ReportActivity activity, Uri reportUri) {
        this.activity = activity;
        this.reportUri = reportUri;
    }

    @Override
    public void onClick(View view) {
        new ReportActivity$ShareTask(activity, this).execute(new File(reportUri.getPath()));
    }
}

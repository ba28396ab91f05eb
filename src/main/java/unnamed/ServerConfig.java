package unnamed;

import android.net.Uri;

import com.valsaro.pr.mytmobile.AccessApplication;

/** Where the IQ toggle posts its statistics: the IssueAssist service's statistics method. */
public class ServerConfig {
    private static final String POST_METHOD = "PostStatistics";

    public Uri getPostUri() {
        ConnectionPreparer.prepare(AccessApplication.getAppContext());
        return IssueAssistHelper.getServiceUri(POST_METHOD);
    }
}

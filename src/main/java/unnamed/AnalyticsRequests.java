package unnamed;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.data.AnalyticsEvent;
import com.valsaro.pr.mytmobile.secureconnection.content.parser.JsonHelper;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperation;
import com.valsaro.pr.mytmobile.secureconnection.queue.SecureSendDataOperation;

import java.util.Collections;

/** Builds the post of analytics events to the IssueAssist service (JSON {"events": [...]}, over the secure channel). */
public final class AnalyticsRequests {
    private static final String ANALYTICS_METHOD = "SendAnalyticsEvents";

    private AnalyticsRequests() {
    }

    /** The operation gives true once the service has taken the events, and fails otherwise. */
    public static NetworkOperation<Boolean> buildOperation(AnalyticsEvent[] events) {
        ConnectionPreparer.prepare(AccessApplication.getAppContext());
        return new SecureSendDataOperation(IssueAssistHelper.getServiceUri(ANALYTICS_METHOD),
                JsonHelper.toJson(Collections.singletonMap("events", events)), false);
    }
}

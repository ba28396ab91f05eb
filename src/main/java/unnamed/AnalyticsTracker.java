package unnamed;

import android.content.Context;

import com.valsaro.pr.mytmobile.data.AnalyticsEvent;

/** Keeps an analytics event for the daily upload to the IssueAssist service. */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void track(Context context, AnalyticsEvent event) {
        AnalyticsEventStore.addEvent(context, event);
    }
}

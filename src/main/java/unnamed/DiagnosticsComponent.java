package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.selfhelp.R;

/**
 * The diagnostics engine's parts for its services and receivers: the test runner, the settings,
 * the status of scheduled runs and the notifier that suggests looking at Device Health.
 */
public class DiagnosticsComponent {

    private final TestRunner testRunner;

    private final DiagnosticSettings settings;

    private final StatusTracker statusTracker;

    private final SuggestionNotifier suggestionNotifier;

    public DiagnosticsComponent(Context context) {
        DiagnosticsManager manager = DiagnosticsManager.getInstance(context);
        testRunner = manager.getTestRunner();
        settings = new DiagnosticSettings();
        statusTracker = new StatusTracker(context, manager.getScheduler());
        suggestionNotifier = new SuggestionNotifier(context.getApplicationContext(), testRunner);
    }

    /**
     * The component of the application behind the given context.
     */
    public static DiagnosticsComponent from(Context context) {
        return ((DiagnosticsComponentProvider) context.getApplicationContext()).getDiagnosticsComponent();
    }

    public TestRunner getTestRunner() {
        return testRunner;
    }

    public DiagnosticSettings getSettings() {
        return settings;
    }

    public StatusTracker getStatusTracker() {
        return statusTracker;
    }

    public SuggestionNotifier getSuggestionNotifier() {
        return suggestionNotifier;
    }

    /**
     * Shows the notification that opens the Device Health tab, while the latest run has alerts the
     * user has not dealt with and diagnostics notifications are on.
     */
    public static class SuggestionNotifier {
        /** Id of the suggestion notification. */
        public static final int NOTIFICATION_ID = 0xD1A6;

        private static final int DEVICE_HEALTH_TAB = 3;

        private static final String CHANNEL_ID = "device_health";

        private final Context context;

        private final TestRunner testRunner;

        SuggestionNotifier(Context context, TestRunner testRunner) {
            this.context = context;
            this.testRunner = testRunner;
        }

        public void showSuggestion() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!new DiagnosticsSettings(context).isEnabled() || !testRunner.getLastResult().hasAlerts()) {
                manager.cancel(NOTIFICATION_ID);
                return;
            }
            Intent intent = new Intent(context, MyTMobileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("active_tab_number_key", DEVICE_HEALTH_TAB);
            intent.putExtra("alertId", NOTIFICATION_ID);
            PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = NotificationStore.builder(context, CHANNEL_ID, R.string.tab_title_device_health);
            builder.setSmallIcon(R.drawable.icon_info)
                    .setContentTitle(context.getString(R.string.diagnostics_suggestion_title))
                    .setContentText(context.getString(R.string.diagnostics_suggestion_text))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}

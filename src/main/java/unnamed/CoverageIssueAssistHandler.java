/*
 * A COVERAGE_INITIALIZATION action registers a single phone-state listener after checkEnabled
 * runs. Each later service-state change is compared with the last recorded state to save one
 * transition report, or to start an active throughput measurement when service returns. A separate
 * check records entering roaming. release() unregisters the listener so a later initialization can
 * register again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.issueassist.base.exception.ReportGenerationException;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistService;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistServiceAction;

/**
 * Watches the phone's service state once initialized and reports coverage issues while Issue Assist
 * is on: losing coverage, entering roaming, and airplane mode switched on or off; when coverage comes
 * back it has the throughput measured.
 */
public class CoverageIssueAssistHandler extends IssueAssistHandler {
    /**
     * Null until the first handled action and again after release(), which is what keeps repeated
     * initializations from registering twice.
     */
    private PhoneStateListener listener;
    /**
     * Copy of the previous callback's state, the baseline each change is compared with.
     */
    private ServiceState lastState;

    public CoverageIssueAssistHandler(Context context, CrashComplexDao dao) {
        super(context, dao);
    }

    @Override
    public boolean canHandle(IssueAssistServiceAction action) {
        return action == IssueAssistServiceAction.COVERAGE_INITIALIZATION;
    }

    @Override
    public void handle(IssueAssistServiceAction action, Intent intent) throws ReportGenerationException {
        checkEnabled();
        if (listener == null) {
            listener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    onServiceState(serviceState);
                }
            };
            telephony().listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    /**
     * Synchronized so that overlapping callbacks read and replace lastState one at a time.
     */
    private synchronized void onServiceState(ServiceState state) {
        try {
            ServiceState previous = lastState;
            lastState = new ServiceState(state);
            // The first callback only records a baseline. States are recorded while Issue Assist
            // is off too, so turning it on later compares against a current state.
            if (previous == null || !IssueAssistStore.isEnabled(context)) {
                return;
            }
            int before = previous.getState();
            int now = state.getState();
            // At most one of these branches fires per change, and power-off is tested first:
            // IN_SERVICE to POWER_OFF saves AIRPLANE_MODE_ON, not NO_COVERAGE.
            if (now == ServiceState.STATE_POWER_OFF && before != ServiceState.STATE_POWER_OFF) {
                dao.saveReport(EventCode.AIRPLANE_MODE_ON);
            } else if (before == ServiceState.STATE_POWER_OFF && now != ServiceState.STATE_POWER_OFF) {
                dao.saveReport(EventCode.AIRPLANE_MODE_OFF);
            } else if (before == ServiceState.STATE_IN_SERVICE
                    && (now == ServiceState.STATE_OUT_OF_SERVICE || now == ServiceState.STATE_EMERGENCY_ONLY)) {
                dao.saveReport(EventCode.NO_COVERAGE);
            } else if (now == ServiceState.STATE_IN_SERVICE
                    && (before == ServiceState.STATE_OUT_OF_SERVICE || before == ServiceState.STATE_EMERGENCY_ONLY)) {
                // Coverage is back: the network's throughput is measured.
                context.startService(new Intent(context, IssueAssistService.class)
                        .setAction(IssueAssistServiceAction.ACTIVE_MEASUREMENT.name()));
            }
            // Checked apart from the chain above, so going from OUT_OF_SERVICE to IN_SERVICE while
            // roaming starts a measurement and also saves ENTER_ROAMING.
            if (now == ServiceState.STATE_IN_SERVICE && state.getRoaming() && !previous.getRoaming()) {
                dao.saveReport(EventCode.ENTER_ROAMING);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onServiceState(): Failed.");
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void release() {
        if (listener != null) {
            // LISTEN_NONE stops the callbacks, and clearing the field lets the next handle()
            // register a fresh listener.
            telephony().listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }
    }
}

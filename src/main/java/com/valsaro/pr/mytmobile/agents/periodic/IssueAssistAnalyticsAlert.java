/*
 * A daily periodic task that starts the issue-assist analytics upload and restarts its schedule
 * when the SIM card changes. On each alarm the scheduler calls invoke. invoke records a SIM id if
 * no valid one is stored, then starts the background analytics task when the app is not restricted
 * and the network is available. getBeginTime turns the last run time, saved by that task, into the
 * time of the first alarm. When a different valid SIM appears, onSimStateChanged wipes the SIM
 * data and asks the scheduler to run the task again at once. A single, lazily created instance is
 * shared.
 */
package com.valsaro.pr.mytmobile.agents.periodic;

import com.valsaro.pr.mytmobile.agents.periodic.scheduler.PeriodicTaskScheduler;
import com.valsaro.pr.mytmobile.base.data.DataBinding;

import unnamed.Activatable;
import unnamed.BaseAlert;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.IssueAssistStore;
import unnamed.NetworkUtils;
import unnamed.PeriodicTask;
import unnamed.RuntimeFlags;
import unnamed.TaskActivator;

public class IssueAssistAnalyticsAlert extends BaseAlert implements Activatable, PeriodicTask {

    private static IssueAssistAnalyticsAlert instance;
    // 24 hours
    private static long intervalMillis = 86400000L;

    private IssueAssistAnalyticsAlert() {

    }

    public static IssueAssistAnalyticsAlert getInstance() {
        if (instance == null) {
            instance = new IssueAssistAnalyticsAlert();
        }

        return instance;
    }

    @Override
    public void invoke() {
        try {
            // A valid current SIM id is saved when no valid id is stored yet, so onSimStateChanged
            // has a stored id to compare against.
            String currentSimId = DataBinding.SIM_BOUND.createDataStorageId(getContext());
            if (DataBinding.isBoundToValidSim(currentSimId)
                    && !DataBinding.isBoundToValidSim(IssueAssistStore.getStoredSimId(getContext()))){
                IssueAssistStore.saveSimId(getContext(), currentSimId);
            }

            // When restricted or offline, nothing runs and the last run time is not updated, but
            // the scheduler still sets the next alarm one interval later.
            if (!RuntimeFlags.isRestricted() && NetworkUtils.isNetworkAvailable()) {
                new IssueAssistAnalyticsAlert$AnalyticsOperationTask(this).execute(new Void[0]);
            }
        } catch (Exception e) {
            DebugLog.logException(e, this.getClass().getSimpleName() + ".onInvoke(): Failed.");
        }
    }

    /**
     * Identifier under which this task is registered with the scheduler.
     *
     * @return the task id
     */
    @Override
    public int getTaskId() {
        return 512;
    }

    @Override
    public void activate() {
        try {
            if (!RuntimeFlags.isRestricted()) {
                TaskActivator.activate(this);
            }
        } catch (Exception e) {
            DebugLog.logException(e, this.getClass().getSimpleName() + ".activate(): Failed.");
        }
    }

    @Override
    public long getInterval() {
        return intervalMillis;
    }



    @Override
    public void onSimStateChanged() {
        try {
            String currentSimId = DataBinding.SIM_BOUND.createDataStorageId(getContext());
            if (DataBinding.isBoundToValidSim(currentSimId)) {
                String lastSimId = IssueAssistStore.getStoredSimId(getContext());

                // A change is only acted on when a valid id was stored before. The first valid SIM
                // is just recorded by invoke, not treated as a swap.
                if (DataBinding.isBoundToValidSim(lastSimId) && !currentSimId.equals(lastSimId)) {
                    // sim has been changed
                    DebugLog.logDebug(this.getClass().getSimpleName() + ".onSimStateChanged(): new SIM card detected");

                    // clear remaining report issues
                    IssueAssistStore.clearSimData(getContext());

                    // save new simId
                    IssueAssistStore.saveSimId(getContext(), currentSimId);

                    // reset periodic task
                    PeriodicTaskScheduler.resetTask(this);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, this.getClass().getSimpleName() + ".onSimStateChanged(): Failed.");
        }
    }

    @Override
    public long getBeginTime() {
        long beginTime = System.currentTimeMillis() + intervalMillis;

        try {
            long lastRunTime = IssueAssistStore.getLastRunTime(getContext());
            // A negative last run time, or one in the future, falls back to one full interval from
            // now.
            if ((lastRunTime < 0) || (lastRunTime > System.currentTimeMillis())) {
                beginTime = System.currentTimeMillis() + intervalMillis;
            } else {
                beginTime = IssueAssistStore.getLastRunTime(getContext()) + intervalMillis;

                // An overdue run starts now. With a last run 30 hours ago the begin time is now;
                // with one 10 hours ago it is now plus 14 hours.
                if (beginTime <= System.currentTimeMillis()) {
                    beginTime = System.currentTimeMillis();
                }
            }
        }  catch (Exception e) {
            DebugLog.logException(e, this.getClass().getSimpleName() + ".getBeginTime(): Failed.");
            // Any error also falls back to one interval from now.
            beginTime = System.currentTimeMillis() + intervalMillis;
        }

        return beginTime;
    }

}

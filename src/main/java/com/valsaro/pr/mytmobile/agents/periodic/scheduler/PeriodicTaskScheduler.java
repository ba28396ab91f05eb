/*
 * Keeps an in-memory registry of periodic tasks, keyed by task id, and drives them with one-shot
 * alarms that broadcast back to this receiver. addTask registers a task once and sets its first
 * alarm at the task's begin time; resetTask registers the task if needed and sets the alarm for
 * now. Each alarm carries the id in an extra, and onReceive looks up the task, invokes it and sets
 * the next alarm one interval later, with at least an hour between runs. Nothing is scheduled
 * while the runtime flags report a restricted state.
 */
package com.valsaro.pr.mytmobile.agents.periodic.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.valsaro.pr.mytmobile.AccessApplication;

import java.util.Calendar;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.PeriodicTask;
import unnamed.RuntimeFlags;

public class PeriodicTaskScheduler extends BroadcastReceiver {

    /**
     * Static and not persisted, so it holds only tasks registered in the current process. An alarm
     * for an id missing from it runs nothing and sets no further alarm.
     */
    private static SparseArray<PeriodicTask> tasks = new SparseArray<PeriodicTask>();

    private void runTask(int taskId) {
        try {
            PeriodicTask task = tasks.get(taskId);
            if (task == null) {
                DebugLog.logDebug(PeriodicTaskScheduler.class.getSimpleName() + ".invoke(): INVALID TASK:  " + taskId);
            } else {
                DebugLog.logDebug(PeriodicTaskScheduler.class.getSimpleName() + ".invoke(): task:  " + taskId);
                task.invoke();

                // The next alarm is set after invoke returns and is measured from now, not from
                // the planned time.
                scheduleNextExecution(taskId, System.currentTimeMillis() + getTaskInterval(task));
            }

        } catch (Exception e) {
            DebugLog.logException(e, this.getClass().getSimpleName() + ".invoke(): Failed.");
        }
    }

    private static void scheduleNextExecution(int taskId, long clockTimeMillis) {
        try {

            if (!RuntimeFlags.isRestricted()) {
                Context context = AccessApplication.getInstance();

                long timeMillis = clockTimeMillis;
                // 28 days
                long MAX_ALARM_SCHEDULE = 2419200000L;
                long MIN_ALARM_SCHEDULE = 0;
                // one hour
                long ALARM_INTERVAL = 3600000L;

                // The delay is clamped to between 0 and 28 days, so a time already in the past
                // fires at once.
                long delay = Math.min(MAX_ALARM_SCHEDULE, Math.max(MIN_ALARM_SCHEDULE, timeMillis - System.currentTimeMillis()));

                long requestedDelay = delay;
                // The delay is split into whole hours and leftover milliseconds because
                // Calendar.add takes an int, and 28 days in milliseconds exceeds the int range.
                // For example, 88,200,000 ms gives 24 hours plus 1,800,000 ms.
                long hours = requestedDelay / ALARM_INTERVAL;
                delay = requestedDelay % ALARM_INTERVAL;

                DebugLog.logDebug(PeriodicTaskScheduler.class.getSimpleName() + ".scheduleNextExecution(): task: " + taskId + " delay: " + delay + ". Hours: " + hours);

                Calendar cal = Calendar.getInstance();

                cal.add(Calendar.HOUR, (int) hours);
                cal.add(Calendar.MILLISECOND, (int) delay);

                Intent mIntent = new Intent(AccessApplication.getInstance(), PeriodicTaskScheduler.class);
                mIntent.putExtra("alert_id_key", taskId);

                // Using the task id as the request code with FLAG_UPDATE_CURRENT gives each task a
                // single pending intent, so a new alarm for the same task replaces the earlier
                // one.
                PendingIntent operation = PendingIntent.getBroadcast(context, taskId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Non-waking alarm
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC alarms do not wake the device, so a run that falls due while it sleeps waits
                // until it is awake.
                am.set(AlarmManager.RTC, cal.getTimeInMillis(), operation);

            }
        } catch (Exception e) {
            DebugLog.logException(e, PeriodicTaskScheduler.class.getSimpleName() + ".scheduleNextExecution(): Failed.");
        }
    }

    //
    // Process even already registered tasks
    //
    public static synchronized void resetTask(final PeriodicTask task) {
        int taskId = task.getTaskId();
        // A task already registered under this id is kept and is not replaced by the argument; in
        // both cases the alarm is set for now.
        PeriodicTask currTask = tasks.get(taskId);
        if (currTask == null) {
            DebugLog.logDebug(PeriodicTaskScheduler.class.getSimpleName() + ".resetTask(): INVALID TASK, adding new one:  " + taskId);
            tasks.put(taskId, task);
        }

        DebugLog.logDebug(PeriodicTaskScheduler.class.getSimpleName() + ".resetTask(): task:  " + taskId);

        scheduleNextExecution(taskId, System.currentTimeMillis());
    }

    //
    // Don't process already registered tasks
    //
    public static synchronized void addTask(final PeriodicTask task) {

        if (task == null) {
            throw new IllegalArgumentException("task can't be null");
        }

        try {
            PeriodicTask currTask = tasks.get(task.getTaskId());
            // A task with a duplicate id is neither replaced nor rescheduled.
            if (currTask != null) {
                DebugLog.logDebug(PeriodicTaskScheduler.class.getSimpleName() + ".add(): DUPLICATE TASK:  " + task.getTaskId());
            } else {
                DebugLog.logDebug(PeriodicTaskScheduler.class.getSimpleName() + ".add(): register task:  " + task.getTaskId());
                tasks.put(task.getTaskId(), task);
                scheduleNextExecution(task.getTaskId(), task.getBeginTime());
            }
        } catch (Exception e) {
            DebugLog.logException(e, PeriodicTaskScheduler.class.getSimpleName() + ".invokeTask(): Failed.");
        }
    }

    private static long getTaskInterval(final PeriodicTask task) {

        if (task == null) {
            throw new IllegalArgumentException("task can't be null");
        }

        // one hour
        long MIN_INTERVAL = 3600000L;

        // Intervals under one hour are raised to one hour; the 24-hour analytics interval passes
        // through unchanged.
        return Math.max(task.getInterval(), MIN_INTERVAL);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.hasExtra("alert_id_key")) {
            // An intent without the extra is ignored.
            int taskId = intent.getIntExtra("alert_id_key", -1);
            runTask(taskId);
        }

    }
}

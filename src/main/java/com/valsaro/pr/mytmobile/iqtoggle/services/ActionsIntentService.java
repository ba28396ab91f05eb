/*
 * Uploads the stored opt-in rows in the background. onHandleIntent accepts only the server-post
 * action and a non-empty store. sendPendingData then schedules a retry and, when online, calls
 * sendStatistics, which turns each row into a JSON payload and queues it. The retry is cancelled
 * only when no row's send threw, so a failure or an offline device leaves the schedule in place
 * for a later attempt.
 */
package com.valsaro.pr.mytmobile.iqtoggle.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.iqtoggle.model.Statistic;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;
import com.valsaro.pr.mytmobile.secureconnection.queue.SecureSendDataOperation;

import unnamed.DeviceInfo2;
import unnamed.IqPreferences;
import unnamed.IqSendScheduler;
import unnamed.ServerConfig;
import unnamed.StatisticPayload;
import unnamed.StatisticsStore;

public class ActionsIntentService extends IntentService {
    /**
     * One converter shared by every payload this service builds.
     */
    private Gson gson = new Gson();

    public ActionsIntentService() {
        super("ActionsIntentService");
    }

    /**
     * Returns true only when no row's send threw NetworkException. A failing row stays in the
     * store, and the loop moves on to the next one.
     */
    private boolean sendStatistics() {
        StatisticsStore store = StatisticsStore.get(ActionsIntentService.this);
        boolean allSent = true;

        for (Statistic statistics : store.getAll()) {
            StatisticPayload payload = new StatisticPayload(statistics.getDiagnostics(), statistics.getLocation(),
                    statistics.getOffers(), statistics.getTimestamp());
            String json = gson.toJson(payload);
            DebugLog.debug("sending IQToggleState " + json);

            // The post address is built anew for each row.
            Uri uri = (new ServerConfig()).getPostUri();
            try {
                if (false) {
                    throw (NetworkException) null;
                }
                SecureSendDataOperation operation = new SecureSendDataOperation(uri, json, false);
                NetworkOperationQueue.getInstance().execute(operation);

                // Removal comes after execute, so a row is deleted only when execute returned
                // without throwing.
                store.remove(String.valueOf(statistics.getRowId()));
            } catch (NetworkException e) {
                DebugLog.logExceptionWithStackTrace(e);
                allSent = false;
            }
        }
        return allSent;
    }

    /**
     * Schedules a retry, then sends the stored statistics when online and
     * cancels the retry if everything was sent.
     */
    public void sendPendingData() {
        IqPreferences prefs = IqPreferences.get(this);
        IqSendScheduler scheduler = IqSendScheduler.get(this);

        // scheduling is done before checking the connection
        scheduler.schedule(this, prefs.getRetryInterval());

        if (!DeviceInfo2.isOffline()) {
            if (sendStatistics()) {
                DebugLog.debug("iqtoggle data sent successfully");
                scheduler.cancel(this);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if (!intent.getAction().equals("com.carrieriq.tmobile.IQToggle.action.SERVER_POST")) return;

        DebugLog.debug("Handling serverPost intent");
        // An empty store means nothing to post, so neither the schedule nor the network is
        // touched.
        if (StatisticsStore.get(this).count() <= 0)
            return;
        sendPendingData();
    }
}

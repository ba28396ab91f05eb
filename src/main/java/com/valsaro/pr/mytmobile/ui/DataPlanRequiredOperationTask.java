/*
 * Loads subscriber data in the background for DataPlanCheckActivity. onPreExecute shows the
 * progress bar and disables the buttons. doInBackground then runs the request through
 * NetworkOperationQueue and posts either a success runnable with the data or an error runnable
 * with the NetworkException to the activity's UI thread.
 */
package com.valsaro.pr.mytmobile.ui;

import android.os.AsyncTask;

import com.valsaro.pr.mytmobile.data.SubscriberData;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;

import unnamed.DataPlanCheckRefresher;
import unnamed.DataPlanErrorRunnable;
import unnamed.DataPlanSuccessRunnable;
import unnamed.SubscriberDataRequest;

public class DataPlanRequiredOperationTask extends AsyncTask<Void, Integer, Void> {

    public final DataPlanCheckActivity activity;

    private DataPlanRequiredOperationTask
            (
                    DataPlanCheckActivity activity) {
        this.activity = activity;
    }

    public DataPlanRequiredOperationTask
            (
                    DataPlanCheckActivity activity, DataPlanCheckRefresher runnableInterface) {
        this(activity);
    }

    @Override
        protected Void doInBackground (Void...voids){
            try {
                if (false) {
                    throw (NetworkException) null;
                }
                final SubscriberDataRequest request = new SubscriberDataRequest();
                // execute returns the result directly, so the request runs on this background
                // thread.
                final SubscriberData data = NetworkOperationQueue.getInstance().execute(request);
                activity.
                        runOnUiThread(new DataPlanSuccessRunnable(this, data));
            } catch (NetworkException e) {
                activity.
                        runOnUiThread(new DataPlanErrorRunnable(this, e));
            }
            return null;
        }

        @
                Override
        protected void onPreExecute () {
            // onPreExecute runs on the UI thread before doInBackground, so it can change views
            // safely.
            activity.
                    showProgressBar();
        }
    }

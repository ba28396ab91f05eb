/*
 * Reads battery details off the UI thread and, if their health is bad, records a metric and makes
 * visible every view passed to execute(). The views are kept in a field during doInBackground so
 * that onPostExecute, which runs on the UI thread, can change them after the read.
 */
package com.valsaro.selfhelp.help;

import android.os.AsyncTask;
import android.view.View;

import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.BatteryUtils;

public class GetBatteryDetails extends AsyncTask<View, Void, Void>
{
    private BatteryUtils.BatteryDetails  mBatteryDetails;
    View[] views;

    @Override
    protected Void doInBackground(View ... params)
    {
        views = params;
        mBatteryDetails = BatteryUtils.getBatteryDetails();

        return null;
    }
    @Override
    protected void onPostExecute(Void aValue)
    {
        if (mBatteryDetails.isHealthBad())
        {
            Metrics.addTransactionMetric("AUTOMATED_TROUBLESHOOTING", "Found Battery Issue", 
                    "Health", mBatteryDetails.getHealthAsMetricString());
            
            if (views != null)
            for (View view : views)
            {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

}

/*
 * Runs Metrics.saveViaRecordService on the IntentService worker thread, after app initialization,
 * so metrics queued by Metrics are appended to the metrics file away from the caller's thread.
 */
package com.valsaro.selfhelp.data.metrics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.valsaro.selfhelp.AppStartup;
import com.valsaro.selfhelp.MyAccountApplication;

public class SaveService extends IntentService {

    public SaveService() {
        super(SaveService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppStartup.initializeViaService(SaveService.this);
        Metrics.saveViaRecordService();
    }

    public static void start() {
        Context context = MyAccountApplication.getContext();
        Intent intent = new Intent(context, SaveService.class);
        // Each added metric calls this, and IntentService handles the queued intents one at a
        // time.
        context.startService(intent);
    }

}

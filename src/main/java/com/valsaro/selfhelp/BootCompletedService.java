/*
 * Runs boot-time startup through AppStartup on the IntentService worker thread, using the service
 * itself as the context.
 */
package com.valsaro.selfhelp;

import android.app.IntentService;
import android.content.Intent;

public class BootCompletedService extends IntentService {
    public BootCompletedService() {
        super("BootCompletedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppStartup.initializeViaBootCompletedReceiver(this);
    }

}

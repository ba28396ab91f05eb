/*
 * Handles taps on offer notifications by reading the offer id and target URI that
 * MedioOffersService puts in each notification's intent, logging a viewed metric and opening the
 * URI.
 */
package com.valsaro.selfhelp.data.medio;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.Utils;

/**
 * Provides a background service to handle notification clicks.
 *
 */
public class MedioOffersNotificationService extends IntentService {
    public MedioOffersNotificationService() {
        super(MedioOffersNotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        Bundle b = intent.getExtras();
        if(b != null) {
            String targetUri = b.getString(MedioOffersService.TARGET_URI);
            String offerId = b.getString(MedioOffersService.NOTIFICATION_OFFER_ID);
            // If either extra is blank, the intent is dropped with no metric logged and nothing
            // opened.
            if(Utils.isNotBlank(offerId) && Utils.isNotBlank(targetUri)) {
                Metrics.addTransactionMetric("MED_OFFER_VIEWED", "Notification", "", offerId);

                Uri uri = Uri.parse(targetUri);
                Intent iMedio = new Intent(Intent.ACTION_VIEW, uri);
                // A service has no task of its own, so starting an activity from it needs a new
                // task.
                iMedio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iMedio);
            }
        }
    }
}

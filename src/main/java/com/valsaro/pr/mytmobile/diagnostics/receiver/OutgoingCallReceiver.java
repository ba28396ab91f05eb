/*
 * Watches outgoing calls and, when the dialled number matches a customer care pattern, starts the
 * service with a customer-care-call intent. This happens only on supported devices with call
 * monitoring enabled.
 */
package com.valsaro.pr.mytmobile.diagnostics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.CallMonitoring;
import unnamed.DeviceCapabilities;
import unnamed.ServiceIntentFactory;

public class OutgoingCallReceiver extends BroadcastReceiver {

    /**
     * Patterns matched against the whole digit-only number: 611, or 8005550100 with an optional
     * leading 1.
     */
    private static final String[] customerCareNumbers = {"611", "(1?)8005550100"};

    private boolean isCustomerCareNumber(String number) {
        boolean res = false;

        // Strips every non-digit first, so "1 (800) 555-0100" becomes 18005550100 and matches,
        // because matches() requires the entire string to fit.
        String cleaned = number.replaceAll("[^0-9]", "");

        for (String customerCareNumber : customerCareNumbers) {
            if (cleaned.matches(customerCareNumber)) {
                res = true;
                break;
            }
        }

        return res;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        if (DeviceCapabilities.isSupported(context)) {
            if (CallMonitoring.isEnabled()) {
                if (!TextUtils.isEmpty(phoneNumber) && isCustomerCareNumber(phoneNumber)) {
                    Intent intentToStart = new ServiceIntentFactory(context).createCustomerCareCallIntent();
                    context.startService(intentToStart);
                }
            }
        }
    }

}

/*
 * On any broadcast, gets the diagnostics component from the context and asks its suggestion
 * notifier to show a suggestion, without looking at the intent.
 */
package com.valsaro.pr.mytmobile.diagnostics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DiagnosticsComponent;

public class ShowDiagnosticsSuggestionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DiagnosticsComponent component = DiagnosticsComponent.from(context);

        component.getSuggestionNotifier().showSuggestion();
    }

}

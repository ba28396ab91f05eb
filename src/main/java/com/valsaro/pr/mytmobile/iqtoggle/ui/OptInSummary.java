/*
 * Shows the settings page with switches for diagnostics, issue assist and offers. onCreate
 * inflates the preferences and, on first creation only, sends a summary event naming where the
 * page was opened from. When opened from the account screen before OptInGate reports completion,
 * it also starts the HelpIntents help intent. onStart reloads the stored state each time the page
 * becomes visible, sets each switch from it and attaches change listeners. launchAction lets other
 * classes start an action carrying the matching source extra.
 */
package com.valsaro.pr.mytmobile.iqtoggle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valsaro.pr.mytmobile.iqtoggle.analytics.event.OptInSummaryPageCallEvent;
import com.valsaro.pr.mytmobile.iqtoggle.analytics.event.OptInSummaryPageCallEvent$Source;
import com.valsaro.pr.mytmobile.iqtoggle.intent.IntentExtras$Source;
import com.valsaro.selfhelp.R;

import org.jraf.android.backport.switchwidget.SwitchPreference;

import unnamed.AssistPreferenceListener;
import unnamed.DiagnosticsPreferenceListener;
import unnamed.HelpIntents;
import unnamed.IqEligibility;
import unnamed.IqState;
import unnamed.OffersPreferenceListener;
import unnamed.OptInGate;
import unnamed.StatisticsStore;
import unnamed.StoredState;

public class OptInSummary extends PreferenceActivity {

    /**
     * Set in onCreate and read by startSettingsIntent to choose the source extra.
     */
    private boolean fromMyAccount;


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.optin_summary_preference);

        fromMyAccount = isLaunchedFromMyAccount(getIntent());

        // A non-null bundle means the activity is being recreated, so the event and the help
        // launch are skipped rather than repeated.
        if (savedInstanceState == null) {
            if (fromMyAccount) {
                new OptInSummaryPageCallEvent(OptInSummaryPageCallEvent$Source.MY_ACCOUNT_SYSTEM_MANAGER).send();

                if (!OptInGate.isCompleted(this)) {
                    startActivity(HelpIntents.createHelpIntent());
                }
            } else {
                new OptInSummaryPageCallEvent(OptInSummaryPageCallEvent$Source.PREFERENCE_SYSTEM_MANAGER).send();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();

        // The keys must match those in the preference XML; otherwise findPreference returns null
        // and the setChecked calls below throw.
        SwitchPreference diagnostics = (SwitchPreference) findPreference("key_diagnostics");
        SwitchPreference assist = (SwitchPreference) findPreference("key_assist");
        SwitchPreference offers = (SwitchPreference) findPreference("key_offers");

        StatisticsStore store = StatisticsStore.get(this);
        StoredState storedState = store.findState(IqEligibility.subscriberKey(this));
        // Same lookup and default fallback as in IQToggleActivity. It is repeated on every start
        // so that choices saved by the opt-in screens show when the user returns here.
        IqState iqState = storedState == null ? IqState.defaultState() : storedState.getState();

        diagnostics.setChecked(iqState.isDiagnostics());
        diagnostics.setOnPreferenceChangeListener(new DiagnosticsPreferenceListener(this));

        assist.setChecked(iqState.isLocation());
        // The assist and offers listeners receive this iqState instance, while the diagnostics
        // listener receives only the activity.
        assist.setOnPreferenceChangeListener(new AssistPreferenceListener(this, iqState));

        offers.setChecked(iqState.isOffers());
        offers.setOnPreferenceChangeListener(new OffersPreferenceListener(this, iqState));


    }


    /**
     * Missing extras and a missing flag both read as false.
     */
    private boolean isLaunchedFromMyAccount(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            return bundle.getBoolean("launchedFromMyAccount");
        } else {
            return false;
        }
    }

    /**
     * Static entry point for other classes to start an action with this activity's source tagging.
     */
    public static void launchAction(OptInSummary optInSummary, String action) {
        optInSummary.startSettingsIntent(action);
    }

    private void startSettingsIntent(String action) {
        Intent intent = new Intent(action);
        // The source string written here is one that IQToggleActivity.getSourceExtra recognises,
        // so the opened screens can attribute their analytics.
        if (fromMyAccount) {
            intent.putExtra("source", IntentExtras$Source.MY_ACCOUNT_SYSTEM_MANAGER.getSourceName());
        } else {
            intent.putExtra("source", IntentExtras$Source.PREFERENCE_SYSTEM_MANAGER.getSourceName());
        }
        startActivity(intent);
    }
}

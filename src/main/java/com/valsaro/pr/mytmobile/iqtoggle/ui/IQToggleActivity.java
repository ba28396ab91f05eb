/*
 * Walks the user through one page per opt-in option and saves the outcome. onCreate registers for
 * state updates and checks the SIM and operator. setupView then loads the stored state, builds an
 * OptionFlow from the intent action and shows the first page. Each page's accept or decline sets a
 * flag in currentState and calls advance, which records a result and shows the next page; after
 * the last page it sends the events, saves the state and finishes. Back shows the previous page,
 * or finishes without saving.
 */
package com.valsaro.pr.mytmobile.iqtoggle.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.data.AnalyticsEvent;
import com.valsaro.pr.mytmobile.iqtoggle.analytics.event.OptInScreenCallEvent;
import com.valsaro.pr.mytmobile.iqtoggle.analytics.event.OptInScreenCallEvent$Result;
import com.valsaro.pr.mytmobile.iqtoggle.intent.IntentExtras$Source;
import com.valsaro.selfhelp.R;

import java.util.EnumMap;

import unnamed.Analytics;
import unnamed.AnalyticsTracker;
import unnamed.DiagnosticsOptionFragment;
import unnamed.DiagnosticsStatusEvent;
import unnamed.IssueAssistOptionFragment;
import unnamed.IssueAssistStore;
import unnamed.IqEligibility;
import unnamed.IqPreferences;
import unnamed.IqState;
import unnamed.IqStateListener;
import unnamed.IqStateNotifier;
import unnamed.IqStatePersistence;
import unnamed.IqStateUploader;
import unnamed.OptionFlow;
import unnamed.SpecialOffersOptionFragment;
import unnamed.StateUpdateRunnable;
import unnamed.StatisticsStore;
import unnamed.StoredState;

public class IQToggleActivity extends FragmentActivity implements IqStateListener {

    /**
     * Working copy that the pages change; it is persisted only by saveState.
     */
    private IqState currentState;
    /**
     * Copy of the loaded state taken before any page edits; saveState compares it with
     * currentState.
     */
    private IqState initialState;

    private OptionFragment currentFragment;
    private OptionFlow optionFlow;
    /**
     * Page being shown; null until it is restored from the saved bundle or taken from the flow's
     * first option.
     */
    private OptionsType currentType = null;

    /**
     * Holds at most one event per option type, so revisiting a page updates that page's result
     * instead of adding a second event. All of them are sent together in finishWithSave.
     */
    private EnumMap<OptionsType, OptInScreenCallEvent> analyticsEvents = new EnumMap<>(OptionsType.class);

    /**
     * Static accessor that gives outside code the working state.
     */
    public static IqState getCurrentState(IQToggleActivity activity) {
        return activity.currentState;
    }

    private void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.iq_activity_iqtoggle);
        if (savedInstanceState != null) {
            // -1 marks no saved page; any other value is an OptionsType ordinal. Reordering the
            // OptionsType constants would therefore restore a different page after recreation.
            int ordinal = savedInstanceState.getInt("current_page", -1);
            if (ordinal != -1) {
                currentType = OptionsType.values()[ordinal];
            }
        }

        // The state must be loaded before the flow is created, because the flow is built from
        // currentState.
        loadState();

        optionFlow = OptionFlow.create(getIntent().getAction(), currentState);
        // The choices made before a recreation are restored after the flow is made from the
        // stored state, so the flow keeps its pages.
        if (savedInstanceState != null && savedInstanceState.containsKey("state_diagnostics")) {
            currentState.setDiagnostics(savedInstanceState.getBoolean("state_diagnostics"));
            currentState.setLocation(savedInstanceState.getBoolean("state_location"));
            currentState.setOffers(savedInstanceState.getBoolean("state_offers"));
        }

        // A restored page takes precedence over the flow's first option. A null from firstOption
        // means the flow has no pages, and the activity then closes without saving.
        if (currentType == null)
            currentType = optionFlow.firstOption();
        if (currentType == null) {
            DebugLog.debug("no options to show");
            finish();
        } else {
            showOption(currentType);
        }
    }

    /**
     * Creates the current page's event on the first call and only updates its result afterwards.
     * Without a recognised "source" extra, no event is created and that page goes untracked.
     * Example: accept on diagnostics, back from issue assist, then decline leaves the diagnostics
     * event at DECLINE and the assist event at CLOSE.
     */
    private void trackResult(OptInScreenCallEvent$Result result) {
        OptInScreenCallEvent analyticsEvent = analyticsEvents.get(currentType);
        if (analyticsEvent == null) {
            IntentExtras$Source sourceExtra = getSourceExtra();
            if (sourceExtra != null) {
                analyticsEvent = new OptInScreenCallEvent(currentType, sourceExtra, isOobe(), result);
                analyticsEvents.put(currentType, analyticsEvent);
            } else {
                DebugLog.d("no extras specified - can't proceed with analytics");
            }
        } else {
            analyticsEvent.updateResult(result);
        }
    }

    public static IqState getInitialState(IQToggleActivity activity) {
        return activity.initialState;
    }

    /**
     * A null type means the flow has run out, and is handled as the end: events are sent, the
     * state is saved and the activity finishes.
     */
    private void showOption(OptionsType type) {
        if (type == null) {
            finishWithSave();
        } else {
            currentType = type;
            currentFragment = createOptionFragment(type);
            // replace swaps out the previous page, so only one option fragment sits in the
            // container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, currentFragment)
                    .commit();
        }
    }

    public static OptionFragment getCurrentFragment(IQToggleActivity activity) {
        return activity.currentFragment;
    }

    /**
     * Every page gets a "single_page" argument telling it whether the flow holds a single page;
     * OptionFragment.isSinglePage reads it back.
     */
    private OptionFragment createOptionFragment(OptionsType type) {
        Bundle args = new Bundle();
        args.putBoolean("single_page", optionFlow.isSinglePage());
        OptionFragment fragment = fragmentFor(type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each of the three OptionsType values maps to its own fragment subclass. An added enum value
     * needs a case here, otherwise null comes back and createOptionFragment fails when setting
     * arguments.
     */
    private static OptionFragment fragmentFor(OptionsType type) {
        OptionFragment fragment = null;
        switch (type) {
            case DIAGNOSTICS:
                fragment = new DiagnosticsOptionFragment();
                break;

            case ISSUE_ASSIST:
                fragment = new IssueAssistOptionFragment();
                break;

            case SPECIAL_OFFERS:
                fragment = new SpecialOffersOptionFragment();
                break;
        }
        return fragment;
    }

    /**
     * Looks up the saved state for the current subscriber key, falling back to the default state
     * when none is stored.
     */
    private void loadState() {
        StatisticsStore store = StatisticsStore.get(this);
        StoredState storedState = store.findState(IqEligibility.subscriberKey(this));
        currentState = (storedState == null ? IqState.defaultState() : storedState.getState());

        // initialState is built as a new IqState from currentState. It must be taken here, before
        // any page edits currentState, for saveState's comparison to mean anything.
        initialState = new IqState(currentState);
    }

    /**
     * Sends every collected event once, at the end of the flow; the map is not cleared afterwards.
     */
    private void flushEvents() {
        for (OptInScreenCallEvent event : analyticsEvents.values()) {
            event.send();
        }
    }

    /**
     * Events go out before saving. goBack from the first page calls finish directly, so it sends
     * no events and saves nothing.
     */
    private void finishWithSave() {
        flushEvents();
        saveState();
        finish();
    }

    /**
     * Returns the constant whose string equals the "source" extra. It returns null when there are
     * no extras, no such extra, or an unknown value. equals is called on the constant's string, so
     * a missing extra simply fails to match.
     */
    private IntentExtras$Source getSourceExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String source = extras.getString("source");
            for (IntentExtras$Source src : IntentExtras$Source.values()) {
                if (src.getSourceName().equals(source)) {
                    return src;
                }
            }
        }

        return null;
    }

    private boolean isOobe() {
        String intentAction = getIntent().getAction();
        // The null check comes first because an intent may carry no action.
        return intentAction != null && intentAction.equals("com.carrieriq.tmobile.OOBE");
    }

    /**
     * Must run after setOption, since the result reflects the flag just set. Example: accept on
     * ISSUE_ASSIST sets location to true and yields ACCEPT.
     */
    private OptInScreenCallEvent$Result currentResult() {
        return isOptionEnabled(currentType) ? OptInScreenCallEvent$Result.ACCEPT : OptInScreenCallEvent$Result.DECLINE;
    }

    /**
     * Turning diagnostics off clears location and offers before anything is stored, so this path
     * never stores them on with diagnostics off. Saving, applying, refreshing and uploading happen
     * only when the state differs from the saved one. Publishing, the opt-in status update and the
     * diagnostics event run every time.
     */
    private void saveState() {
        // The preference is written from the user's diagnostics choice before the dependent flags
        // are cleared.
        IqPreferences.get(this).setDiagnosticsEnabled(currentState.isDiagnostics());
        if (!currentState.isDiagnostics()) {
            currentState.setLocation(false);
            currentState.setOffers(false);
        }
        DebugLog.debug(String.format("Saving state: diagnostics = %b,  location = %b, offers = %b",
                currentState.isDiagnostics(), currentState.isLocation(), currentState.isOffers()));
        if (IqEligibility.isStateChanged(this, currentState)) {
            IqStatePersistence.saveCarrierIqState(this, currentState);
            IqStatePersistence.applyCarrierIqFlags(this, currentState);
            IqStatePersistence.refreshCarrierIq(this);
            new IqStateUploader(currentState).upload();
        }

        IqStatePersistence.publishCarrierIqState(this, currentState);
        updateOptInStatus();
        new DiagnosticsStatusEvent(currentState.isDiagnostics()).send();

        // The toast shows when any choice changed, or when the loaded state was still reported as
        // pending sync even though nothing changed.
        if (!initialState.equals(currentState) || (initialState.isPendingSync())) {
            Toast.makeText(this, R.string.meassage_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Issue assist is enabled only when diagnostics and location are both on. Every other
     * combination disables it, tracks a false opt-in status and logs the disabled event. Example:
     * diagnostics on with location off takes the last branch.
     */
    private void updateOptInStatus() {
        if (!currentState.isDiagnostics()) {
            IssueAssistStore.setEnabled(this.getApplicationContext(), false);
            AnalyticsTracker.track(this.getApplicationContext(), AnalyticsEvent.onOptInStatusChangedEvent(System.currentTimeMillis(), false));
            Analytics.logEvent("Issue Assist Disabled");
        } else if (currentState.isLocation()) {
            IssueAssistStore.setEnabled(this.getApplicationContext(), true);
            AnalyticsTracker.track(this.getApplicationContext(), AnalyticsEvent.onOptInStatusChangedEvent(System.currentTimeMillis(), true));
            Analytics.logEvent("Issue Assist Enabled");
        } else {
            IssueAssistStore.setEnabled(this.getApplicationContext(), false);
            AnalyticsTracker.track(this.getApplicationContext(), AnalyticsEvent.onOptInStatusChangedEvent(System.currentTimeMillis(), false));
            Analytics.logEvent("Issue Assist Disabled");
        }
    }

    /**
     * Maps each page type to the flag it controls: ISSUE_ASSIST drives location and SPECIAL_OFFERS
     * drives offers.
     */
    public void setOption(OptionsType type, boolean value) {
        switch (type) {
            case DIAGNOSTICS:
                currentState.setDiagnostics(value);
                break;

            case ISSUE_ASSIST:
                currentState.setLocation(value);
                break;

            case SPECIAL_OFFERS:
                currentState.setOffers(value);
                break;
        }
    }

    @Override
    public final void onStateUpdated(IqState state) {
        // runOnUiThread runs the update at once when already on the UI thread and posts it to that
        // thread otherwise.
        runOnUiThread(new StateUpdateRunnable(this, state));
    }

    /**
     * Package-private so option fragments can read the flag for their own page. It returns false
     * for any type without a case.
     */
    boolean isOptionEnabled(OptionsType type) {
        switch (type) {
            case DIAGNOSTICS:
                return currentState.isDiagnostics();

            case ISSUE_ASSIST:
                return currentState.isLocation();

            case SPECIAL_OFFERS:
                return currentState.isOffers();
        }

        return false;
    }

    public void advance() {
        // The result is recorded for the page being left before currentType moves on, so it is
        // credited to the right page.
        trackResult(currentResult());

        if (optionFlow.hasNext(currentType)) {
            showOption(optionFlow.next(currentType));
        } else {
            finishWithSave();
        }
    }

    void goBack() {
        // Leaving a page backwards counts as CLOSE for that page; from the first page, the
        // activity finishes without sending events or saving.
        trackResult(OptInScreenCallEvent$Result.CLOSE);

        if (optionFlow.hasPrevious(currentType)) {
            showOption(optionFlow.previous(currentType));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is registered before the SIM and operator checks, so the early-finish paths
        // rely on onDestroy to remove it.
        IqStateNotifier.get(this).addListener(this);
        super.onCreate(savedInstanceState);
        if (!IqEligibility.hasSim(this)) {
            Toast.makeText(IQToggleActivity.this, R.string.warning_no_founded_sim, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!IqEligibility.isOperatorSupported(this)) {
            Toast.makeText(IQToggleActivity.this, R.string.warning_wrong_operator, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Marking as shown happens only after both checks pass.
        IqPreferences.get(this).markShown();
        setupView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        IqStateNotifier.get(this).removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page ordinal, or -1, matching the sentinel that setupView reads.
        outState.putInt("current_page", currentType != null ? currentType.ordinal() : -1);
        // currentState stays null when onCreate stopped at the SIM or operator check; in that case
        // only the page marker is saved.
        if (currentState != null) {
            outState.putBoolean("state_diagnostics", currentState.isDiagnostics());
            outState.putBoolean("state_location", currentState.isLocation());
            outState.putBoolean("state_offers", currentState.isOffers());
        }
    }
}

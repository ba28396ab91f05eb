/*
 * Shows whether the device has a compatible data plan, using cached subscriber data, and offers
 * buttons to validate the plan again or change it. onCreate inflates the layout, caches the views
 * through findViews and puts a validate button in planContainer. Each onResume renders the cached
 * data and registers with DataPlanFeatureListener; onPause unregisters. Feature changes are posted
 * to the UI thread through DataPlanCheckRefresher. While a validation runs, showProgressBar
 * disables every button in planContainer and hideProgressBar enables them again; the static "For"
 * helpers let other classes reach the private methods.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.data.SubscriberData;
import com.valsaro.selfhelp.R;

import java.util.Date;

import unnamed.ActivityHelper;
import unnamed.Analytics;
import unnamed.ChangeMyPlanClickListener;
import unnamed.DataPlanCheckRefresher;
import unnamed.DataPlanFeatureListener;
import unnamed.DateFormatter;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.FeatureChange;
import unnamed.FeatureObserver;
import unnamed.SubscriberDataStore;
import unnamed.ValidateDataClickListener;
import unnamed.Wildcard;

public class DataPlanCheckActivity extends Activity implements FeatureObserver {

    /**
     * Text view "This device has a compatible data plan".
     */
    private TextView compatibleDataPlanText;
    /**
     * Layout with alert message.
     */
    private View alertLayout;
    /**
     * Manualy re-validate text.
     */
    private TextView revalidateText;

    /**
     * Progressbar.
     */
    private ProgressBar progressBar;

    private LinearLayout planContainer;

    /**
     * Finds views and sets them.
     */
    private void findViews() {
        // If a lookup or cast throws, the remaining fields stay null, and later methods that use
        // them, such as updateValidationViews, would then fail.
        try {
            compatibleDataPlanText = (TextView) findViewById(R.id.compatible_data_plan_text);
            alertLayout = findViewById(R.id.alert_layout);
            revalidateText = (TextView) findViewById(R.id.manually_re_validate_text);
            progressBar = (ProgressBar) findViewById(R.id.data_plan_check_progress_bar);
            planContainer = (LinearLayout) findViewById(R.id.plugin_container_my_plan);

        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".findViews(): Failed.");
        }
    }

    /**
     * Checks data plan for given subscriber data.
     *
     * @param subscriberData Subscriber data object.
     */
    private void checkSubscriberData(SubscriberData subscriberData) {
        // With null subscriber data, nothing is read and every view keeps its current state.
        if (subscriberData != null) {
            try {
                final Long lastCheckTimes = subscriberData.getLastCheckTime();
                // Null and 0 both mean no check has happened yet. The pattern gives the full month
                // name, a two-digit day, the word "at", and a 12-hour time with an AM/PM marker.
                if (lastCheckTimes != null && lastCheckTimes != 0) {
                    ((TextView) findViewById(R.id.last_time_text)).setText(DateFormatter.format(new Date(lastCheckTimes), "MMMM dd 'at' h:mm a"));
                    // check subscriber data
                    updateValidationViews(subscriberData.isValidDataPlan());
                } else {
                    DebugLog.logWarning(getClass().getSimpleName() + ".checkSubscriberData(): " +
                        "cannot find lastCheckTime in subscriber data. Don't update views.");
                }
            } catch (Exception e) {
                // Any failure while reading or rendering falls back to the invalid-plan state,
                // which shows the alert and the change-plan button.
                DebugLog.logError(e, getClass().getSimpleName() + ".checkSubscriberData(): Failed.");
                updateValidationViews(false);

            }
        }
    }

    /**
     * Static entry point so helper classes can run the private check on a given activity.
     */
    public static void checkSubscriberDataFor(DataPlanCheckActivity activity, SubscriberData subscriberData) {
        activity.checkSubscriberData(subscriberData);
    }

    /**
     * Updates validatoin views with given plan validation state.
     *
     * @param validPlan Indicates whether plan is valid or not.
     */
    private void updateValidationViews(boolean validPlan) {
        /*
         *  valid=false: show alert
         *  valid=true: show "This device has compatible data plan."
         * */
        alertLayout.setVisibility(validPlan ? View.GONE : View.VISIBLE);
        // The alert and the compatible-plan text are shown one at a time: exactly one is visible
        // for each state.
        compatibleDataPlanText.setVisibility(validPlan ? View.VISIBLE : View.GONE);
        // A valid plan gets only the re-validate text; an invalid one gets that text plus a space
        // and the Wi-Fi hint.
        revalidateText.setText(getString(R.string.manualy_re_validate) + (validPlan ? "" : " " + getString(R.string.make_sure_wi_fi_is_disabled)));
        // Clearing the container and re-adding the validate button on every update prevents
        // duplicates, and it puts the change-plan button after the validate button.
        showValidateMyDataButton(true);
        if (!validPlan) {
            showChangeMyPlanButton();
        }
    }

    /**
     * Appends without clearing, so it depends on showValidateMyDataButton(true) running first to
     * keep a single change-plan button.
     */
    private void showChangeMyPlanButton() {
        try {
            OnClickListener listener = new ChangeMyPlanClickListener(this);
            Wildcard wildcard = new Wildcard(null, getString(R.string.change_my_plan), listener, Wildcard.MODE_ACTION,
                    "Data Plan Check: Change Data Plan is clicked");
            View view = wildcard.createView(ActivityHelper.getTabActivity(this), Wildcard.MODE_VIEW);
            if (view != null) {
                planContainer.addView(view);
            }

        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".showChangeMyPlanButton(): Failed.");
        }
    }

    /**
     * Static entry point so helper classes can run the private hideProgressBar on a given
     * activity.
     */
    public static void hideProgressBarFor(DataPlanCheckActivity activity) {
        activity.hideProgressBar();
    }

    /**
     * Show validate my data button.
     *
     * @param clearExisting Indicates whether to add it to the end of layout or replace all existing
     */
    private void showValidateMyDataButton(boolean clearExisting) {
        try {
            // Passing false appends another validate button after the existing children.
            if (clearExisting)
                planContainer.removeAllViews();

            OnClickListener listener = new ValidateDataClickListener(this);
            Wildcard wildcard = new Wildcard(null, getString(R.string.validate_my_data), listener, Wildcard.MODE_ACTION,
                    "Data Plan Check: Validate My Data Plan is clicked", 2);
            View view = wildcard.createView(ActivityHelper.getTabActivity(this), Wildcard.MODE_VIEW);
            if (view != null) {
                planContainer.addView(view);
            }

        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".showValidateMyDataButton(): Failed.");
        }
    }

    /**
     * Shows progress bar instead of button.
     */
    final void showProgressBar() {
        // Only the progress bar is null-checked. planContainer must already be set by findViews.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // disable all the buttons
        for (int i = 0; i < planContainer.getChildCount(); i++) {
            // Disabling every child stops the user from starting another validation or plan change
            // while one is in progress.
            planContainer.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Hides progress bar instead of button.
     */
    private void hideProgressBar() {
        try {
            // hide progress bar
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // enable all the buttons
            for (int i = 0; i < planContainer.getChildCount(); i++) {
                // Re-enables every child, which undoes showProgressBar.
                planContainer.getChildAt(i).setEnabled(true);
            }
        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".showProgressBar(): Failed.");
        }
    }

    /**
     * Called when feature change arrives from {@link DataPlanFeatureListener}.
     */
    @Override
    public void onFeatureChanged(final FeatureChange change) {
        // The callback can arrive off the UI thread, so the refresh is posted to the UI thread
        // before it touches any views.
        runOnUiThread(new DataPlanCheckRefresher(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.data_plan_check);
            findViews();
            // The validate button is shown even before any subscriber data has been rendered.
            showValidateMyDataButton(true);
        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }

    @Override
    protected void onPause() {
        // Stops feature refreshes while paused. It pairs with addObserver in onResume.
        DataPlanFeatureListener.getInstance().removeObserver
                (this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume();
        // The cache is read again on every resume, so a result stored while the activity was
        // paused is shown. A null result leaves the views unchanged.
        checkSubscriberData(SubscriberDataStore.getCachedSubscriberData());
        DataPlanFeatureListener.getInstance().addObserver
                (this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onStop(this);
    }
}

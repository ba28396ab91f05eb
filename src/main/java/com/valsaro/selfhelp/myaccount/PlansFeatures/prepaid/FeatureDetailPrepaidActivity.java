/*
 * Shows the details of one prepaid feature the user wants to add, asks the server to validate
 * adding it now, and then either collects a four-digit PIN for the confirmation screen or sends
 * the user to refill. onCreate reads the feature extras, starts an asynchronous validation request
 * and hides the content behind a loading view. onDataRequestFinished only posts the outcome to
 * mHandler, which calls displaySuccessState or shows an error on the thread that built the
 * activity. displaySuccessState fills prices, conflicts and promotion sections and sets
 * mRefillRequired, which onClick later reads to choose between the billing tab and the
 * confirmation screen.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePrepaidData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;

/**
 * Activity used to display the UI for the feature details page and its
 * validation
 */
public class FeatureDetailPrepaidActivity extends Activity implements
        DataRequest.DataRequestCallback, View.OnClickListener {
    /**
     * Message codes posted by onDataRequestFinished and switched on in mHandler; FEATURES_ERROR
     * carries a DataException in msg.obj, VALIDATE_FEATURE_SUCCESS carries the returned
     * DataObject.
     */
    private static final int VALIDATE_FEATURE_SUCCESS = 1;
    private static final int FEATURES_ERROR = -1;

    /**
     * Read from the PIN field only when submit is pressed and the refill path is not active;
     * forwarded to the confirmation screen.
     */
    private String mPin;
    private String mFeatureId;
    private String mFeatureDescription;
    /**
     * Bundle.getFloat returns 0 when the key is absent, so a missing price shows as zero rather
     * than failing.
     */
    private float mFeaturePrice;
    private float mFeatureProratedPrice;
    /**
     * When true the prorated price row is shown and the validated balance decides whether PIN
     * entry or refill is offered; when false PIN entry is always offered.
     */
    private boolean mPaidStatus;
    /**
     * Starts false and is only changed by displaySuccessState, so a submit before the validation
     * result arrives takes the PIN path.
     */
    private boolean mRefillRequired = false;

    private LinearLayout mContentView;
    private LoadingView mLoadingView;
    /**
     * Sections for promotions that adding the feature would apply and ones it would end; each is
     * shown only when its list is non-empty.
     */
    private LinearLayout prepaidPromotionAddedView;
    private LinearLayout prepaidPromotionRemovedView;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        // Without extras the activity closes and no request is made, leaving all feature fields
        // unset.
        if (extras == null) {
            finish();
        } else {

            mFeatureId = extras.getString("com.valsaro.selfhelp.FEATURE_ID");
            mFeatureDescription = extras
                    .getString("com.valsaro.selfhelp.FEATURE_DESCRIPTION");
            mFeaturePrice = extras.getFloat("com.valsaro.selfhelp.FEATURE_PRICE");
            mFeatureProratedPrice = extras
                    .getFloat("com.valsaro.selfhelp.FEATURE_PRORATED_PRICE");
            mPaidStatus = extras.getBoolean("com.valsaro.selfhelp.PAID_STATUS");
            setContentView(R.layout.feature_detail_prepaid_activity);

            // Paired with WiFiMonitor.onPause in onPause; onResume calls it again after this.
            WiFiMonitor.onResume();

            findViewById(R.id.back_btn).setOnClickListener(this);
            findViewById(R.id.submit_btn).setOnClickListener(this);

            // The result always comes back through mHandler, so it is handled after onCreate
            // returns and the views looked up below are set before displaySuccessState uses them.
            DataManager.requestValidateChangeFeaturePrepaidData(this,
                    "NOW",
                    "ADD", mFeatureId);

            prepaidPromotionAddedView = (LinearLayout) findViewById(R.id.promotion_discount_section);
            prepaidPromotionRemovedView = (LinearLayout) findViewById(R.id.removed_promotion_discount_section);


            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.loading_account,
                    R.string.loading_timeout);
            mContentView = (LinearLayout) findViewById(R.id.content);
            // Content and the navbar stay hidden until a valid result arrives; an error leaves
            // them hidden and only the loading view's error text shows.
            mContentView.setVisibility(View.GONE);
            findViewById(R.id.navbar).setVisibility(View.GONE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back closes the screen directly and reports the key as consumed; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle extras;
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;

        case R.id.submit_btn:
            // Set when the balance cannot cover a paid feature: the button reads as a refill
            // action and opens the billing tab under plan services instead of submitting.
            if (mRefillRequired) {
                BaseActivity.showTab(this,
                        "com.valsaro.intent.action.planservices",
                        "com.valsaro.intent.action.billing");
                finish();
            }

            else {
                mPin = ((EditText) findViewById(R.id.pin_edit)).getText().toString();
                // Only length is checked, so "123" or "12345" show the error popup while "abcd"
                // passes through to the confirmation screen.
                if (Utils.isBlank(mPin) || mPin.length() != 4) {
                    PopupDialog.create(this,
                            MyAccountApplication.getResString(R.string.error),
                            R.drawable.icon_info,
                            getString(R.string.feature_prepaid_enter_pin_error),
                            MyAccountApplication
                                    .getResString(R.string.close),
                            null, null, null, null, true);
                } else {
                    // Passes on the same extras this screen received plus the PIN; this activity
                    // is not finished, so returning from confirmation lands here again.
                    extras = new Bundle();
                    extras.putString("com.valsaro.selfhelp.FEATURE_ID", mFeatureId);
                    extras.putString("com.valsaro.selfhelp.FEATURE_DESCRIPTION",
                            mFeatureDescription);
                    extras.putFloat("com.valsaro.selfhelp.FEATURE_PRICE", mFeaturePrice);
                    extras.putFloat("com.valsaro.selfhelp.FEATURE_PRORATED_PRICE",
                            mFeatureProratedPrice);
                    extras.putBoolean("com.valsaro.selfhelp.PAID_STATUS", mPaidStatus);
                    extras.putString("com.valsaro.selfhelp.PIN", mPin);
                    intent = new Intent(this,
                            FeatureConfirmationPrepaidActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
            break;
        // The terms row only gets this listener when PIN entry is shown, so the link works only on
        // that path.
        case R.id.terms_conditions:
            Uri uri = Uri.parse("http://terms.example/myaccount/admin/prepaidfeatureterms.jsp");
            Intent internetIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(internetIntent);
            break;
        }
    }

    /**
     * Builds the screen from the validation result; a null result or one whose current plan is
     * invalid shows the system error in the loading view and leaves the content hidden.
     */
    private void displaySuccessState(ValidateChangeFeaturePrepaidData data) {
        if (data == null || !data.isCurrentPlanValid()) {

            mLoadingView
                    .setErrorState(getString(R.string.feature_prepaid_conf_system_error));
        } else {
            mLoadingView.hide();

            mContentView.setVisibility(View.VISIBLE);
            findViewById(R.id.navbar).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.feature_description))
                    .setText(mFeatureDescription);
            ((TextView) findViewById(R.id.feature_price))
                    .setText(Utils.convertFloatToDollarWith$(mFeaturePrice));

            // Prorated price is shown only for paid features; free ones hide the row.
            if (mPaidStatus) {
                findViewById(R.id.feature_detail_prorated).setVisibility(
                        View.VISIBLE);
                ((TextView) findViewById(R.id.feature_prorated_price))
                        .setText(Utils
                                .convertFloatToDollarWith$(mFeatureProratedPrice));
            } else {
                findViewById(R.id.feature_detail_prorated).setVisibility(
                        View.GONE);
            }
            
            // Added promotions come before conflicts and removed ones after, because the removed
            // section reads hasConflicts and the added list to decide whether to hide its own
            // title.
            showPrepaidPromotionsNDiscountsAdded(data);

            if (data.hasConflicts()) {
                findViewById(R.id.conflicts).setVisibility(View.VISIBLE);
                LinearLayout conflicts = (LinearLayout) findViewById(R.id.conflict_list);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Rows are gathered in a fixed order: current conflicting plans, future
                // conflicting plans, current conflicting features, future conflicting features,
                // then appended to the list together.
                ArrayList<View> conflictRows = new ArrayList<View>();
                for (String ratePlan : data.getCurrentConflictingRatePlan()) {
                    View conflict = inflater.inflate(
                            R.layout.feature_plan_conflict_row, conflicts,
                            false);
                    ((TextView) conflict.findViewById(R.id.item_title))
                            .setText(ratePlan);
                    conflictRows.add(conflict);
                }
                for (String ratePlan : data.getFutureConflictingRatePlan()) {
                    View conflict = inflater.inflate(
                            R.layout.feature_plan_conflict_row, conflicts,
                            false);
                    ((TextView) conflict.findViewById(R.id.item_title))
                            .setText(ratePlan);
                    conflictRows.add(conflict);
                }
                for (String feature : data.getCurrentConflictingFeatures()) {
                    View conflict = inflater.inflate(
                            R.layout.feature_plan_conflict_row, conflicts,
                            false);
                    ((TextView) conflict.findViewById(R.id.item_title))
                            .setText(feature);
                    conflictRows.add(conflict);
                }
                for (String feature : data.getFutureConflictingFeatures()) {
                    View conflict = inflater.inflate(
                            R.layout.feature_plan_conflict_row, conflicts,
                            false);
                    ((TextView) conflict.findViewById(R.id.item_title))
                            .setText(feature);
                    conflictRows.add(conflict);
                }
                for (int i = 0; i < conflictRows.size(); i++) {
                    conflicts.addView(conflictRows.get(i));
                }
            } else {
                findViewById(R.id.conflicts).setVisibility(View.GONE);
            }

            showPrepaidPromotionsNDiscountsRemoved(data);
            // PIN entry appears when the feature is free or the balance suffices; for example a
            // paid feature with an insufficient balance takes the refill branch instead.
            if (data.isBalanceSufficient() || !mPaidStatus) {
                findViewById(R.id.pin_entry).setVisibility(View.VISIBLE);

                View terms = findViewById(R.id.terms_conditions);
                terms.setOnClickListener(this);
                ((TextView) terms.findViewById(R.id.caption_text))
                        .setText(R.string.terms_and_conditions);
                ((TextView) terms.findViewById(R.id.description_text))
                        .setText(R.string.terms_and_conditions_click_here);

                ((Button) findViewById(R.id.submit_btn))
                        .setText(R.string.submit);
                // Both branches set the button text, the refill notice and mRefillRequired, so the
                // last result received decides the submit behaviour.
                findViewById(R.id.refill_needed).setVisibility(View.GONE);
                mRefillRequired = false;
            } else {
                findViewById(R.id.pin_entry).setVisibility(View.GONE);
                ((Button) findViewById(R.id.submit_btn)).setText(R.string.refill_button);
                findViewById(R.id.refill_needed).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.current_account_balance))
                        .setText(Utils.convertFloatToDollarWith$(data
                                .getCurrentAccountBalance()));
                
                // The balance required is the prorated price unless it is zero: price 10 with
                // prorated 0 shows $10.00, price 10 with prorated 4.5 shows $4.50.
                if(mFeatureProratedPrice == 0){
                    ((TextView) findViewById(R.id.required_account_balance))
                            .setText(Utils
                                    .convertFloatToDollarWith$(mFeaturePrice));
                }
                else {
                    ((TextView) findViewById(R.id.required_account_balance))
                            .setText(Utils
                                    .convertFloatToDollarWith$(mFeatureProratedPrice));   
                }
                
                mRefillRequired = true;
            }

        }
    }
    
    /**
     * Fills the added-promotions section with one description-only row per promotion, or hides the
     * section when the list is null or empty.
     */
    private void showPrepaidPromotionsNDiscountsAdded(ValidateChangeFeaturePrepaidData data) {

        if (data.getAddedPromotionDiscount().getPromotionsDiscount() != null
                && data.getAddedPromotionDiscount().getPromotionsDiscount()
                        .size() != 0) {
            prepaidPromotionAddedView.setVisibility(View.VISIBLE);
            (( TextView) prepaidPromotionAddedView.findViewById(R.id.promotion_discount_title))
                    .setText(R.string.promo_title);
            (( TextView) prepaidPromotionAddedView.findViewById(R.id.promotion_discount_subtitle))
                    .setText(R.string.promo_discount_change_applies);
            // Sorting happens in place on the data object, so the list read next is already in
            // completion-date order.
            data.getAddedPromotionDiscount().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoList = data
                    .getAddedPromotionDiscount().getPromotionsDiscount();
            LinearLayout view = (LinearLayout) prepaidPromotionAddedView
                    .findViewById(R.id.promotion_discount_element);
            // Clearing first keeps a repeated call from stacking duplicate rows.
            view.removeAllViews();
            for (PromotionDiscountData promo : promoList) {
                view.addView(generatePromotionDiscountViewAdded(promo));
            }
        } else {
            prepaidPromotionAddedView.setVisibility(View.GONE);
        }
    }
    
    @SuppressLint("InflateParams")
    private View generatePromotionDiscountViewAdded(PromotionDiscountData promoItem) {
        // Inflated with no parent, so the layout parameters declared on the item's root are not
        // applied; the lint warning is suppressed for that.
        View view = LayoutInflater.from(this).inflate(
                R.layout.promotion_discount_item, null);
        TextView tvShortDesc = (TextView) view
                .findViewById(R.id.short_description_text);
        tvShortDesc.setText(promoItem.getPromotionDescription());
        // Added promotions show only their description, with no date line or arrow.
        view.findViewById(R.id.date_text).setVisibility(View.GONE);
        view.findViewById(R.id.arrow_image).setVisibility(View.GONE);
        return view;
    }
    
    /**
     * Mirrors the added section for promotions that will stop applying, but each row may also
     * carry its effective dates.
     */
    private void showPrepaidPromotionsNDiscountsRemoved(ValidateChangeFeaturePrepaidData data) {

        if (data.getRemovedPromotionDiscounts().getPromotionsDiscount() != null && data.getRemovedPromotionDiscounts().getPromotionsDiscount().size() != 0) {
        	prepaidPromotionRemovedView.setVisibility(View.VISIBLE);
        	// Hide the section title when another section above already shows one
        	if(data.hasConflicts() || 
        			(data.getAddedPromotionDiscount().getPromotionsDiscount() != null
        			&& data.getAddedPromotionDiscount().getPromotionsDiscount().size() > 0) ){
            	prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
            	prepaidPromotionRemovedView.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
            }
            ((TextView) prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
            ((TextView) prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_no_longer_effective);
            // Sorts the removed list in place before it is read, as with the added list.
            data.getRemovedPromotionDiscounts().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoList = data.getRemovedPromotionDiscounts().getPromotionsDiscount();
            LinearLayout view = (LinearLayout)prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_element);
            // Cleared first for the same reason as the added section, so a repeated call does not
            // duplicate rows.
            view.removeAllViews();
            for (PromotionDiscountData promo : promoList) {
                view.addView(generatePromotionDiscountViewRemoved(promo));
            }
        } else {
        	prepaidPromotionRemovedView.setVisibility(View.GONE);
        }
    }
    
    @SuppressLint("InflateParams")
    private View generatePromotionDiscountViewRemoved(PromotionDiscountData promoItem) {
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
        TextView tvShortDesc = (TextView) view.findViewById(R.id.short_description_text);
        tvShortDesc.setText(promoItem.getPromotionDescription());
        TextView tvDate = (TextView) view.findViewById(R.id.date_text);
        tvDate.setVisibility(View.GONE);
        // The date line appears only with a start date: both dates give "<effective dates> start
        // <to> end", a start alone gives "<effective date> start", and an end date without a start
        // stays hidden.
        if (promoItem.getAwardStartDate() != null) {
            String startDate = Utils.format(promoItem.getAwardStartDate());
            String strDate;
            if (promoItem.getAwardEndDate() != null) {
                strDate = getString(R.string.promo_effective_dates);
                strDate=strDate+" "+startDate;
                String endDate = Utils.format(promoItem.getAwardEndDate());
                strDate = strDate+" "+getString(R.string.promo_to)+" " +endDate;
            } else {
                strDate = getString(R.string.promo_effective_date);
                strDate=strDate+" "+startDate;
            }
            tvDate.setText(strDate);
            tvDate.setVisibility(View.VISIBLE);
        }
        // Arrow hidden as in added rows, since these rows open nothing.
        view.findViewById(R.id.arrow_image).setVisibility(View.GONE);
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType requestType,
            DataObject data, DataException exception) {
        // requestType is ignored because this screen makes a single request; any exception becomes
        // an error message regardless of data.
        if (exception != null) {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR,
                    exception));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler,
                    VALIDATE_FEATURE_SUCCESS, data));
        }

    }

    /**
     * Created during construction, so messages are handled on that thread's looper, where touching
     * views is allowed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FEATURES_ERROR:
                // Shows the exception's user-facing message in place of the loading text; content
                // stays hidden.
                mLoadingView.setErrorState(((DataException) msg.obj)
                        .getUserMessage());
                break;

            case VALIDATE_FEATURE_SUCCESS:
                // The data is cast to the validation type; a null result still reaches
                // displaySuccessState, which shows the system error.
                displaySuccessState((ValidateChangeFeaturePrepaidData) msg.obj);
                break;
            }
        }
    };

}

/*
 * Submits a change rate plan request with the arguments "FUTURE" and "CANCEL" for the plan passed
 * in the extras, then shows the outcome. onCreate reads the plan details and PIN and sends the
 * request, and onDataRequestFinished forwards the result to mHandler. mHandler then either calls
 * displaySuccessState or puts the loading view into an error state, recording a transaction metric
 * in each case. mUserEntryError is set on every failure path and decides whether Back and Done
 * simply close the screen or first switch to the tab named by mReturnTo.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.ChangeRatePlanData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;
import java.util.Calendar;

public class PlanRemoveConfirmationPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {
    // Rate plan cancellation request succeeded
    private static final int RATEPLAN_SUCCESS = 1;

    // Rate plan cancellation request failed
    private static final int RATEPLAN_ERROR = -1;

    /**
     * Values copied from the extras in onCreate. mPin is used only as a request argument, and the
     * description and price are shown again on success.
     */
    private String mPin;
    private String mReturnTo;
    private String mPlanId;
    private String mPlanDescription;
    private float mRatePlanPrice;
    
    // Views
    private LoadingView mLoadingView;
    private LinearLayout mContentView;
    
    /**
     * Set to true on every failure branch in mHandler; while it is false, leaving the screen first
     * switches to the return tab.
     */
    private boolean mUserEntryError = false;

    /**
     * Promotion section view, looked up once in onCreate and filled or hidden by
     * showPrepaidPromotionsNDiscounts.
     */
    private LinearLayout prepaidPromotionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the android titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Retrieve data passed to the activity
        Bundle extras = getIntent().getExtras();
        // Without extras there is no plan to cancel, so the screen closes before any request is
        // sent.
        if (extras == null) {
            // No data passed, activity cannot continue
            finish();
            return;
        }
        
        mPlanId = extras.getString("com.valsaro.selfhelp.RATE_PLAN_ID");
        mPlanDescription = extras.getString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION");
        mRatePlanPrice = extras.getFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE");
        mPin = extras.getString("com.valsaro.selfhelp.PIN");
        mReturnTo = extras.getString("com.valsaro.selfhelp.RETURN_TO");
        
        setContentView(R.layout.plan_remove_confirmation_prepaid_activity);
        
        WiFiMonitor.onResume();
        // Add Done button listener
        findViewById(R.id.done_btn).setOnClickListener(this);

        // Request data
        DataManager.requestChangeRatePlanData(this, "FUTURE", "CANCEL", mPlanId, mPin);

        // Views are looked up after the request is sent; results reach them only through
        // mHandler's queue, which runs after onCreate returns.
        prepaidPromotionView = (LinearLayout)findViewById(R.id.promotion_discount_section);
        // Retrieve Views
        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        mContentView = (LinearLayout)findViewById(R.id.content);
        mContentView.setVisibility(View.GONE);
        
        // The navbar holding the Done button stays hidden until displaySuccessState shows it, so
        // Done is reachable only after a success.
        findViewById(R.id.navbar).setVisibility(View.GONE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        WiFiMonitor.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        WiFiMonitor.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back is always consumed. After an error it just finishes; otherwise, including while
        // still loading, it first switches to the mReturnTo tab.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (mUserEntryError) {
                finish();
            } else {
            	BaseActivity.showTab(this, mReturnTo);
                finish();
            }
            consumed = true;
        }else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
    
    // Handle button presses
    @Override
    public void onClick(View view) {
        // Same exit rule as the Back key, keyed on mUserEntryError.
        switch (view.getId()) {
            case R.id.done_btn:
                if (mUserEntryError) {
                    finish();
                } else {
                	BaseActivity.showTab(this, mReturnTo);
                    finish();
                }
                break;
        }
    }

    private void displaySuccessState(ChangeRatePlanData changeRatePlanData) {
    	// The success metric uses the same RATEPLAN_PREPAID and CANCEL labels as the error metrics
    	// in mHandler.
    	Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "success", "CANCEL");
        // Clear cached data
        DataManager.clearCache(null);
        
        mLoadingView.hide();
        mContentView.setVisibility(View.VISIBLE);
        
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.plan_description)).setText(mPlanDescription);

        // A price of exactly 0.0f shows a blank price instead of a formatted amount.
        if (mRatePlanPrice == 0.0f) {
            // Hide $ on free plan
            ((TextView)findViewById(R.id.plan_price)).setText("");
        } else {
            ((TextView)findViewById(R.id.plan_price)).setText(Utils.convertFloatToDollarWith$(mRatePlanPrice));
        }

        showPrepaidPromotionsNDiscounts(changeRatePlanData);
    }

    /**
     * Displays the promotions and discount section for a change rate plan request.
     */
    private void showPrepaidPromotionsNDiscounts(ChangeRatePlanData changeRatePlanData) {
        // A null or empty removed-promotion list hides the section; getRemovedPromotionDiscounts
        // itself must be non-null.
        if (changeRatePlanData.getRemovedPromotionDiscounts().getPromotionsDiscount() == null||
                changeRatePlanData.getRemovedPromotionDiscounts().getPromotionsDiscount().size() == 0) {
        	prepaidPromotionView.setVisibility(View.GONE);
        } else {
        	prepaidPromotionView.setVisibility(View.VISIBLE);

            // Here the section shows no title or divider, only the subtitle saying the pending
            // promotions were cancelled and the list below it.
            prepaidPromotionView.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
            prepaidPromotionView.findViewById(R.id.promotion_divider).setVisibility(View.GONE);

            ((TextView)prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_pending_has_been_cancelled);
            // Sorted in place before the list is read, so rows follow sortByCompletionDate's
            // order.
            changeRatePlanData.getRemovedPromotionDiscounts().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoArray = changeRatePlanData.getRemovedPromotionDiscounts().getPromotionsDiscount();
            LinearLayout placeholder = (LinearLayout)prepaidPromotionView.findViewById(R.id.promotion_discount_element);
            // Clearing first keeps rows from being duplicated if the section is filled again.
            placeholder.removeAllViews();

            for (PromotionDiscountData data : promoArray) {
                placeholder.addView(generatePromotionDiscountView(data));
            }
        }
    }

    /**
     * Generates a promotion and discount view item for the given promotionDiscount object.
     * @param promoItem promotionDiscount object
     * @return a View object
     */
    private View generatePromotionDiscountView(PromotionDiscountData promoItem) {
        // Inflate XML layout
        View promoDiscoutView = LayoutInflater.from(PlanRemoveConfirmationPrepaidActivity.this).inflate(R.layout.promotion_discount_item, null);

        // Populate title text
        TextView shortDescriptionTv = (TextView)promoDiscoutView.findViewById(R.id.short_description_text);
        shortDescriptionTv.setText(promoItem.getPromotionShortDescription());

        // If an award start date is available, shows the effective date(s)
        TextView awardDateTv = (TextView)promoDiscoutView.findViewById(R.id.date_text);
        // Hidden unless an award start date exists. With a start only it reads "effective date
        // label + start"; with both dates it reads "effective dates label + start + to-label +
        // end".
        awardDateTv.setVisibility(View.GONE);
        String dateStr;
        String effectiveDateStr;
        Calendar awardStartDate = promoItem.getAwardStartDate();
        if (awardStartDate != null) {
        	dateStr = Utils.format(awardStartDate);
            Calendar awardEndDate = promoItem.getAwardEndDate();
            if (awardEndDate != null) {
                effectiveDateStr = getString(R.string.promo_effective_dates);
                effectiveDateStr = effectiveDateStr + " " + dateStr;
                dateStr = Utils.format(awardEndDate);
                effectiveDateStr = effectiveDateStr + " " + getString(R.string.promo_to) + " " + dateStr;
            } else {
                effectiveDateStr = getString(R.string.promo_effective_date);
                effectiveDateStr = effectiveDateStr + " " + dateStr;
            }
            awardDateTv.setText(effectiveDateStr);
            awardDateTv.setVisibility(View.VISIBLE);
        }
        // Hide the arrow
        promoDiscoutView.findViewById(R.id.arrow_image).setVisibility(View.GONE);
        // These rows get no tag or click listener and their arrow is hidden, so, unlike the rows
        // in PlanListPrepaidActivity, they don't respond to taps.
        return promoDiscoutView;
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType type, DataObject data, DataException error) {
        // Any call without an error, including one with null data, is sent as RATEPLAN_SUCCESS;
        // mHandler handles the null case.
        if (error != null) {
            mHandler.sendMessage(Message.obtain(mHandler, RATEPLAN_ERROR, error));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, RATEPLAN_SUCCESS, data));
        }
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RATEPLAN_ERROR:
                    // The flag is set before the message is shown, so a later Back or Done just
                    // closes the screen.
                    mUserEntryError = true;
                    mLoadingView.setErrorState(((DataException)msg.obj).getUserMessage());
                    Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "CANCEL:" + ((DataException)msg.obj).getUserMessage());
                    break;
                case RATEPLAN_SUCCESS:
                    final ChangeRatePlanData changeRatePlanData = (ChangeRatePlanData)msg.obj;
                    if (changeRatePlanData != null) {
                        // A response can arrive without a DataException and still report failure;
                        // the PIN error gets its own message, and any other failure shows a
                        // generic system error.
                        if (changeRatePlanData.isSuccessful()) {
                            displaySuccessState(changeRatePlanData);
                        } else {
                            if (changeRatePlanData.isPINError()){
                                mUserEntryError = true;
                                mLoadingView.setErrorState(getString(R.string.feature_prepaid_pin_invalid));
                                Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "CANCEL:PIN Invalid");
                            } else {
                                mUserEntryError = true;
                                mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
                                // For non-PIN failures the metric records the response's error
                                // code, while the user sees only the generic message.
                                Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "CANCEL:" + changeRatePlanData.getErrorCode());
                            }
                        }
                    } else {
                        // there was an error, put up something meaningful
                        mUserEntryError = true;
                        // Null data is treated as a system error, with its own metric text.
                        mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
                        Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "CANCEL:Data returned null");
                    }
                    break;
            }
        }
    };
}

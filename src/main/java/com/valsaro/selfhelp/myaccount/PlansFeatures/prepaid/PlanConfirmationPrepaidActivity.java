/*
 * Submits a prepaid rate-plan change using the PIN collected earlier and shows the outcome.
 * onCreate reads the plan details, PIN and the tab to return to from the intent extras, then sends
 * the change request at once with FUTURE or NOW timing, while a loading view covers the hidden
 * content. The result comes back through onDataRequestFinished into mHandler. mHandler either
 * fills in the confirmation and lists the added promotions, or shows an error, and records a
 * transaction metric in each case. Both the back key and the done button close the screen: after
 * success, or before any reply, they first switch to the mReturnTo tab; after an error they only
 * finish.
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
import android.widget.Button;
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

public class PlanConfirmationPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {
    /**
     * Message codes for mHandler: success carries the ChangeRatePlanData, and error carries a
     * DataException.
     */
    private static final int PLAN_CONFIRMATION_SUCCESS = 1;
    private static final int PLAN_CONFIRMATION_ERROR = -1;
    private String mRatePlanId;
    private String mRatePlanDescription;
    private String mRatePlanLongDescription;
    /**
     * Read with getFloat, so a missing price becomes 0, which displaySuccessState shows as an
     * empty price field.
     */
    private float mRatePlanPrice;
    private boolean mPaidStatus;
    private boolean mCurrentPlanMonthly;
    /**
     * Set on every failure path in mHandler and never cleared. Because it starts false, leaving
     * before any reply arrives also switches to the mReturnTo tab.
     */
    private boolean mUserEntryError = false;
    private LinearLayout mContentView;
    /**
     * Tab name passed to BaseActivity.showTab when the screen is left without an error.
     */
    private String mReturnTo;
    /**
     * PIN from the previous screen, sent unchanged with the change request; this screen does not
     * check it.
     */
    private String mPin;
    private LoadingView mLoadingView;
    private LinearLayout prepaidPromotionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = this.getIntent().getExtras();
        // Without extras the screen closes and no change request is made.
        if (extras == null) {
            finish();
        } else {
            mRatePlanId = extras.getString("com.valsaro.selfhelp.RATE_PLAN_ID");
            mRatePlanDescription = extras.getString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION");
            mRatePlanLongDescription = extras.getString("com.valsaro.selfhelp.RATE_PLAN_LONG_DESCRIPTION");
            mRatePlanPrice = extras.getFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE");
            mPaidStatus = extras.getBoolean("com.valsaro.selfhelp.PAID_STATUS");
            mCurrentPlanMonthly = extras.getBoolean("com.valsaro.selfhelp.RATE_PLAN_CURRENT_MONTHLY");
            mPin = extras.getString("com.valsaro.selfhelp.PIN");
            mReturnTo = extras.getString("com.valsaro.selfhelp.RETURN_TO");

            setContentView(R.layout.plan_confirmation_prepaid_activity);
            WiFiMonitor.onResume();
            findViewById(R.id.done_btn).setOnClickListener(this);
            // A paid monthly plan changes at renewal; otherwise the change applies now
            if(mPaidStatus && mCurrentPlanMonthly) {
                // The request goes out before the loading and content views are looked up. This
                // works because results are applied only through mHandler, after onCreate returns.
                DataManager.requestChangeRatePlanData(this, "FUTURE", "ADD", mRatePlanId, mPin);
            } else {
                DataManager.requestChangeRatePlanData(this, "NOW", "ADD", mRatePlanId, mPin);
            }
            prepaidPromotionView = (LinearLayout) findViewById(R.id.promotion_discount_section);
            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
            mContentView = (LinearLayout) findViewById(R.id.content);
            mContentView.setVisibility(View.GONE);
            findViewById(R.id.navbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same exit rule as the done button: after an error it only finishes; otherwise it
            // switches to the mReturnTo tab first.
            if(mUserEntryError) {
                finish();
            } else {
                BaseActivity.showTab(this, mReturnTo);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_btn:
                if(mUserEntryError) {
                    finish();
                } else {
                    BaseActivity.showTab(this, mReturnTo);
                    finish();
                }
                break;
        }
    }

    /**
     * Runs on the activity's thread, so the view updates here are not made from the data
     * callback's thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAN_CONFIRMATION_SUCCESS:
                    ChangeRatePlanData changeRatePlanData = (ChangeRatePlanData) msg.obj;
                    if (null != changeRatePlanData) {
                        // Four outcomes. Success shows the confirmation. A PIN error shows the
                        // invalid-PIN message and logs "ADD:PIN Invalid". Any other failure shows
                        // the system error and logs "ADD:" plus the error code. A null reply logs
                        // "ADD:Data returned null".
                        if (changeRatePlanData.isSuccessful()) {
                            displaySuccessState(changeRatePlanData);
                        } else if (changeRatePlanData.isPINError()) {
                            // Flagging PIN errors as user-entry errors makes done and back only
                            // finish, without switching tabs.
                            mUserEntryError = true;
                            mLoadingView.setErrorState(getString(R.string.feature_prepaid_pin_invalid));
                            Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "ADD" + ":" + "PIN Invalid");
                        } else {
                            mUserEntryError = true;
                            mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
                            Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "ADD" + ":" + changeRatePlanData.getErrorCode());
                        }
                    } else {
                        mUserEntryError = true;
                        mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
                        Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "ADD" + ":" + "Data returned null");
                    }
                    break;
                case PLAN_CONFIRMATION_ERROR:
                    mUserEntryError = true;
                    // The exception's user message goes both to the loading view and, after
                    // "ADD:", to the error metric.
                    mLoadingView.setErrorState(((DataException) msg.obj).getUserMessage());
                    Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "ADD" + ":" + ((DataException) msg.obj).getUserMessage());
                default:
                    break;
            }
        }
    };

    /**
     * Reached only after isSuccessful: it reveals the content and navbar, logs the success metric
     * and clears the DataManager cache before filling in the plan details.
     */
    private void displaySuccessState(ChangeRatePlanData changeRatePlanData) {
        mLoadingView.hide();
        mContentView.setVisibility(View.VISIBLE);
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "success", "ADD");
        DataManager.clearCache(null);
        ((TextView) findViewById(R.id.plan_description)).setText(mRatePlanDescription);
        // A zero price, including one missing from the extras, leaves the price field empty
        // instead of showing "$0"-style text.
        if (mRatePlanPrice == 0) {
            ((TextView) findViewById(R.id.plan_price)).setText("");
        } else {
            ((TextView) findViewById(R.id.plan_price)).setText(Utils.convertFloatToDollarWith$(mRatePlanPrice));
        }
        ((TextView) findViewById(R.id.plan_long_description)).setText(mRatePlanLongDescription);
        // The effective-date text depends only on mPaidStatus.
        if (mPaidStatus) {
            ((TextView) findViewById(R.id.plan_prepaid_effective)).setText(R.string.plan_prepaid_conf_effective_paid);
        } else {
            ((TextView) findViewById(R.id.plan_prepaid_effective)).setText(R.string.plan_prepaid_conf_effective_unpaid);
        }
        showPrepaidPromotionsNDiscounts(changeRatePlanData);
        ((Button) findViewById(R.id.done_btn)).setText(R.string.done);
    }

    /**
     * Lists the promotions the change adds. The section is shown only when the added list is
     * non-null and non-empty; otherwise it is hidden. Unlike the removal screen, it sets the title
     * to promo_title and the subtitle to promo_discount_change_applies.
     */
    private void showPrepaidPromotionsNDiscounts(ChangeRatePlanData changeRatePlanData) {
        if(changeRatePlanData.getAddedPromotionDiscount().getPromotionsDiscount()!= null && changeRatePlanData.getAddedPromotionDiscount().getPromotionsDiscount().size() != 0) {
            prepaidPromotionView.setVisibility(View.VISIBLE);
            ((TextView)prepaidPromotionView.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
            ((TextView)prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_discount_change_applies);
            // The list is sorted by completion date before the rows are built, and the container
            // is emptied so a repeat call does not duplicate rows.
            changeRatePlanData.getAddedPromotionDiscount().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoList = changeRatePlanData.getAddedPromotionDiscount().getPromotionsDiscount();
            LinearLayout view = (LinearLayout)prepaidPromotionView.findViewById(R.id.promotion_discount_element);
            view.removeAllViews();
            for(PromotionDiscountData promo : promoList){
                view.addView(generatePromotionDiscountView(promo));
            }
        } else {
            prepaidPromotionView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row from the promotion's short description, with the arrow hidden. The date line
     * stays hidden without a start date. With both dates it reads promo_effective_dates, the
     * start, promo_to and the end, joined by spaces. With only a start date it reads
     * promo_effective_date and the start.
     */
    private View generatePromotionDiscountView(PromotionDiscountData promoItem){
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
        TextView tvShortDesc = ((TextView)view.findViewById(R.id.short_description_text));
        tvShortDesc.setText(promoItem.getPromotionShortDescription());

        TextView tvDate = (TextView)view.findViewById(R.id.date_text);
        tvDate.setVisibility(View.GONE);

        if (promoItem.getAwardStartDate() != null) {
            String strDate = "";
            String startDate = Utils.format(promoItem.getAwardStartDate());
            if (promoItem.getAwardEndDate() != null) {
                strDate = getString(R.string.promo_effective_dates);
                strDate = strDate + " " + startDate;
                String endDate = Utils.format(promoItem.getAwardEndDate());
                strDate = strDate + " " + getString(R.string.promo_to) + " " + endDate;
            } else {
                strDate = getString(R.string.promo_effective_date);
                strDate = strDate + " " + startDate;
            }

            tvDate.setText(strDate);
            tvDate.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.arrow_image).setVisibility(View.GONE);

        return view;
    }

    /**
     * Any non-null exception takes precedence and becomes the error message. Otherwise the data,
     * even if null, is passed as success, and mHandler handles the null case.
     */
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException de) {
        if (de != null) {
            mHandler.sendMessage(Message.obtain(mHandler, PLAN_CONFIRMATION_ERROR, de));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, PLAN_CONFIRMATION_SUCCESS, data));
        }
    }
}

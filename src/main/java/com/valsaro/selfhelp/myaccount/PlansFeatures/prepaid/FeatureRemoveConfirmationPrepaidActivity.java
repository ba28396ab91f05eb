/*
 * Submits the removal or cancellation of one prepaid feature and shows the outcome. onCreate reads
 * the feature's extras, sends one change request on first creation (REMOVE for a current feature,
 * CANCEL otherwise) and shows a loading view. onDataRequestFinished hands the result to mHandler,
 * which either calls displaySuccessState to show the confirmation and removed promotions or sets
 * mUserEntryError and shows an error. mUserEntryError then decides whether back and done just
 * close the screen or first switch to the plan services tab.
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
import com.valsaro.selfhelp.data.model.ChangeFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;

public class FeatureRemoveConfirmationPrepaidActivity  extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener
{

    private LoadingView mLoadingView;

    private String mFeatureId;
    private String mFeatureDescription;
    private float mFeaturePrice;
    private boolean mFeatureCurrent;
    private static final int FEATURES_ERROR = -1;
    private static final int CHANGE_FEATURE_SUCCESS = 1;
    private boolean mPaidStatus;
    private String mPin;
    private LinearLayout mContentView;
    /**
     * Set on every error path in mHandler. While it is true, back and done only finish, returning
     * to the previous screen, instead of opening the plan services tab.
     */
    private boolean mUserEntryError = false;
    private LinearLayout prepaidPromotionView;
    /**
     * Handles messages on the looper of the thread that built the activity, so view updates happen
     * there. metricText matches the action sent in onCreate (REMOVE when the feature is current,
     * CANCEL otherwise) and prefixes each error metric.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String metricText;
            if (mFeatureCurrent) {
                metricText = "REMOVE";
            } else {
                metricText = "CANCEL";
            }
            switch (msg.what)
            {
                case FEATURES_ERROR:
                    mUserEntryError = true;
                    mLoadingView.setErrorState(((DataException) msg.obj).getUserMessage());
                    Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", metricText + ":" + ((DataException) msg.obj).getUserMessage());
                    break;

                case CHANGE_FEATURE_SUCCESS:
                    ChangeFeaturesPrepaidData data = (ChangeFeaturesPrepaidData) msg.obj;
                    // A result with no exception can still fail: data may be null, report a PIN
                    // error, or carry an error code. Each case shows its own message and records a
                    // metric with its cause.
                    if (data != null)
                    {
                        if (data.isSuccessful())
                        {
                            displaySuccessState(data);
                        }
                        else if (data.isPINError())
                        {
                            mUserEntryError = true;
                            mLoadingView.setErrorState(getString(R.string.feature_prepaid_pin_invalid));
                            Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", metricText + ":" + "PIN Invalid");
                        }
                        else
                        {
                            mUserEntryError = true;
                            mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
                            Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", metricText + ":" + data.getErrorCode());
                        }
                    }
                    else
                    {
                        mUserEntryError = true;
                        mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
                        Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", metricText + ":" + "Data returned null");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to submit, so the screen closes before any layout is
        // set.
        if (bundle == null)
        {
            finish();
        }
        else
        {
            mFeatureId = bundle.getString("com.valsaro.selfhelp.FEATURE_ID");
            mFeatureDescription = bundle.getString("com.valsaro.selfhelp.FEATURE_DESCRIPTION");
            mFeaturePrice = bundle.getFloat("com.valsaro.selfhelp.FEATURE_PRICE");
            mFeatureCurrent = bundle.getBoolean("com.valsaro.selfhelp.FEATURE_CURRENT");
            // mPaidStatus and mFeatureCurrent later choose both the request's timing argument and
            // the confirmation title.
            mPaidStatus = bundle.getBoolean("com.valsaro.selfhelp.PAID_STATUS");
            mPin = bundle.getString("com.valsaro.selfhelp.PIN");
            setContentView(R.layout.feature_remove_confirmation_prepaid_activity);
            WiFiMonitor.onResume();

            findViewById(R.id.done_btn).setOnClickListener(this);


            // Only the first creation sends a request, so recreation with saved state does not
            // submit the change again. The choices are: current and paid gives FUTURE/REMOVE,
            // current and unpaid gives NOW/REMOVE, and not current gives FUTURE/CANCEL.
            if(savedInstanceState == null && mFeatureCurrent){
                if(mPaidStatus){
                    DataManager.requestChangeFeaturePrepaidData(this, "FUTURE", "REMOVE", mFeatureId, mPin);
                }else{
                    DataManager.requestChangeFeaturePrepaidData(this, "NOW", "REMOVE", mFeatureId, mPin);
                }
            }else if(savedInstanceState == null){
                DataManager.requestChangeFeaturePrepaidData(this, "FUTURE", "CANCEL", mFeatureId, mPin);
            }
            prepaidPromotionView = (LinearLayout) findViewById(R.id.promotion_discount_section);
            mLoadingView = (LoadingView)findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
            mContentView = (LinearLayout)findViewById(R.id.content);
            mContentView.setVisibility(View.GONE);
            // The navbar stays hidden with the content until displaySuccessState shows both.
            findViewById(R.id.navbar).setVisibility(View.GONE);
        }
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


    /**
     * Consumes back and mirrors the done button: after an error it just finishes; otherwise it
     * opens the plan services tab before finishing. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mUserEntryError){
                finish();
            }else{
                BaseActivity.showTab(this, "com.valsaro.intent.action.planservices");
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same exit rule as back, so both ways out behave alike after success or error.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.done_btn:
                if(mUserEntryError){
                    finish();
                }else{
                    BaseActivity.showTab(this, "com.valsaro.intent.action.planservices");
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reveals the content and navbar and logs a success metric for REMOVE or CANCEL. It then picks
     * one of three titles (current and paid, current and unpaid, or pending) and fills in the
     * description, the price and the removed promotions.
     */
    private void displaySuccessState(ChangeFeaturesPrepaidData data)
    {
        mLoadingView.hide();
        mContentView.setVisibility(View.VISIBLE);
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        if (mFeatureCurrent) {
            Metrics.addTransactionMetric("SERVICE_PREPAID", "", "success", "REMOVE");
        }
        else
        {
            Metrics.addTransactionMetric("SERVICE_PREPAID", "", "success", "CANCEL");
        }
        // Reached only after a successful change, so error paths leave the DataManager cache as it
        // was.
        DataManager.clearCache(null);
        if(mFeatureCurrent){
            if(mPaidStatus){
                ((TextView)findViewById(R.id.feature_confirmation_title)).setText(R.string.feature_prepaid_conf_remove_current_paid_title);
            }else{
                ((TextView)findViewById(R.id.feature_confirmation_title)).setText(R.string.feature_prepaid_conf_remove_current_unpaid_title);
            }
        }else{
            ((TextView)findViewById(R.id.feature_confirmation_title)).setText(R.string.feature_prepaid_conf_remove_pending_title);
        }
        ((TextView)findViewById(R.id.feature_description)).setText(mFeatureDescription);
        ((TextView)findViewById(R.id.feature_price)).setText(Utils.convertFloatToDollarWith$(mFeaturePrice));
        showPrepaidPromotionsNDiscounts(data);

    }
    /**
     * Hides the section when the removed-promotions list is null or empty. Otherwise it hides the
     * title and divider, sets the renewal subtitle, sorts the list by completion date and rebuilds
     * the container from empty.
     */
    private void showPrepaidPromotionsNDiscounts(ChangeFeaturesPrepaidData data)
    {
        if(data.getRemovedPromotionDiscounts().getPromotionsDiscount() == null || data.getRemovedPromotionDiscounts().getPromotionsDiscount().size() == 0) {
            prepaidPromotionView.setVisibility(View.GONE);
        }
        else
        {
            prepaidPromotionView.setVisibility(View.VISIBLE);
            prepaidPromotionView.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
            prepaidPromotionView.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
            ((TextView) prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_will_be_removed_next_renewal_date);
            data.getRemovedPromotionDiscounts().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoList = data.getRemovedPromotionDiscounts().getPromotionsDiscount();
            LinearLayout view = (LinearLayout) prepaidPromotionView.findViewById(R.id.promotion_discount_element);
            view.removeAllViews();
            for (PromotionDiscountData promo : promoList) {
                view.addView(generatePromotionDiscountView(promo));
            }
        }
    }

    /**
     * These rows are for display only: no tag or click listener is set and the arrow image is
     * hidden, unlike the rows on the list screen.
     */
    private View generatePromotionDiscountView(PromotionDiscountData promoItem)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
        TextView tvShortDesc = (TextView) view.findViewById(R.id.short_description_text);
        tvShortDesc.setText(promoItem.getPromotionShortDescription());
        TextView tvDate = (TextView) view.findViewById(R.id.date_text);
        tvDate.setVisibility(View.GONE);
        // The date text is built only when a start date exists. With both dates it reads
        // promo_effective_dates, start, promo_to, end, joined by spaces. With a start date only,
        // it reads promo_effective_date and start. With no start date the line stays hidden, even
        // if an end date exists.
        if (promoItem.getAwardStartDate() != null)
        {
            String startDate = Utils.format(promoItem.getAwardStartDate());
            String strDate;
            if(promoItem.getAwardEndDate() != null){
                strDate = getString(R.string.promo_effective_dates);
                strDate += " " + startDate;
                String endDate = Utils.format(promoItem.getAwardEndDate());
                strDate += " " + getString(R.string.promo_to)+ " "+ endDate;
            }else{
                strDate = getString(R.string.promo_effective_date);
                strDate += " " + startDate;
            }
            tvDate.setText(strDate);
            tvDate.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.arrow_image).setVisibility(View.GONE);
        return view;
    }
    /**
     * Any result without an exception is forwarded with what 1, whatever its type, and the handler
     * casts it to ChangeFeaturesPrepaidData.
     */
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception)
    {
        if (exception != null)
        {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR, exception));
        }
        else
        {
            mHandler.sendMessage(Message.obtain(mHandler, CHANGE_FEATURE_SUCCESS, data));
        }
    }

}

/*
 * Shows the details of a prepaid feature the user wants to drop, asks the server to validate the
 * removal, and collects a four-digit PIN before handing off to
 * FeatureRemoveConfirmationPrepaidActivity. onCreate reads the feature from the launching intent's
 * extras and starts the validation request, with the timing and action chosen from the current and
 * paid flags. The content stays hidden behind a loading view until the reply arrives.
 * onDataRequestFinished wraps the reply or error in a Message for mHandler, which then fills in
 * the description, price, removal text and any promotions the removal would end, or shows an
 * error. The submit button sends the same extras plus the PIN on to the confirmation screen.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;

/**
 * Implements DataRequestCallback so DataManager can report the validation result, and
 * OnClickListener for the back and submit buttons.
 */
public class FeatureRemoveDetailPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {
    /**
     * Message codes for mHandler: the success code carries the returned data object, the error
     * code carries a DataException.
     */
    private static final int VALIDATE_FEATURE_SUCCESS = 1;
    private static final int FEATURES_ERROR = -1;
    private LinearLayout prepaidPromotionView;
    private LoadingView mLoadingView;
    private LinearLayout mContentView;
    private String mFeatureDescription;
    private String mFeatureId;
    /**
     * Bundle.getFloat yields 0 when the key is absent, so a missing price displays as a zero
     * dollar amount.
     */
    private float mFeaturePrice;
    /**
     * True for a feature already active, false for a pending one; together with mPaidStatus it
     * selects both the request parameters and the information text shown later.
     */
    private boolean mFeatureCurrent;
    private boolean mPaidStatus;
    /**
     * Filled from the PIN box on submit and forwarded to the confirmation screen; it is not sent
     * from this screen.
     */
    private String mPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no feature to show, so the screen closes immediately and no
        // request is made.
        if (extras == null) {
            finish();
        } else {
            mFeatureId = extras.getString("com.valsaro.selfhelp.FEATURE_ID");
            mFeatureDescription = extras.getString("com.valsaro.selfhelp.FEATURE_DESCRIPTION");
            mFeaturePrice = extras.getFloat("com.valsaro.selfhelp.FEATURE_PRICE");
            mFeatureCurrent = extras.getBoolean("com.valsaro.selfhelp.FEATURE_CURRENT");
            mPaidStatus = extras.getBoolean("com.valsaro.selfhelp.PAID_STATUS");

            setContentView(R.layout.feature_remove_detail_prepaid_activity);

            findViewById(R.id.back_btn).setOnClickListener(this);
            findViewById(R.id.submit_btn).setOnClickListener(this);

            mContentView = (LinearLayout) findViewById(R.id.content);
            // Hidden until validation succeeds; displaySuccessState reveals it along with the
            // navbar hidden below.
            mContentView.setVisibility(View.GONE);

            // A current feature is removed (now if unpaid, at renewal if paid); a pending one is cancelled
            if (mFeatureCurrent) {
                if (mPaidStatus) {
                    DataManager.requestValidateChangeFeaturePrepaidData(this, "FUTURE", "REMOVE", mFeatureId);
                } else {
                    DataManager.requestValidateChangeFeaturePrepaidData(this, "NOW", "REMOVE", mFeatureId);
                }
            } else {
                DataManager.requestValidateChangeFeaturePrepaidData(this, "FUTURE", "CANCEL", mFeatureId);
            }
            // The request was issued before these views are looked up. This works because the
            // result reaches the UI only through mHandler, whose messages are dispatched after
            // onCreate returns.
            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
            prepaidPromotionView = (LinearLayout) findViewById(R.id.promotion_discount_section);
            findViewById(R.id.navbar).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back button and simply finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.submit_btn: {
                mPin = ((EditText) findViewById(R.id.pin_edit)).getText().toString();
                // The PIN must not be blank by Utils.isBlank and must be exactly four characters:
                // "123" or "12345" show the error popup and the screen stays, while "1234"
                // proceeds.
                if (Utils.isBlank(mPin) || mPin.length() != 4) {
                    PopupDialog.create(this,
                            MyAccountApplication.getResString(R.string.error), R.drawable.icon_info,
                            getString(R.string.feature_prepaid_enter_pin_error),
                            MyAccountApplication.getResString(R.string.close),
                            null, null, null, null, true);
                } else {
                    // Passes the same keys this screen read, plus the PIN, so the confirmation
                    // screen receives the feature unchanged. This screen is not finished, so it
                    // stays on the back stack.
                    Bundle extra = new Bundle();
                    extra.putString("com.valsaro.selfhelp.FEATURE_ID", mFeatureId);
                    extra.putString("com.valsaro.selfhelp.FEATURE_DESCRIPTION", mFeatureDescription);
                    extra.putFloat("com.valsaro.selfhelp.FEATURE_PRICE", mFeaturePrice);
                    extra.putBoolean("com.valsaro.selfhelp.FEATURE_CURRENT", mFeatureCurrent);
                    extra.putBoolean("com.valsaro.selfhelp.PAID_STATUS", mPaidStatus);
                    extra.putString("com.valsaro.selfhelp.PIN", mPin);

                    Intent intentPrepaidConfirmation = new Intent(this, FeatureRemoveConfirmationPrepaidActivity.class);
                    intentPrepaidConfirmation.putExtras(extra);
                    startActivity(intentPrepaidConfirmation);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can update
     * views even if the data callback arrives on another thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VALIDATE_FEATURE_SUCCESS:
                    displaySuccessState((ValidateChangeFeaturePrepaidData) msg.obj);
                    break;
                case FEATURES_ERROR:
                    // Shows the exception's user message in the loading view and leaves the
                    // content hidden.
                    mLoadingView.setErrorState(((DataException) msg.obj).getUserMessage());
                default:
                    break;
            }
        }
    };

    /**
     * A null reply, or one whose isCurrentPlanValid is false, is shown as a system error in the
     * loading view. Otherwise the loading view is swapped for the content and the navbar.
     */
    private void displaySuccessState(ValidateChangeFeaturePrepaidData validateFeatureData) {
        if (null != validateFeatureData && validateFeatureData.isCurrentPlanValid()) {
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
            findViewById(R.id.navbar).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.feature_description)).setText(mFeatureDescription);
            ((TextView) findViewById(R.id.feature_price)).setText(Utils.convertFloatToDollarWith$(mFeaturePrice));
            // Three texts match the three request choices made in onCreate: current and paid,
            // current and unpaid, and pending.
            if(mFeatureCurrent) {
                if(mPaidStatus) {
                    ((TextView) findViewById(R.id.feature_remove_information)).setText(R.string.feature_prepaid_detail_remove_current_paid_info);
                }else {
                    ((TextView) findViewById(R.id.feature_remove_information)).setText(R.string.feature_prepaid_detail_remove_current_unpaid_info);
                }
            } else {
                ((TextView) findViewById(R.id.feature_remove_information)).setText(R.string.feature_prepaid_detail_remove_pending_info);
            }
            showPrepaidPromotionsNDiscounts(validateFeatureData);
        } else {
            mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
        }
    }

    /**
     * Lists the promotions the removal would end. The section is shown only when the removed list
     * is non-null and non-empty; otherwise it is hidden. The title and divider are hidden and the
     * subtitle reads promo_no_longer_effective.
     */
    private void showPrepaidPromotionsNDiscounts(ValidateChangeFeaturePrepaidData validateFeatureData) {
        if(validateFeatureData.getRemovedPromotionDiscounts().getPromotionsDiscount()!= null && validateFeatureData.getRemovedPromotionDiscounts().getPromotionsDiscount().size() != 0) {
            prepaidPromotionView.setVisibility(View.VISIBLE);
            prepaidPromotionView.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
            prepaidPromotionView.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
            ((TextView)prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_no_longer_effective);
            // The list is sorted before the rows are built, so the rows follow completion-date
            // order.
            validateFeatureData.getRemovedPromotionDiscounts().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoList = validateFeatureData.getRemovedPromotionDiscounts().getPromotionsDiscount();
            LinearLayout view = (LinearLayout)prepaidPromotionView.findViewById(R.id.promotion_discount_element);
            // Emptying the container first means a repeated call replaces the rows rather than
            // appending duplicates.
            view.removeAllViews();
            for(PromotionDiscountData promo : promoList){
                view.addView(generatePromotionDiscountView(promo));
            }
        } else {
            prepaidPromotionView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one promotion row from the promotion's full description, with the arrow hidden. With
     * no start date the date line stays hidden. With both start and end dates it reads
     * promo_effective_dates, the start, promo_to and the end, joined by spaces. With only a start
     * date it reads promo_effective_date and the start.
     */
    private View generatePromotionDiscountView(PromotionDiscountData promoItem){
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
        TextView tvShortDesc = ((TextView)view.findViewById(R.id.short_description_text));
        tvShortDesc.setText(promoItem.getPromotionDescription());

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
     * A non-null exception always sends the error code, even if data is also present. Otherwise
     * the data, possibly null, goes out as success, and displaySuccessState treats null as an
     * error.
     */
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException de) {
        if(de != null) {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR, de));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, VALIDATE_FEATURE_SUCCESS, data));
        }
    }
}

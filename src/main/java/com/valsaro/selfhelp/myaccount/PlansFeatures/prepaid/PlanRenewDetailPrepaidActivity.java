/*
 * Shows the early-renewal screen for a prepaid plan: it reads a rate plan id from the launching
 * intent, requests renewal validation data for it and shows a loading view until the reply
 * arrives. The data callback hands the result to a Handler, which either shows an error in the
 * loading view or fills the page through displaySuccessState. When the balance covers the renewal,
 * the page lists the plan, its add-on features, any pending-change notice and promotions, and asks
 * for a PIN. Otherwise it shows the current and required balances, and submit opens the billing
 * tab instead. On submit with a valid PIN, the fields filled from the reply go in a bundle to the
 * confirmation activity.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.valsaro.selfhelp.data.model.ValidateRenewEarlyData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepaid renew detail page
 *
 */
public class PlanRenewDetailPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

    /**
     * Comes from the intent extras at first; displaySuccessState then replaces it with the id in
     * the reply, and that id is the one sent on submit.
     */
    private String mRatePlanId = "";
    private String mRatePlanDescription = "";
    private float mRatePlanPrice = 0;
    /**
     * Total renewal cost from the reply; in the refill case it is also shown as the balance the
     * account needs.
     */
    private float mTotalPlanPrice = 0;
    /**
     * Holds the add-on feature descriptions, matched by index with mAdditionalFeaturesPrice; both
     * stay null until a valid reply arrives.
     */
    private String mAdditionalFeaturesDescription[];
    private float mAdditionalFeaturesPrice[];
    private String mPin = "";
    private LoadingView mLoadingView;
    private LinearLayout mContentView;
    /**
     * Set by displaySuccessState and read by onClick: true makes submit open billing, false makes
     * it check the PIN.
     */
    private boolean mRefillRequired = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //get intent with data
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no plan id to look up, so the activity closes without setting a
        // layout.
        if (bundle == null) {
            this.finish();
        } else {
            mRatePlanId = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_ID");
            setContentView(R.layout.plan_renew_detail_prepaid_activity);
            WiFiMonitor.onResume();

            //set up click listeners
            findViewById(R.id.back_btn).setOnClickListener(this);
            findViewById(R.id.submit_btn).setOnClickListener(this);

            //request data and show loading view
            DataManager.requestValidateRenewEarlyData(this, mRatePlanId);
            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);

            //hide content
            mContentView = (LinearLayout)findViewById(R.id.content);
            // Content and navbar stay hidden until displaySuccessState gets a valid reply; on
            // error only the loading view is shown.
            mContentView.setVisibility(View.GONE);

            //hide navbar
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
        boolean status = true;
        switch (keyCode) {
            // Back closes the screen and reports the key as handled; every other key goes to the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                status = true;
                break;

            default:
                status = super.onKeyDown(keyCode, event);
                break;
        }

        return status;
    }

    /**
     * handle click from 2 buttons
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.submit_btn:
                // With too little balance, submit opens the plan services tab with billing and
                // closes this screen, so no PIN is read.
                if(mRefillRequired) {
                    BaseActivity.showTab(this, "com.valsaro.intent.action.planservices", "com.valsaro.intent.action.billing");
                    finish();
                } else {
                    //verify pin
                    mPin = ((EditText)findViewById(R.id.pin_edit)).getText().toString();
                    // Takes any non-blank text of exactly four characters: "1234" opens the
                    // confirmation screen, while "123" or "12345" shows the error popup.
                    if (!Utils.isBlank(mPin) && mPin.length() == 4) {
                        // Passes along the plan values and parallel feature arrays stored by
                        // displaySuccessState, with the PIN, under the same key names the intent
                        // extras use.
                        Bundle bundle = new Bundle();
                        bundle.putString("com.valsaro.selfhelp.RATE_PLAN_ID", mRatePlanId);
                        bundle.putString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION", mRatePlanDescription);
                        bundle.putFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE", mRatePlanPrice);
                        bundle.putFloat("com.valsaro.selfhelp.RATE_PLAN_TOTAL_PRICE", mTotalPlanPrice);
                        bundle.putStringArray("com.valsaro.selfhelp.RATE_PLAN_ADDITIONAL_FEATURES_DESCRIPTION", mAdditionalFeaturesDescription);
                        bundle.putFloatArray("com.valsaro.selfhelp.RATE_PLAN_ADDITIONAL_FEATURES_PRICE", mAdditionalFeaturesPrice);
                        bundle.putString("com.valsaro.selfhelp.PIN", mPin);

                        Intent intent = new Intent(this, PlanRenewConfirmationPrepaidActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else {
                        PopupDialog.create(
                                this,
                                MyAccountApplication.getResString(R.string.error),
                                R.drawable.icon_info,
                                getString(R.string.feature_prepaid_enter_pin_error),
                                MyAccountApplication.getResString(R.string.close), null,
                                null, null, null, true
                        );
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Message codes sent from onDataRequestFinished to mHandler.
     */
    private static final int RENEW_SUCCESS = 1;
    private static final int RENEW_ERROR = -1;
    /**
     * Created as a field while the activity is built, so its messages run on the thread that built
     * the activity, where the views may be changed.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RENEW_SUCCESS:
                    displaySuccessState((ValidateRenewEarlyData) msg.obj);
                    break;

                case RENEW_ERROR:
                    // The message object here is the DataException from the callback, and its user
                    // message is shown in place of the loading spinner.
                    mLoadingView.setErrorState(((DataException) msg.obj).getUserMessage());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Response to the request for data.
     */
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType dataType, DataObject data, DataException exception) {
        // A non-null exception takes priority, so data is ignored whenever an exception is given;
        // dataType is not checked.
        if (exception != null) {
            mHandler.sendMessage(Message.obtain(mHandler, RENEW_ERROR, exception));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, RENEW_SUCCESS, data));
        }
    }

    /**
     * show details of single rate plan
     */
    private void displaySuccessState(ValidateRenewEarlyData data) {
        // A null reply or a plan flagged invalid leaves the content hidden and turns the loading
        // view into a system error message.
        if (data != null && data.isCurrentPlanValid()) {
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
            findViewById(R.id.navbar).setVisibility(View.VISIBLE);
            mRatePlanId = data.getRatePlanId();
            mRatePlanDescription = data.getRatePlanDescription();
            mRatePlanPrice = data.getRatePlanCost();
            mTotalPlanPrice = data.getTotalPlanCost();

            //all additional plan features
            mAdditionalFeaturesDescription = new String[data.getAdditionalFeatures().size()];
            mAdditionalFeaturesPrice = new float[data.getAdditionalFeatures().size()];
            int idx = 0;
            for (ValidateRenewEarlyData.AdditionalFeature i : data.getAdditionalFeatures()) {
                mAdditionalFeaturesDescription[idx] = i.getDescription();
                // idx advances only after the price is stored, so description and price for a
                // feature share the same index.
                mAdditionalFeaturesPrice[idx++] = i.getCost();
            }

            //show plan info or refill box
            if (data.isBalanceSufficient()) {
                findViewById(R.id.plan_renew).setVisibility(View.VISIBLE);
                findViewById(R.id.pin_entry).setVisibility(View.VISIBLE);
                findViewById(R.id.refill_needed).setVisibility(View.GONE);
                mRefillRequired = false;

                //show plan information
                ((TextView) findViewById(R.id.plan_description)).setText(mRatePlanDescription);
                // A plan price of exactly 0 leaves the price text empty instead of showing a
                // dollar amount.
                if (mRatePlanPrice == 0) {
                    ((TextView) findViewById(R.id.plan_price)).setText("");
                } else {
                    ((TextView) findViewById(R.id.plan_price)).setText(Utils.convertFloatToDollarWith$(mRatePlanPrice));
                }

                //show plan features
                LinearLayout planFeaturesContainer = (LinearLayout) findViewById(R.id.plan_features);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ArrayList<View> planFeaturesView = new ArrayList<View>();
                View tmp = null;
                for (ValidateRenewEarlyData.AdditionalFeature i : data.getAdditionalFeatures()) {
                    // Rows are inflated with the container as parent for layout params but not
                    // attached yet; they are added below once all are built.
                    tmp = inflater.inflate(R.layout.plan_renew_detail_prepaid_row, planFeaturesContainer, false);
                    ((TextView) tmp.findViewById(R.id.item_title)).setText(i.getDescription());
                    ((TextView) tmp.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(i.getCost()));
                    planFeaturesView.add(tmp);
                }
                //add plan feature rows to the window
                if(planFeaturesView.size() > 0) {
                    planFeaturesContainer.setVisibility(View.VISIBLE);
                    for (View i : planFeaturesView) {
                        planFeaturesContainer.addView(i);
                    }
                } else {
                    planFeaturesContainer.setVisibility(View.GONE);
                }

                // If customer has pending disconnect changes then show the following message to customers
                if (data.hasPendingChanges()) {
                    findViewById(R.id.plan_pending_disclaimer).setVisibility(View.VISIBLE);
                    // The removed-promotions list is filled only when changes are pending, since
                    // it lives inside the pending disclaimer.
                    showPrepaidPromotionsNDiscountsRemoved(data);
                }
                else {
                    findViewById(R.id.plan_pending_disclaimer).setVisibility(View.GONE);
                }

                //Showing Early Renewal Added Promotion&discounts
                showPrepaidPromotionsNDiscountsAdded(data);

                ((Button) findViewById(R.id.submit_btn)).setText(R.string.submit);
            } else {
                findViewById(R.id.plan_renew).setVisibility(View.GONE);
                findViewById(R.id.pin_entry).setVisibility(View.GONE);
                findViewById(R.id.refill_needed).setVisibility(View.VISIBLE);
                mRefillRequired = true;

                //show refill message
                ((TextView)findViewById(R.id.current_account_balance)).setText(Utils.convertFloatToDollarWith$(data.getCurrentAccountBalance()));
                ((TextView)findViewById(R.id.required_account_balance)).setText(Utils.convertFloatToDollarWith$(mTotalPlanPrice));
                ((Button)findViewById(R.id.submit_btn)).setText(R.string.refill_button);
            }
        } else {
            mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
        }
    }

    /**
     * Given promotions-discounts
     * @param promotionDiscountRemoved
     */
    private void showPrepaidPromotionsNDiscountsRemoved(ValidateRenewEarlyData promotionDiscountRemoved) {
        // If customer has pending disconnect changes then show see if they have promtions
        LinearLayout earlyRenewalNoticeSection = (LinearLayout) findViewById(R.id.plan_pending_disclaimer);
        // A null or empty removed list hides only the removed-promotions part of the disclaimer;
        // the disclaimer text itself stays visible.
        List<PromotionDiscountData> removedPromotionsDiscount = promotionDiscountRemoved.getRemovedPromotionDiscounts().getPromotionsDiscount();
        if( removedPromotionsDiscount == null || removedPromotionsDiscount.size() == 0){
            earlyRenewalNoticeSection.findViewById(R.id.removed_promotion_discount_section).setVisibility(View.GONE);
        }
        else{
            ((TextView)earlyRenewalNoticeSection.findViewById(R.id.promotion_discount_title)).setVisibility(View.GONE);
            earlyRenewalNoticeSection.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
            ((TextView)earlyRenewalNoticeSection.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_will_be_removed_on_change);
            // Sorting happens on the reply's own promotions object, and the list is read again
            // afterwards so rows follow completion date order.
            promotionDiscountRemoved.getRemovedPromotionDiscounts().sortByCompletionDate();

            LinearLayout view = (LinearLayout)earlyRenewalNoticeSection.findViewById(R.id.promotion_discount_element);
            ArrayList<PromotionDiscountData> promoList =promotionDiscountRemoved.getRemovedPromotionDiscounts().getPromotionsDiscount();
            //Removing all child views before adding
            view.removeAllViews();

            for(PromotionDiscountData i: promoList){
                view.addView(generatePromotionDiscountView(i));
            }
        }

    }

     /** Showing - if Promotions & Discounts are added for change early Renewal*/
    private void showPrepaidPromotionsNDiscountsAdded(ValidateRenewEarlyData promotionDiscountAdded) {
        // Mirrors the removed-promotions method but uses its own section, sets its title as well
        // as the subtitle, and hides the whole section when the list is null or empty.
        LinearLayout promotionDiscountSection = (LinearLayout) findViewById(R.id.added_promotion_discount_section);

        List<PromotionDiscountData> addedPromotions = promotionDiscountAdded.getAddedPromotionDiscount().getPromotionsDiscount();
        if (addedPromotions != null && addedPromotions.size() != 0){
            promotionDiscountSection.setVisibility(View.VISIBLE);
            ((TextView)promotionDiscountSection.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
            ((TextView)promotionDiscountSection.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_discount_change_applies);

                // Sorted by completion date before the list is read, so rows appear in that order.
                promotionDiscountAdded.getAddedPromotionDiscount().sortByCompletionDate();
                ArrayList<PromotionDiscountData> promoList = promotionDiscountAdded.getAddedPromotionDiscount().getPromotionsDiscount();

                LinearLayout promotionDiscountItemLayout = (LinearLayout)promotionDiscountSection.findViewById(R.id.promotion_discount_element);
                //Removing all child views before adding
                promotionDiscountItemLayout.removeAllViews();

                for(PromotionDiscountData i: promoList){
                    promotionDiscountItemLayout.addView(generatePromotionDiscountView(i));
                }
            }

        else {
            promotionDiscountSection.setVisibility(View.GONE);
        }
    }
    /**
     * Method to get single Promotions & Discount item
     * @param promoItem - individual promotions object
     */
    private View generatePromotionDiscountView(PromotionDiscountData promoItem) {
        View promoView=null;
        //Infaltes the xml layout
        promoView = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);

        TextView promoShortDesc=(TextView)promoView.findViewById(R.id.short_description_text);
            promoShortDesc.setText(promoItem.getPromotionDescription());

        TextView promoEndDate=(TextView)promoView.findViewById(R.id.date_text);
        // Date and arrow are hidden for each row, leaving only the promotion description on
        // screen.
        promoEndDate.setVisibility(View.GONE);

        View arrowImg=(View)promoView.findViewById(R.id.arrow_image);
        arrowImg.setVisibility(View.GONE);
        return promoView;
    }
}

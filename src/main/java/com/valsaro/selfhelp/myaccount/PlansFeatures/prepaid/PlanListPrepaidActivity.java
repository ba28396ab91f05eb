/*
 * Shows the prepaid rate plans the account can move to, any pending plan and eligible promotions,
 * then opens a detail screen for the row the user taps. onCreate asks DataManager for eligible
 * rate plans and shows a loading view. The result arrives in onDataRequestFinished, which posts it
 * to mHandler, so displaySuccessState builds the rows on the thread that created the Handler.
 * Every plan row and promotion row stores its data object as its view tag. The single
 * onClick(View) uses the tag type to either pop up a promotion description or start
 * PlanDetailPrepaidActivity or PlanRemoveDetailPrepaidActivity with the plan and the account flags
 * as extras.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.EligibleRatePlansData;
import com.valsaro.selfhelp.data.model.EligibleRatePlansData.EligibleRatePlan;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class PlanListPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener, android.content.DialogInterface.OnClickListener {
    // Internal message IDs
    private static final int PLANS_ERROR = -1;
    private static final int PLANS_SUCCESS = 1;

    // Views
    private LoadingView mLoadingView;
    private LinearLayout mContentView;

    private LinearLayout mEligibleList;
    private LinearLayout mPendingList;

    /**
     * Account-level flags copied from the response in displaySuccessState and forwarded unchanged
     * to the next screen in onClick; they stay false until a response is displayed.
     */
    private boolean mPaidStatus = false;
    private boolean mDiscontinued = false;
    private boolean mAvailableForActivationOnlyPlan = false;
    private boolean mPlanMonthly = false;
    
    /**
     * Tab identifier received from the caller and passed on as the RETURN_TO extra; it becomes
     * null if the caller left the extra out.
     */
    private String mReturnTo = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the android titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Retrieve data passed to the activity
        Bundle extras = getIntent().getExtras();
        // Without extras there is no return target, so the screen closes before any layout is set.
        if (extras == null) {
            // No data passed, activity cannot continue
            finish();
            return;
        }
        
        mReturnTo = extras.getString("com.valsaro.selfhelp.RETURN_TO");
        
        setContentView(R.layout.plan_list_prepaid_activity);
        
        WiFiMonitor.onResume(); 

        mEligibleList = (LinearLayout)findViewById(R.id.plan_eligible_list);
        mPendingList = (LinearLayout)findViewById(R.id.plan_pending_list);

        // Request eligible rate plans
        DataManager.requestEligibleRatePlans(this);

        // Retrieve Views
        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mContentView = (LinearLayout)findViewById(R.id.content);

        // Initial state
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        // Content stays hidden behind the loading view until displaySuccessState reveals it; on
        // error or an empty result it is never shown.
        mContentView.setVisibility(View.GONE);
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

    // Handler for data request results
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case PLANS_ERROR:
                mLoadingView.setErrorState(((DataException)msg.obj).getUserMessage());
                break;
                case PLANS_SUCCESS:
                    displaySuccessState((EligibleRatePlansData)msg.obj);
                    break;
            }
        }
    };

    /**
     * A null response does nothing, so the loading view keeps showing its loading state.
     */
    private void displaySuccessState(EligibleRatePlansData eligibleRatePlansData) {
        if (eligibleRatePlansData != null) {
            mPaidStatus = eligibleRatePlansData.isPlanStatusPaid();
            mDiscontinued = eligibleRatePlansData.isPlanDiscontinued();
            mAvailableForActivationOnlyPlan = eligibleRatePlansData.isAvailableForActivationOnly();
            mPlanMonthly = eligibleRatePlansData.isPlanMonthly();
            
            // When there are no eligible plans and no pending plan, the loading view becomes an
            // error message and the content stays hidden.
            if (eligibleRatePlansData.getEligibleRatePlans().size() <= 0 && eligibleRatePlansData.getPendingRatePlan() == null) {
            	mLoadingView.setErrorState(getString(R.string.plan_prepaid_none_available));
            	
            } else {
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                    if(eligibleRatePlansData.getEligibleRatePlans().size() > 0){
                        findViewById(R.id.plan_eligible_group).setVisibility(View.VISIBLE);

                        // Show the unpaid notice if the current plan hasn't been paid
                        if(mPaidStatus) {
                            findViewById(R.id.plan_eligible_unpaid).setVisibility(View.GONE);
                        }else {
                            findViewById(R.id.plan_eligible_unpaid).setVisibility(View.VISIBLE);
                        }

                        

                        // Add in eligible plans
                        ArrayList<View> rowViews = new ArrayList<View>();
                        View row;
                        for (EligibleRatePlan plan : eligibleRatePlansData.getEligibleRatePlans()) {
                            row = inflater.inflate(R.layout.feature_plan_list_row, mEligibleList, false);
                            ((TextView)row.findViewById(R.id.item_title)).setText(plan.getDescription());
                            // A cost of exactly 0.0f leaves the price blank instead of formatting
                            // a zero amount.
                            if (plan.getCost() == 0.0f) {
                                ((TextView)row.findViewById(R.id.item_detail)).setText("");
                            }
                            else {
                                ((TextView)row.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(plan.getCost()));
                            }
                            rowViews.add(row);

                            // Tag plan data to retrieve in the onClick listener
                            row.setTag(plan);
                            row.setOnClickListener(this);
                        }

                        // Rows are added after the loop so that a divider can go between each
                        // pair; for 3 plans the list gets row, divider, row, divider, row, which
                        // is 5 children.
                        for (int a = 0; a < rowViews.size(); a++) {
                            mEligibleList.addView(rowViews.get(a));
                            if (a < rowViews.size() - 1) {
                                // Add a list item divider between all rows except the last
                                int x = (int)getResources().getDisplayMetrics().density;
                                View v = new View(this,null,R.style.list_divider);
                                v.setBackgroundResource(R.drawable.list_divider);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,x);
                                mEligibleList.addView(v, params);
                            }
                        }
                        // Content is revealed here and again in the pending branch, so either list
                        // on its own is enough to show the screen.
                        mLoadingView.hide();
                        mContentView.setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.plan_eligible_group).setVisibility(View.GONE);
                    }

                    // The promotion section is refreshed whenever at least one plan list is
                    // present, whichever it is.
                    showPrepaidPromotionsNDiscounts(eligibleRatePlansData);
                
                    // If a future plan is pending, display a pending plan row
                    if (eligibleRatePlansData.getPendingRatePlan() != null) {
                        findViewById(R.id.plan_pending_group).setVisibility(View.VISIBLE);
                        // The divider above the pending group is shown only when the eligible list
                        // is shown above it.
                        if(eligibleRatePlansData.getEligibleRatePlans().size() > 0){
                            findViewById(R.id.plan_pending_divider).setVisibility(View.VISIBLE);
                        }else {
                            findViewById(R.id.plan_pending_divider).setVisibility(View.GONE);
                        }

                        EligibleRatePlan pending = eligibleRatePlansData.getPendingRatePlan();
                        View row = inflater.inflate(R.layout.feature_plan_list_row, mPendingList, false);
                        ((TextView)row.findViewById(R.id.item_title)).setText(pending.getDescription());
                        ((TextView)row.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(pending.getCost()));
                        mPendingList.addView(row);
                        
                        // Tag plan data to retrieve in the onClick listener
                        row.setTag(pending);
                        row.setOnClickListener(this);

                        mLoadingView.hide();
                        mContentView.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.plan_pending_group).setVisibility(View.GONE);
                    }
                
            }
        }
    }

    /**
     * Promotion rows are tagged with PromotionDiscountData and get a popup. Any other view
     * reaching this listener is a plan row, and its tag is cast to EligibleRatePlan.
     */
    @Override
    public void onClick(View view) {
        if(view.getTag() instanceof PromotionDiscountData ){
            PromotionDiscountData promData = (PromotionDiscountData)view.getTag();
            // The activity is passed as the dialog listener, so button presses in the popup arrive
            // in onClick(DialogInterface, int) below.
            PopupDialog.create(PlanListPrepaidActivity.this, getText(R.string.promo_discount_description), 0, promData.getPromotionDescription(),
                    getString(R.string.close), null, PlanListPrepaidActivity.this, PlanListPrepaidActivity.this,
                    null, true);
        }else{
            Bundle extras = new Bundle();
            EligibleRatePlan plan = (EligibleRatePlan)view.getTag();
            extras.putString("com.valsaro.selfhelp.RATE_PLAN_ID", plan.getRatePlanId());
            extras.putString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION", plan.getDescription());
            extras.putString("com.valsaro.selfhelp.RATE_PLAN_LONG_DESCRIPTION", plan.getLongDescription());
            extras.putFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE", plan.getCost());
            extras.putBoolean("com.valsaro.selfhelp.RATE_PLAN_ELIGIBLE_MONTHLY", plan.isMonthlyPlan());
            extras.putBoolean("com.valsaro.selfhelp.PAID_STATUS", mPaidStatus);
            extras.putBoolean("com.valsaro.selfhelp.RATE_PLAN_DISCONTINUED", mDiscontinued);
            extras.putBoolean("com.valsaro.selfhelp.RATE_PLAN_AVAILABLE_FOR_ACTIVATION_ONLY_PLAN", mAvailableForActivationOnlyPlan);
            extras.putBoolean("com.valsaro.selfhelp.RATE_PLAN_CURRENT_MONTHLY", mPlanMonthly);
            extras.putString("com.valsaro.selfhelp.RETURN_TO", mReturnTo);
            
            // isEligiblePlan on the tapped plan chooses the screen: the change detail screen when
            // true, the removal detail screen otherwise. Both receive the same extras.
            if (plan.isEligiblePlan()) {
            	// Launch detail activity
                Intent detailIntent = new Intent(PlanListPrepaidActivity.this, PlanDetailPrepaidActivity.class);
                detailIntent.putExtras(extras);
                startActivity(detailIntent);
            }else{
                // Launch remove detail activity
                Intent detailIntent = new Intent(PlanListPrepaidActivity.this, PlanRemoveDetailPrepaidActivity.class);
                detailIntent.putExtras(extras);
                startActivity(detailIntent);
            }
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType type, DataObject data, DataException error) {
        // An error takes precedence over data. A non-error result whose data is not
        // EligibleRatePlansData is dropped, and the loading view stays as it is.
        if (error != null) {
            mHandler.sendMessage(Message.obtain(mHandler, PLANS_ERROR, error));
        } else if (data instanceof EligibleRatePlansData) {
            mHandler.sendMessage(Message.obtain(mHandler, PLANS_SUCCESS, data));
        }
    }

    /**
     * Displays the promotions and discount section for an eligible rate plans request.
     */
    private void showPrepaidPromotionsNDiscounts(final EligibleRatePlansData eligibleRatePlansData) {
        // A null or empty promotion list hides the whole section; getEligiblePromotionDiscount
        // itself must be non-null.
        if (eligibleRatePlansData.getEligiblePromotionDiscount().getPromotionsDiscount() == null ||
        		eligibleRatePlansData.getEligiblePromotionDiscount().getPromotionsDiscount().size() == 0) {
            findViewById(R.id.promotion_discount_section).setVisibility(View.GONE);
        } else {
        	((TextView)findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
        	((TextView)findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_subtitle_eligible);
            findViewById(R.id.promotion_discount_section).setVisibility(View.VISIBLE);
            // The sort runs on the container before its list is read, so rows appear in the order
            // sortByExpiryDate leaves them.
            eligibleRatePlansData.getEligiblePromotionDiscount().sortByExpiryDate();
            ArrayList<PromotionDiscountData> promoArray = eligibleRatePlansData.getEligiblePromotionDiscount().getPromotionsDiscount();
            LinearLayout placeholder = (LinearLayout)findViewById(R.id.promotion_discount_element);
            // Clearing first keeps rows from a previous call from being duplicated.
            placeholder.removeAllViews();
            for (int i = 0; i < promoArray.size(); i++) {
                placeholder.addView(generatePromotionDiscountView(promoArray.get(i)));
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
        View promoDiscoutView = LayoutInflater.from(PlanListPrepaidActivity.this).inflate(R.layout.promotion_discount_item, null);

        // Populate title text
        TextView shortDescriptionTv = (TextView)promoDiscoutView.findViewById(R.id.short_description_text);
        shortDescriptionTv.setText(promoItem.getPromotionShortDescription());

        // If an expiry date is available, shows it
        TextView awardDateTv = (TextView)promoDiscoutView.findViewById(R.id.date_text);
        // Date text is hidden unless an expiry date exists. It then reads as the act-by label, a
        // space and the formatted date.
        awardDateTv.setVisibility(View.GONE);
        Calendar completionDate = promoItem.getExpiryDate();
        if (completionDate != null) {
            String takeActionByDate = getString(R.string.promo_act_by);
            String completionDateStr = Utils.format(completionDate);
            takeActionByDate = takeActionByDate + " " + completionDateStr;
            awardDateTv.setText(takeActionByDate);
            awardDateTv.setVisibility(View.VISIBLE);
        }
        // Tagging the view with its promotion lets onClick show that promotion's description in a
        // popup.
        promoDiscoutView.setTag(promoItem);
        promoDiscoutView.setOnClickListener(this);
        promoDiscoutView.setFocusable(true);
        return promoDiscoutView;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button dismisses explicitly; any other button value is ignored here.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                break;
        }
    }
}

/*
 * Shows the details of one prepaid rate plan and gathers the PIN needed to switch to it. Plan
 * values arrive as intent extras, and a validation request is sent to DataManager at once. That
 * request's callback goes through a Handler, which then either reveals the content or puts the
 * loading view into an error state. The success path fills in the price, conflicts, and added and
 * removed promotions, and records whether the balance is sufficient. Submitting a valid PIN
 * forwards the plan values, that balance flag and the PIN to PlanConfirmationPrepaidActivity.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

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
import com.valsaro.selfhelp.data.model.ValidateChangeRatePlanData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;

/**
 * Works as both the DataManager request callback and the click listener for the back, submit and
 * terms-and-conditions views.
 */
public class PlanDetailPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener
{
    private String mRatePlanId;
    private String mRatePlanDescription;
    private String mRatePlanLongDescription;
    private float mRatePlanPrice;
    private boolean mRatePlanMonthly;
    private boolean mPaidStatus;
    private boolean mDiscontinued;
    private boolean mAvailableForActivationOnly;
    private boolean mCurrentPlanMonthly;
    /**
     * Stays false until a successful validation result sets it; a submit made before then forwards
     * false.
     */
    private boolean mIsBalanceSufficient = false;
    private String mPin;

    /**
     * Message codes that onDataRequestFinished posts to mHandler; the sign separates failure from
     * success.
     */
    private static final int RATE_PLAN_ERROR = -1;
    private static final int VALIDATE_RATE_PLAN_SUCCESS = 1;
	private LoadingView mLoadingView;
	private LinearLayout mContentView;
	private String mReturnTo;

    private LinearLayout prepaidPromotionAddedView;
    private LinearLayout prepaidPromotionRemovedView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		Bundle bundle = getIntent().getExtras();
		// Without extras nothing can be shown or requested, so the activity closes without
		// inflating a layout.
		if (bundle == null)
		{
			finish();
		}
		else
		{
			mRatePlanId = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_ID");
			mRatePlanDescription = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION");
			mRatePlanLongDescription = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_LONG_DESCRIPTION");
			// Missing float and boolean extras read as 0 and false, so an absent price later shows
			// as blank.
			mRatePlanPrice = bundle.getFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE");
			mRatePlanMonthly = bundle.getBoolean("com.valsaro.selfhelp.RATE_PLAN_ELIGIBLE_MONTHLY");
			mPaidStatus = bundle.getBoolean("com.valsaro.selfhelp.PAID_STATUS");
			mDiscontinued = bundle.getBoolean("com.valsaro.selfhelp.RATE_PLAN_DISCONTINUED");
			mAvailableForActivationOnly = bundle.getBoolean("com.valsaro.selfhelp.RATE_PLAN_AVAILABLE_FOR_ACTIVATION_ONLY_PLAN");
			mCurrentPlanMonthly = bundle.getBoolean("com.valsaro.selfhelp.RATE_PLAN_CURRENT_MONTHLY");
			mReturnTo = bundle.getString("com.valsaro.selfhelp.RETURN_TO");
			
			setContentView(R.layout.plan_detail_prepaid_activity);
			WiFiMonitor.onResume();

            findViewById(R.id.back_btn).setOnClickListener(this);
			findViewById(R.id.submit_btn).setOnClickListener(this);
			
			// The change is validated as "FUTURE" only when the account is paid and the current
			// plan is monthly; every other combination asks for "NOW".
			if (mPaidStatus == true)
			{
				if (mCurrentPlanMonthly == true)
				{
					DataManager.requestValidateChangeRatePlanData(PlanDetailPrepaidActivity.this, "FUTURE", "ADD", mRatePlanId);
				}
				else
				{
					DataManager.requestValidateChangeRatePlanData(PlanDetailPrepaidActivity.this, "NOW", "ADD", mRatePlanId);
				} 
			}
			else
			{
				DataManager.requestValidateChangeRatePlanData(PlanDetailPrepaidActivity.this, "NOW", "ADD", mRatePlanId);
			} 

            prepaidPromotionAddedView = (LinearLayout)findViewById(R.id.promotion_discount_section);
            prepaidPromotionRemovedView = (LinearLayout)findViewById(R.id.removed_promotion_discount_section);

	        // Until the validation callback arrives only the loading view is visible, and the
	        // content and navbar stay hidden.
	        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
		    mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
	        mContentView = (LinearLayout)findViewById(R.id.content);
			mContentView.setVisibility(View.GONE);
			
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back always closes this screen and reports the key as handled; other keys get the
		// default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Created with the activity, so handleMessage runs on that thread's looper and can touch views
	 * even if the data callback arrives elsewhere.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes other than the two constants are ignored, and an error message's obj must be a
			// DataException.
			switch (msg.what)
			{
			case VALIDATE_RATE_PLAN_SUCCESS:
				displayRatePlanSuccessState((ValidateChangeRatePlanData)msg.obj);
				break;
			case RATE_PLAN_ERROR:
				mLoadingView.setErrorState(((DataException)msg.obj).getUserMessage());
				break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.back_btn:
			    finish();
			    break;
			case R.id.submit_btn:
				// The PIN is read from the field at tap time and only sent on when it is non-blank
				// and exactly four characters long; for example "123" or "12345" gets the error
				// popup instead.
				mPin =  ((EditText)findViewById(R.id.pin_edit)).getText().toString();
				if (!Utils.isBlank(mPin) && mPin.length() == 4)
				{
					Bundle bundle = new Bundle();
					bundle.putString("com.valsaro.selfhelp.RATE_PLAN_ID", mRatePlanId);
					bundle.putString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION", mRatePlanDescription);
					bundle.putString("com.valsaro.selfhelp.RATE_PLAN_LONG_DESCRIPTION", mRatePlanLongDescription);
					bundle.putFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE", mRatePlanPrice);	
					bundle.putBoolean("com.valsaro.selfhelp.RATE_PLAN_ELIGIBLE_MONTHLY", mRatePlanMonthly);
					bundle.putBoolean("com.valsaro.selfhelp.PAID_STATUS", mPaidStatus);
					bundle.putBoolean("com.valsaro.selfhelp.RATE_PLAN_CURRENT_MONTHLY", mCurrentPlanMonthly);
					bundle.putBoolean("com.valsaro.selfhelp.RATE_PLAN_SUFFICIENT_BALANCE", mIsBalanceSufficient);
					bundle.putString("com.valsaro.selfhelp.PIN", mPin);
					bundle.putString("com.valsaro.selfhelp.RETURN_TO", mReturnTo);
					// The confirmation screen is stacked on top, so this activity stays open
					// underneath it.
					Intent intent = new Intent(PlanDetailPrepaidActivity.this, PlanConfirmationPrepaidActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else
				{
					PopupDialog.create(PlanDetailPrepaidActivity.this,
							MyAccountApplication.getResString(R.string.error),
					           R.drawable.icon_info,
							   getString(R.string.feature_prepaid_enter_pin_error),
					           MyAccountApplication.getResString(R.string.close),
					           null,
					           null,
					           null,
					           null,
					           true);
				}
				break;
			// This case fires only after a successful validation, because the listener for this
			// view is attached inside displayRatePlanSuccessState.
			case R.id.terms_conditions:
				Uri uri = Uri.parse("http://terms-portal.example/myaccount/admin/prepaidterms.jsp");
				Intent view = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(view);
				break;
		}
	}
	
	/**
	 * Called only from mHandler. A null result or one whose current plan is not valid leaves the
	 * loading view in an error state, so the PIN entry never appears.
	 */
	private void displayRatePlanSuccessState(ValidateChangeRatePlanData features)
	{
		if ((features != null) && (features.isCurrentPlanValid()))
		{
			mLoadingView.hide();
			mContentView.setVisibility(View.VISIBLE);
			findViewById(R.id.navbar).setVisibility(View.VISIBLE);
			
			// Kept in a field because onClick needs it later, when it builds the extras for the
			// confirmation screen.
			mIsBalanceSufficient = features.isBalanceSufficient();
			
			// Uses the same paid-and-monthly test as the request in onCreate, so the on-renewal
			// notice matches a "FUTURE" validation and the immediate notice matches "NOW".
			if ((mPaidStatus == true) && (mCurrentPlanMonthly == true))
			{
				((View)findViewById(R.id.plan_detail_change_on_renewal)).setVisibility(View.VISIBLE);
				((View)findViewById(R.id.plan_detail_change_immediate)).setVisibility(View.GONE);
			}
			else
			{
				((View)findViewById(R.id.plan_detail_change_on_renewal)).setVisibility(View.GONE);
				((View)findViewById(R.id.plan_detail_change_immediate)).setVisibility(View.VISIBLE);
			}		
			
    		((TextView)findViewById(R.id.plan_description)).setText(mRatePlanDescription);
   		
			// A price of exactly 0 leaves the price field empty instead of formatting a zero
			// amount.
			if (mRatePlanPrice == 0)
			{
				((TextView)findViewById(R.id.plan_price)).setText("");
			}
			else
			{
                ((TextView)findViewById(R.id.plan_price)).setText(Utils.convertFloatToDollarWith$(mRatePlanPrice));
			} 
			((TextView)findViewById(R.id.plan_long_description)).setText(mRatePlanLongDescription);
		
			if (mDiscontinued)
			{
				findViewById(R.id.plan_discontinued).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.plan_discontinued).setVisibility(View.GONE);				
			}
			
			if (mAvailableForActivationOnly)
			{
				findViewById(R.id.plan_activation_only).setVisibility(View.VISIBLE);				
			}
			else
			{
				findViewById(R.id.plan_activation_only).setVisibility(View.GONE);	
			}

            // The added promotions are laid out before the removed ones, and the removed section
            // reads the added list's size to decide on its own heading.
            showPrepaidPromotionsNDiscountsAdded(features);
			
           	if (features.hasFeatureConflicts())
        	{
				findViewById(R.id.conflicts).setVisibility(View.VISIBLE);				
        		LinearLayout conflictList = (LinearLayout)findViewById(R.id.conflict_list);
        		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Current conflicts are listed first and future conflicts after them, all inflated
				// into the same container.
				for (String conflict : features.getCurrentConflictingFeatures())
				{	
		    		View view = inflater.inflate(R.layout.feature_plan_conflict_row, conflictList, false);
		    		((TextView)view.findViewById(R.id.item_title)).setText(conflict);
		    		conflictList.addView(view);
				}
				for (String conflict : features.getFutureConflictingFeatures())
				{	
		    		View view = inflater.inflate(R.layout.feature_plan_conflict_row, conflictList, false);
		    		((TextView)view.findViewById(R.id.item_title)).setText(conflict);
		    		conflictList.addView(view);
				}
        	}
           	else
           	{
				findViewById(R.id.conflicts).setVisibility(View.GONE);				
           	}

            /***  show removed promotions and discounts  ***/
            showPrepaidPromotionsNDiscountsRemoved(features);

            // PIN entry and terms and conditions appear only after a successful validation.
            findViewById(R.id.pin_entry).setVisibility(View.VISIBLE);
            View viewTC = findViewById(R.id.terms_conditions);
            viewTC.setOnClickListener(this);
            ((TextView)viewTC.findViewById(R.id.caption_text)).setText(R.string.terms_and_conditions);
            ((TextView)viewTC.findViewById(R.id.description_text)).setText(R.string.terms_and_conditions_click_here);
		}
		else
		{
			mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));		
		}
	}

    /***
     *  Prepaid promotions and discounts ADDED by the plan change
     *
     */
    private void showPrepaidPromotionsNDiscountsAdded(final ValidateChangeRatePlanData features)
    {
        // A null or empty added list hides the whole section.
        if(features.getAddedPromotionDiscount().getPromotionsDiscount() != null && features.getAddedPromotionDiscount().getPromotionsDiscount().size() != 0 )
        {
            prepaidPromotionAddedView.setVisibility(View.VISIBLE);
            ((TextView)prepaidPromotionAddedView.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
 
            ((TextView)prepaidPromotionAddedView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_discount_change_applies);
            
            // Sorts the data object's own list, so the rows below come out in completion-date
            // order.
            features.getAddedPromotionDiscount().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoList = features.getAddedPromotionDiscount().getPromotionsDiscount();
            LinearLayout view = (LinearLayout)prepaidPromotionAddedView.findViewById(R.id.promotion_discount_element);

            // Clearing the container before adding rows keeps a second call from duplicating
            // entries.
            view.removeAllViews();
            for(PromotionDiscountData promo: promoList)
            {
                view.addView(generatePromotionDiscountViewAdded(promo));
            }
        }
        else
        {
            prepaidPromotionAddedView.setVisibility(View.GONE);
        }
    }

    private View generatePromotionDiscountViewAdded(PromotionDiscountData promoItem)
    {
        // Added rows show only the description; the date and the arrow are hidden.
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);

        TextView tvShortDesc = (TextView)view.findViewById(R.id.short_description_text);
        tvShortDesc.setText(promoItem.getPromotionDescription());
      
        view.findViewById(R.id.date_text).setVisibility(View.GONE);

        view.findViewById(R.id.arrow_image).setVisibility(View.GONE);
       
        return view;
    }

    /***
     *  Prepaid promotions and discounts REMOVED from current plan
     *
     */
    private void showPrepaidPromotionsNDiscountsRemoved(final ValidateChangeRatePlanData features)
    {
        // Same null-or-empty test as the added section, applied to the removed list.
        if(features.getRemovedPromotionDiscounts().getPromotionsDiscount() != null && features.getRemovedPromotionDiscounts().getPromotionsDiscount().size() != 0 )
        {
            prepaidPromotionRemovedView.setVisibility(View.VISIBLE);

            // When there are conflicts or added promotions, this section's title and divider are
            // hidden, so only its subtitle heads the removed list. The title text is still set
            // after this but stays invisible.
            if(features.hasConflicts() || features.getAddedPromotionDiscount().getPromotionsDiscount().size() > 0 )
            {
                prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
                prepaidPromotionRemovedView.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
            }

            ((TextView)prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);

            ((TextView)prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_no_longer_effective);

            // Sorted in place, as in the added section.
            features.getRemovedPromotionDiscounts().sortByCompletionDate();
            ArrayList<PromotionDiscountData> promoList = features.getRemovedPromotionDiscounts().getPromotionsDiscount();
            LinearLayout view = (LinearLayout)prepaidPromotionRemovedView.findViewById(R.id.promotion_discount_element);

            view.removeAllViews();
            for(PromotionDiscountData promo: promoList)
            {
                view.addView(generatePromotionDiscountViewRemoved(promo));
            }
        }
        else
        {
            prepaidPromotionRemovedView.setVisibility(View.GONE);
        }
    }

    private View generatePromotionDiscountViewRemoved(PromotionDiscountData promoItem)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);

        TextView tvShortDesc = (TextView)view.findViewById(R.id.short_description_text);
        tvShortDesc.setText(promoItem.getPromotionDescription());

        // The date line starts hidden and appears only when a start date exists; an end date
        // without a start date is not shown.
        TextView tvDate = (TextView)view.findViewById(R.id.date_text);
        tvDate.setVisibility(View.GONE);

        if(promoItem.getAwardStartDate() != null)
        {
            String startDate = Utils.format(promoItem.getAwardStartDate());
            String strDate = null;

            // With both dates the text is the "effective dates" label, the start date, the "to"
            // label and the end date. With only a start date it is the "effective date" label and
            // the start date.
            if(promoItem.getAwardEndDate() != null)
            {
                strDate  = getString(R.string.promo_effective_dates);
                strDate += " " + startDate;
                String endDate = Utils.format(promoItem.getAwardEndDate());
                strDate += " " + getString(R.string.promo_to) + " " +endDate;
            }
            else
            {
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
	 * Only posts a message, so all view work happens in mHandler. A non-null exception wins even
	 * when data is also supplied.
	 */
	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception)
	{
		if (exception != null)
		{
			mHandler.sendMessage(Message.obtain(mHandler, RATE_PLAN_ERROR, exception));
		}
		else
		{
			mHandler.sendMessage(Message.obtain(mHandler, VALIDATE_RATE_PLAN_SUCCESS, data));
		}
	}
}

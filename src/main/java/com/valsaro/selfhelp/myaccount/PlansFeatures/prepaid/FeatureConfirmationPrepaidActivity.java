/*
 * Submits an immediate prepaid feature add and shows its result. onCreate reads the feature,
 * price, paid flag and PIN from the intent extras and starts the change request through
 * DataManager. onDataRequestFinished turns the reply into a message for mHandler, which updates
 * the views on the thread that created the activity. On success the confirmation content, charge
 * and any added promotions are filled in. On failure the loading view shows an error and
 * mUserEntryError is set, which then decides where the back key and the Done button lead.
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

/** 
 * This activity displays an immediate add change features confirmation for prepaid customer 
 */
public class FeatureConfirmationPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

	/**
	 * Message codes passed from onDataRequestFinished to mHandler; they are the only two values
	 * the handler's switch acts on.
	 */
	private static final int		CHANGE_FEATURE_SUCCESS = 1;
	private static final int		FEATURES_ERROR = -1;
	
	private LoadingView				mLoadingView;
	private LinearLayout			mContentView;
	private LinearLayout			prepaidPromotionView;
	/**
	 * Set on every failure path in mHandler. If true, back and Done only close the screen; if
	 * false, they also open the plan services tab first.
	 */
	private boolean					mUserEntryError = false;
	private String 					mFeatureId;
	private String					mFeatureDescription;
	/**
	 * Amount actually charged when non-zero; displaySuccessState falls back to mFeaturePrice when
	 * it is exactly 0.0f.
	 */
	private float					mFeatureProratedPrice;
	private float					mFeaturePrice;
	private boolean					mPaidStatus;
	private String					mPin;
	
	/*
	 * Handler to consume the data retrieval messages and update ui
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	        	
				case FEATURES_ERROR:
                    // On this path msg.obj is always the DataException from the callback, so the
                    // cast holds.
                    Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", "ADD:" + ((DataException)msg.obj).getUserMessage());
					mUserEntryError = true;
					mLoadingView.setErrorState(((DataException)msg.obj).getUserMessage());
	        		break;
	        		
            // msg.obj is the DataObject from the callback and may be null, which is handled in the
            // else branch below.
            case CHANGE_FEATURE_SUCCESS:
                //Code to verify confirmation code
				ChangeFeaturesPrepaidData changeFeaturePrepaidData = (ChangeFeaturesPrepaidData) msg.obj; 
                if (changeFeaturePrepaidData != null) {
                    if (changeFeaturePrepaidData.isSuccessful()) {
                        displaySuccessState(changeFeaturePrepaidData);
                    } else {
                    	// A PIN failure gets its own message and metric; any other unsuccessful
                    	// result shows a generic system error and logs the returned error code.
                    	if(changeFeaturePrepaidData.isPINError())
                    	{
    						mUserEntryError = true;
    						mLoadingView.setErrorState(getString(R.string.feature_prepaid_pin_invalid));
    	                    Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", "ADD:PIN Invalid");                		
                    	}
                    	else
                    	{
    						mUserEntryError = true;
    						mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
    	                    Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", "ADD:" + changeFeaturePrepaidData.getErrorCode());
                    	}
                    }
                } else {
					mUserEntryError = true;
					mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
                    Metrics.addTransactionMetric("SERVICE_PREPAID", "", "error", "ADD:Data returned null");
                }
                break;

	        }
		}
	};
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requesting to turn the title OFF
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the activity closes before setting a layout or sending any request, so
		// none of the fields below are used.
		if (extras == null) {
			//Should always getIntent().getExtras()
			finish();
			return;
		} else {
			mFeatureId = extras.getString("com.valsaro.selfhelp.FEATURE_ID");
			mFeatureDescription = extras.getString("com.valsaro.selfhelp.FEATURE_DESCRIPTION");
			mFeaturePrice = extras.getFloat("com.valsaro.selfhelp.FEATURE_PRICE");
			mFeatureProratedPrice = extras.getFloat("com.valsaro.selfhelp.FEATURE_PRORATED_PRICE");
			mPaidStatus = extras.getBoolean("com.valsaro.selfhelp.PAID_STATUS");
			mPin = extras.getString("com.valsaro.selfhelp.PIN");
		}
		
		// set contentview AFTER title bar
		setContentView(R.layout.feature_confirmation_prepaid_activity);
		
		// Paired with the WiFiMonitor.onPause call in onPause.
		WiFiMonitor.onResume();
		
		findViewById(R.id.done_btn).setOnClickListener(this);
		
		
			// The reply reaches the UI only through mHandler's message queue, so handleMessage
			// runs after onCreate returns and mLoadingView and mContentView below are already
			// assigned.
			DataManager.requestChangeFeaturePrepaidData(this, "NOW", "ADD", mFeatureId, mPin);
		
		prepaidPromotionView = (LinearLayout) findViewById(R.id.promotion_discount_section);
		mLoadingView = (LoadingView)this.findViewById(R.id.loading_view);
		// Content and navbar stay hidden while loading; only displaySuccessState makes them
		// visible again.
		mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
		mContentView = (LinearLayout)this.findViewById(R.id.content);
		mContentView.setVisibility(View.GONE);
		findViewById(R.id.navbar).setVisibility(View.GONE);
		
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
		boolean result = false;
		
		// Back is always consumed here; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(mUserEntryError)
			{
				finish();
			}
			else
			{
				BaseActivity.showTab(this, "com.valsaro.intent.action.planservices");
				finish();
			}
			
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.done_btn: 
    			if(mUserEntryError)
    			{
    				finish();
    			}
    			else
    			{
    				BaseActivity.showTab(this, "com.valsaro.intent.action.planservices");
    				finish();
    			}
    			break;
    		default: 
    			break;
    	}
	}

	
	/**
	 * Show the main action panel and populate the respective data fields
	 * 
	 * @param data - data class containing the change features result
	 */
	private void displaySuccessState(ChangeFeaturesPrepaidData data) {
		mLoadingView.hide();
		mContentView.setVisibility(View.VISIBLE);
		findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        Metrics.addTransactionMetric("SERVICE_PREPAID", "", "success", "ADD");
		DataManager.clearCache(null);
		// The title text depends on whether the customer is in paid status.
		if (mPaidStatus) {
			((TextView)findViewById(R.id.feature_confirmation_title)).setText(R.string.feature_prepaid_conf_immediate_add_paid);
		} else {
			((TextView)findViewById(R.id.feature_confirmation_title)).setText(R.string.feature_prepaid_conf_immediate_add_unpaid);
		}
		
		 showPrepaidPromotionsNDiscounts(data);

		((TextView)findViewById(R.id.feature_description)).setText(mFeatureDescription);

		((TextView)findViewById(R.id.feature_price)).setText(Utils.convertFloatToDollarWith$(mFeaturePrice));

		if (mPaidStatus) {
			findViewById(R.id.account_charged).setVisibility(View.VISIBLE);
						
			// Exact float comparison: with a price of 10.00 and a prorated price of 0.0 the
			// charged amount shows 10.00; with a prorated price of 4.50 it shows 4.50.
			if (mFeatureProratedPrice == 0.0f) {
				((TextView)findViewById(R.id.charged_amount)).setText(Utils.convertFloatToDollarWith$(mFeaturePrice));
			} else {
				((TextView)findViewById(R.id.charged_amount)).setText(Utils.convertFloatToDollarWith$(mFeatureProratedPrice));
			}
		} else {
			// Unpaid customers see no charged amount.
			findViewById(R.id.account_charged).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Load the list of Prepaid promotion and discounts
	 * @param data - data class containing the change features result
	 */
	private void showPrepaidPromotionsNDiscounts(ChangeFeaturesPrepaidData data) {
		// With a null or empty promotion list, the section is hidden and nothing is inflated.
		if (data.getAddedPromotionDiscount().getPromotionsDiscount() == null || data.getAddedPromotionDiscount().getPromotionsDiscount().size() == 0){
			prepaidPromotionView.setVisibility(View.GONE);
			return;
		}
		
		prepaidPromotionView.setVisibility(View.VISIBLE);
		
		((TextView) prepaidPromotionView.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
		((TextView) prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_discount_change_applies);

		// Sorting happens before the list is read, so cells are added in completion-date order.
		data.getAddedPromotionDiscount().sortByCompletionDate();
		ArrayList<PromotionDiscountData> promoList = data.getAddedPromotionDiscount().getPromotionsDiscount();
		LinearLayout layout = (LinearLayout) prepaidPromotionView.findViewById(R.id.promotion_discount_element);
		// Clears any earlier cells so the list is not shown twice when this runs again.
		layout.removeAllViews();
		
		for (PromotionDiscountData promo : promoList) {
			layout.addView(generatePromotionDiscountView(promo));
		}		
	}

	/**
	 * Generate the promotion/discount cell.  There must be a short description.  There may
	 * or may not be start and end dates.
	 */
	private View generatePromotionDiscountView(PromotionDiscountData promo) {
		// Inflated without a parent; the caller adds it to the promotion layout.
		View promoView = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
		
		TextView tv = (TextView) promoView.findViewById(R.id.short_description_text);
		tv.setText(promo.getPromotionShortDescription());		
		
		tv = (TextView) promoView.findViewById(R.id.date_text);
		// The date line is hidden unless a start date exists. With both dates the text reads
		// effective dates, start, to, end; with only a start date it uses the single-date label.
		tv.setVisibility(View.GONE);
		if (promo.getAwardStartDate() != null) {
			String startDate = Utils.format(promo.getAwardStartDate());
			String strDate;
			if (promo.getAwardEndDate() != null) {
				strDate = getString(R.string.promo_effective_dates);
				strDate += " " + startDate;
				String endDate = Utils.format(promo.getAwardEndDate());
				strDate += " " + getString(R.string.promo_to) + " " + endDate;
			} else {
				strDate = getString(R.string.promo_effective_date);
				strDate += " " + startDate;
			}			
			tv.setText(strDate);
			tv.setVisibility(View.VISIBLE);
		}

		// The arrow is hidden because these cells do not open anything; no click listener is set
		// on them.
		promoView.findViewById(R.id.arrow_image).setVisibility(View.GONE);
		
		return promoView;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.valsaro.selfhelp.data.DataRequest.DataRequestCallback#onDataRequestFinished(com.valsaro.selfhelp.data.DataObject.DataObjectType, com.valsaro.selfhelp.data.DataObject, com.valsaro.selfhelp.data.DataException)
	 */
	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data,
			DataException error) {
		
		// An error takes precedence over any data, and either way the result is handed to mHandler
		// instead of updating views from the callback directly.
		if (error != null) {
			mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR, error));
		} else {
			mHandler.sendMessage(Message.obtain(mHandler, CHANGE_FEATURE_SUCCESS, data));
		}
	}

}

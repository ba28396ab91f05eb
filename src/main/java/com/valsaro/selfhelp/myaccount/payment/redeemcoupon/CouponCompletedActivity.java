/*
 * Submits a coupon number received in the launch extras and shows the outcome. onCreate starts
 * DataManager.requestCouponRefillData with this activity as callback and shows a processing state
 * while the content and navbar stay hidden. onDataRequestFinished turns the result into a message
 * for mHandler, and the handler calls the success or error display method. On success the screen
 * fills in the transaction fields and, for prepaid accounts, the expiration date and promotions.
 * It then clears DataManager's cache and sets mIsSuccessful, which makes Back jump to the billing
 * tab. WiFiMonitor's onResume and onPause calls follow the activity lifecycle.
 */
package com.valsaro.selfhelp.myaccount.payment.redeemcoupon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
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
import com.valsaro.selfhelp.data.model.CouponRefillData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;

/**
 * CouponCompletedActivity shows the results from the coupon redemption.
 */
public class CouponCompletedActivity extends Activity implements View.OnClickListener, DataRequest.DataRequestCallback
{
    /**
     * Message codes for mHandler, sent only from onDataRequestFinished.
     */
    private static final int COUPON_SUBMIT_SUCCESS = 2;
    private static final int COUPON_ERROR = -1;

    /**
     * Extras key under which the launching code must supply the coupon number.
     */
    public static final String COUPON_NUMBER = "com.valsaro.selfhelp.coupon_number";
    
    private LoadingView mLoadingView;
    private LinearLayout mContentView;
    private LinearLayout prepaidPromotionView;
    /**
     * Set only at the end of displaySuccessState; onKeyDown reads it to decide where Back goes.
     */
    private boolean mIsSuccessful = false;

    /**
     * All display updates go through this handler, so they run on its thread whichever thread
     * calls onDataRequestFinished.
     */
    private final Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {

            case COUPON_SUBMIT_SUCCESS:
                displaySuccessState((CouponRefillData)msg.obj);
                break;

            // msg.obj is the DataException, because COUPON_ERROR is only sent when an exception is
            // present.
            case COUPON_ERROR:
                // get the potentially user-friendly version of the message.
                CharSequence msgText = ((DataException)msg.obj).getUserMessage();

                // error code -2 shows the generic coupon error
                if (((DataException)msg.obj).getErrorCode() == -2) {
                    displayErrorState(msgText);
                }
                else {
                    displayNetworkErrorState(msgText);
                }
                break;
            }
        }
    };

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without extras there is no coupon to submit, so no request is made.
        Bundle extras = getIntent().getExtras();
        if (extras == null) 
        {
            finish();
        }
        else 
        {
        	// submit the coupon number
            String couponNumber = extras.getString(COUPON_NUMBER);
        	
            setContentView(R.layout.coupon_completed);

            // Results stay hidden until displaySuccessState makes them visible.
            View view = findViewById(R.id.content);
            view.setVisibility(View.GONE);
            view = findViewById(R.id.navbar);
            view.setVisibility(View.GONE);
            view = findViewById(R.id.done_btn);
            view.setOnClickListener(this);

            // Called here in onCreate as well, and onResume, which runs right after onCreate,
            // calls it again.
            WiFiMonitor.onResume();

            prepaidPromotionView = (LinearLayout) findViewById(R.id.promotion_discount_section);
            prepaidPromotionView.setVisibility(View.GONE);
            // The result is delivered later as a message on mHandler, not handled inside this
            // call.
            DataManager.requestCouponRefillData(this, couponNumber, "submit");

            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.processing);

            mContentView = (LinearLayout) findViewById(R.id.content);
            mContentView.setVisibility(View.GONE);
            view = findViewById(R.id.navbar);
            view.setVisibility(View.GONE);

        }
        
    }

    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }
    

    

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.done_btn:
            BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
            finish();
            break;
        }
    }

    /**
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean handled;

        // Before success, Back gets the default handling; after success it opens the billing tab
        // and closes this screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsSuccessful) {
            BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
            finish();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    private void displaySuccessState(CouponRefillData data) 
    {
        // hide the loading mask
        mLoadingView.hide();

        // display the results fields
        mContentView.setVisibility(View.VISIBLE);

        View view = findViewById(R.id.navbar);
        view.setVisibility(View.VISIBLE);

        // set the associated texts into the controls
        TextView tv = (TextView) findViewById(R.id.coupon_txn_date);
        TextView tv1 = (TextView) findViewById(R.id.coupon_new_balance);
        TextView tv2 = (TextView) findViewById(R.id.coupon_payment_method);
        TextView tv3 = (TextView) findViewById(R.id.coupon_expiration_date);

        // With no transaction date the row is hidden instead of showing an empty label.
        if (data.getSubmitTransactionDate() != null)
        {
        	SpannableStringBuilder spannable = new SpannableStringBuilder(tv.getText());
        	spannable.append(" ").append(Utils.format(data.getSubmitTransactionDate()));
        	tv.setText(spannable);
        }
        else
        {
            tv.setVisibility(View.GONE);
        }
        
        // update the balance
        SpannableStringBuilder spannable = new SpannableStringBuilder(tv1.getText());
        // The new balance goes through Utils.convertFloatToDollarWith$ and is appended after the
        // label text.
        spannable.append(" ").append(Utils.convertFloatToDollarWith$(data.getSubmitNewBalance()));
        tv1.setText(spannable);
        
        // update the payment method
        spannable = new SpannableStringBuilder(tv2.getText());
        spannable.append(" ").append(getString(R.string.coupon_payment));
        tv2.setText(spannable);

        // update the expiration date if it is available.
        if (data.isPrePaid() == true)
        {
	        if (data.getSubmitCouponExpirationDate() != null)
	        {
	        	spannable = new SpannableStringBuilder(tv3.getText());
	        	spannable.append(" ").append(Utils.format(data.getSubmitCouponExpirationDate()));
	        	tv3.setText(spannable);
	        }
	        else
	        {
	            tv3.setVisibility(View.GONE);
	        }
	        
	        
	        // Display prepaid promotions and discounts
	        showPrepaidPromotionsNDiscounts(data);
        }
        else
        {
            tv3.setVisibility(View.GONE);
        }

        // A success metric is recorded before DataManager.clearCache(null) runs and the success
        // flag is set.
        Metrics.addTransactionMetric("COU", "", "success", "");

        DataManager.clearCache(null);
        mIsSuccessful = true;
    }

    private void displayErrorState(CharSequence errorMessage) 
    {
        // A null message becomes the generic error text for the metric only; the screen always
        // shows the fixed coupon error string.
        Metrics.addTransactionMetric("COU", "", "error", (errorMessage==null ? getString(R.string.error):errorMessage).toString());

        // show the coupon error in the loading view
        mLoadingView.setErrorState(getResources().getText(R.string.coupon_complete_error));
    }
    
    private void displayNetworkErrorState(CharSequence errorMessage) 
    {
        // fall back to the generic error text
        if (errorMessage == null) {
            // Without this fallback, errorMessage.toString() below would throw on a null message.
            errorMessage = getString(R.string.error);
        }

        Metrics.addTransactionMetric("COU", "", "error", errorMessage.toString());
        // Unlike displayErrorState, the screen shows the exception's own message here.
        mLoadingView.setErrorState(errorMessage);
    }

    /**
     * @see com.valsaro.selfhelp.data.DataRequest.DataRequestCallback
     */
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject result, DataException exception)
    {
        // Exactly one message is sent per callback, either an error or a success.
        if (exception != null) {
            mHandler.sendMessage(Message.obtain(mHandler, COUPON_ERROR, exception));
        }
        else {
            mHandler.sendMessage(Message.obtain(mHandler, COUPON_SUBMIT_SUCCESS, result));
        }
    }

	/**
	 * This method shows prepaid Promotions N Discounts details after adding coupon
	 */
    private void showPrepaidPromotionsNDiscounts(CouponRefillData data) 
    {

		// The section is shown only when the added promotions list exists and has at least one
		// entry; otherwise it is hidden.
		if (data
				.getAddedPromotionDiscount().getPromotionsDiscount() != null
				&& data.getAddedPromotionDiscount()
						.getPromotionsDiscount().size() != 0) {
			prepaidPromotionView
					.setVisibility(View.VISIBLE);
			((TextView) prepaidPromotionView
					.findViewById(R.id.promotion_discount_title))
					.setText(R.string.promo_title);
			((TextView) prepaidPromotionView
					.findViewById(R.id.promotion_discount_subtitle))
					.setText(R.string.promo_change_to_receive);
			
			// sortByCompletionDate runs before the list is read, so rows are added in whatever
			// order it leaves the list.
			data.getAddedPromotionDiscount()
			.sortByCompletionDate();
			
			ArrayList<PromotionDiscountData> mAddedPromotionsList = data.getAddedPromotionDiscount()
					.getPromotionsDiscount();
        	LinearLayout view = (LinearLayout) prepaidPromotionView.findViewById(R.id.promotion_discount_element);
        	// Old rows are removed first, so a second call does not add the same promotions twice.
        	view.removeAllViews();
			for (PromotionDiscountData promo:mAddedPromotionsList)
			{
				view.addView(generatePromotionDiscountView(promo));
			}
		}
		else
				prepaidPromotionView
				.setVisibility(View.GONE);
	}
    /**
     * 	This method generates a promotion and discount item
     */
    private View generatePromotionDiscountView(PromotionDiscountData promoItem) {
		// With a null parent, the item's root layout attributes are not applied against a parent.
		View view = LayoutInflater.from(this).inflate(
				R.layout.promotion_discount_item, null);
		TextView tvShortDesc = ((TextView) view
				.findViewById(R.id.short_description_text));
		tvShortDesc.setText(promoItem.getPromotionShortDescription());
		TextView tvDate = ((TextView) view.findViewById(R.id.date_text));
		tvDate.setVisibility(View.GONE);
		// With start and end dates, the text reads the promo_effective_dates label, the start
		// date, promo_to and the end date. With only a start date it uses promo_effective_date.
		// With no start date the row stays hidden, even if an end date exists.
		if (promoItem.getAwardStartDate() != null) 
		{
			String startDate = Utils.format(promoItem.getAwardStartDate());
			String strDate;
			if (promoItem.getAwardEndDate() != null) {
				strDate = getString(R.string.promo_effective_dates) + " " + startDate;
				String endDate = Utils.format(promoItem.getAwardEndDate());

				strDate = strDate + " " + getString(R.string.promo_to) + " " + endDate;

			} else {
				strDate = getString(R.string.promo_effective_date) + " " + startDate;
			}
			tvDate.setText(strDate);
			tvDate.setVisibility(View.VISIBLE);
		}
		// The item is kept as the view's tag, and the arrow image is hidden.
		view.setTag(promoItem);
		view.findViewById(R.id.arrow_image).setVisibility(View.GONE);

		return view;
	}
}

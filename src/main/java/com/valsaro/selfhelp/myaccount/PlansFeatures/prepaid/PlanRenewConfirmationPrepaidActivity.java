/*
 * Carries out a prepaid rate plan change with the PIN and shows the result. onCreate reads the
 * plan, its extra features, the total price and the PIN from the intent's extras, then sends an
 * immediate add request for that plan. The result is posted to mHandler, which either builds the
 * confirmation view with plan, features, total and added promotions, or shows an error and records
 * a failure metric. mUserEntryError, set on any failure, decides whether Done and Back only close
 * the screen or first switch to the current-activity tab.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

import android.app.Activity;
import android.content.Context;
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

/**
 * The Activity responsible for completing the transaction and displaying the confirmation view.
 */
public class PlanRenewConfirmationPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

	/** The handler id for a rate plan error */
	private static final int RENEW_ERROR = -1;

	/** The handler id for a rate plan success */
	private static final int RENEW_SUCCESS = 1;

	/** The rate plan description associated with this activity */
	private String mRatePlanDescription;

	/** The rate plan price associated with this activity */
	private float mRatePlanPrice;

	/** The selected rate plan id associated with this activity */
	private String mRatePlanId;

	/** All features associated to the plan */
	private String[] mAdditionalFeaturesDescription;
	/**
	 * Parallel to mAdditionalFeaturesDescription: the price at index i belongs to the description
	 * at index i.
	 */
	private float[] mAdditionalFeaturesPrice;

	/** The total price of the transaction */
	private float mTotalRatePlanPrice;

	/** The PIN entered by the user */
	private String mPin;

	/** Whether the transaction ended in an error */
	private boolean mUserEntryError = false;

	/** Loading and content views */
	private LoadingView mLoadingView;
	private LinearLayout mContentView;

	/**
	 * Handler for messages
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			CharSequence errorString = null;
			switch (msg.what) {
			case RENEW_ERROR:
				// A transport or server exception counts as a failure: its user message is shown
				// and also recorded in the error metric.
				mUserEntryError = true;
				errorString = ((DataException) msg.obj).getUserMessage();
				mLoadingView.setErrorState(errorString);
				Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "RENEW_EARLY:" + errorString);
				break;
			case RENEW_SUCCESS:
				ChangeRatePlanData data = (ChangeRatePlanData) msg.obj;
				if (null != data) {
					// The returned data can still describe a failed change, so three cases are
					// told apart: success, a rejected PIN, and any other error, which reports its
					// error code to metrics.
					if (data.isSuccessful()) {
						displaySuccessState(data);
					} else if (data.isPINError()) {
						/** Handle a PIN error differently than a general error */
						mUserEntryError = true;
						mLoadingView.setErrorState(getString(R.string.feature_prepaid_pin_invalid));
						Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "RENEW_EARLY:PIN Invalid");
					} else {
						mUserEntryError = true;
						mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
						Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "RENEW_EARLY:" + data.getErrorCode());
					}
				} else {
					// Missing data with no exception is treated as a system error.
					mUserEntryError = true;
					mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
					Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "error", "RENEW_EARLY:Data returned null");
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle;

		// Without extras there is no plan or PIN, so the activity closes and no change is
		// requested.
		if (null == (bundle = this.getIntent().getExtras())) {
			// We should have been passed a rate plan id to use
			finish();
		} else {
			mRatePlanId = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_ID");
			mRatePlanDescription = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION");
			mRatePlanPrice = bundle.getFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE");
			mTotalRatePlanPrice = bundle.getFloat("com.valsaro.selfhelp.RATE_PLAN_TOTAL_PRICE");
			mPin = bundle.getString("com.valsaro.selfhelp.PIN");
			mAdditionalFeaturesDescription = bundle.getStringArray("com.valsaro.selfhelp.RATE_PLAN_ADDITIONAL_FEATURES_DESCRIPTION");
			mAdditionalFeaturesPrice = bundle.getFloatArray("com.valsaro.selfhelp.RATE_PLAN_ADDITIONAL_FEATURES_PRICE");
			this.setContentView(R.layout.plan_renew_confirmation_prepaid_activity);
			WiFiMonitor.onResume();

			findViewById(R.id.done_btn).setOnClickListener(this);

			// The change is sent only on a fresh start, so a recreated activity does not submit
			// the same plan change a second time.
			if (null == savedInstanceState) {
				// "NOW" and "ADD" ask for the plan to be added at once, using the PIN collected on
				// the earlier screen.
				DataManager.requestChangeRatePlanData(this, "NOW", "ADD", mRatePlanId, mPin);
			}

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
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean hasConsumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After a failure the user is sent back to the earlier screen; after success the
			// current-activity tab is shown before this screen closes.
			if (mUserEntryError) {
				finish();
			} else {
				BaseActivity.showTab(this, "com.valsaro.intent.action.currentactivity");
				finish();
			}
			hasConsumed = true;
		} else {
			hasConsumed = super.onKeyDown(keyCode, event);
		}
		return hasConsumed;
	}

	@Override
    public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.done_btn:
				// Done follows the same rule as Back: only close after an error, otherwise show
				// the current-activity tab first.
				if (mUserEntryError) {
					finish();
				} else {
					BaseActivity.showTab(this, "com.valsaro.intent.action.currentactivity");
					finish();
				}
				break;

			default:
				break;
		}
	}

	/**
     * Method used to display the activity when a successful request was made to get the data.
     *
     * @param data The data retrieved from a successful request.
     */
    private void displaySuccessState(final ChangeRatePlanData data) {
		mLoadingView.hide();
		mContentView.setVisibility(View.VISIBLE);
		findViewById(R.id.navbar).setVisibility(View.VISIBLE);

		// The success metric is recorded only here, once the returned data reports success.
		Metrics.addTransactionMetric("RATEPLAN_PREPAID", "", "success", "ADD");

		/** Clear Cache */
		DataManager.clearCache(null);

		TextView tv = (TextView) findViewById(R.id.plan_description);
		tv.setText(mRatePlanDescription);

		// A zero price, including one missing from the extras, is shown as an empty field.
		if (mRatePlanPrice == 0.00f) {
			tv = (TextView) findViewById(R.id.plan_price);
			tv.setText("");

		} else {
			tv = (TextView) findViewById(R.id.plan_price);
			tv.setText(Utils.convertFloatToDollarWith$(mRatePlanPrice));

		}

		/** Generate the feature list */
		LinearLayout featureList = (LinearLayout) findViewById(R.id.plan_features);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<View> views = new ArrayList<View>();

		// Rows are built only when both arrays are present; the loop runs over the description
		// count and reads the price at the same index, so the price array must be at least that
		// long.
		if ((null != mAdditionalFeaturesDescription) && (null != mAdditionalFeaturesPrice)) {
			for (int i = 0; i < mAdditionalFeaturesDescription.length; i++) {
				View view = inflater.inflate(R.layout.plan_renew_detail_prepaid_row, featureList, false);
				((TextView) view.findViewById(R.id.item_title)).setText(mAdditionalFeaturesDescription[i]);
				((TextView) view.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(mAdditionalFeaturesPrice[i]));
				views.add(view);
			}
		}

		// Rows are collected first so the whole feature section can be hidden when there are none.
		if (views.size() > 0) {
			featureList.setVisibility(View.VISIBLE);
			for (final View view : views) {
				featureList.addView(view);
			}
		} else {
			featureList.setVisibility(View.GONE);
		}

		/** Total charged amount */
		tv = (TextView) findViewById(R.id.charged_amount);
		// The total comes straight from the extras and is not recomputed from the plan and feature
		// prices.
		tv.setText(Utils.convertFloatToDollarWith$(mTotalRatePlanPrice));

        //Show Prepaid Promotions/Discounts
        this.showPrepaidPromotionsNDiscountsAdded(data);
    }

    /**
     * Show the added promotions and discounts if any exist.
     *
     * @param data The data holding the added promotions and discounts.
     */
    private void showPrepaidPromotionsNDiscountsAdded(ChangeRatePlanData data) {
        LinearLayout prepaidPromotionAddedView = (LinearLayout)this.findViewById(R.id.promotion_discount_section);

        LinearLayout promotionContent;
        ArrayList<PromotionDiscountData> promoList;
        // getAddedPromotionDiscount() must not return null; only its inner list is checked for
        // null or empty.
        if (data.getAddedPromotionDiscount().getPromotionsDiscount() != null && data.getAddedPromotionDiscount().getPromotionsDiscount().size() != 0) {

            prepaidPromotionAddedView.setVisibility(View.VISIBLE);
            ((TextView) prepaidPromotionAddedView.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
            ((TextView) prepaidPromotionAddedView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_discount_change_applies);
            // Sorting happens in place on the container's list before it is read, giving rows in
            // completion-date order.
            data.getAddedPromotionDiscount().sortByCompletionDate();
            promoList = data.getAddedPromotionDiscount().getPromotionsDiscount();

            promotionContent = ((LinearLayout) prepaidPromotionAddedView.findViewById(R.id.promotion_discount_element));
            // Removes earlier rows so the section never shows duplicates.
            promotionContent.removeAllViews();

            // Add views
            for (PromotionDiscountData promo : promoList) {
                promotionContent.addView(this.generatePromotionDiscountViewAdded(promo));
            }
        } else {
            prepaidPromotionAddedView.setVisibility(View.GONE);
        }
    }

    private View generatePromotionDiscountViewAdded(PromotionDiscountData promoItem) {

        // Inflated with no parent, so the item root's own layout parameters are dropped and
        // addView applies the container's defaults.
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
        TextView tvShortDesc = (TextView) view.findViewById(R.id.short_description_text);
        // This screen shows the short promotion description, while the removal detail screen shows
        // the full one.
        tvShortDesc.setText(promoItem.getPromotionShortDescription());
        TextView tvDate = (TextView) view.findViewById(R.id.date_text);
        tvDate.setVisibility(View.GONE);
        if (promoItem.getAwardStartDate() != null) {

            String startDateText = Utils.format(promoItem.getAwardStartDate());
            String dateToText;
            String cancelByDateText;

            // Both dates give "<effective dates> <start> <to> <end>"; a start date alone gives
            // "<effective date> <start>"; with no start date the line stays hidden.
            if (promoItem.getAwardEndDate() != null) {
                // Applies includes date to
                cancelByDateText = this.getString(R.string.promo_effective_dates);
                cancelByDateText += " " + startDateText;
                dateToText = Utils.format(promoItem.getAwardEndDate());
                cancelByDateText += " " + this.getString(R.string.promo_to) + " " + dateToText;

            } else {
                // Applies shows only Start date
                cancelByDateText = this.getString(R.string.promo_effective_date);
                cancelByDateText += " " + startDateText;
            }

            tvDate.setText(cancelByDateText);
            tvDate.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.arrow_image).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDataRequestFinished(final DataObject.DataObjectType request, final DataObject data, final DataException e) {
		// An exception takes priority over any data returned with it.
		if (e != null) {
			mHandler.sendMessage(Message.obtain(mHandler, RENEW_ERROR, e));
		} else {
			mHandler.sendMessage(Message.obtain(mHandler, RENEW_SUCCESS, data));
		}
	}
}

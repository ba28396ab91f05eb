/*
 * Shows what removing a prepaid rate plan would do and collects the PIN needed to go on. onCreate
 * reads the plan from the launching intent's extras and starts a validation request for a future
 * cancel of that plan. The result arrives through onDataRequestFinished and is posted to mHandler,
 * which fills in the plan, any conflicting features and any promotions that would be removed.
 * Submit checks the PIN locally and passes the plan fields, PIN and return target on to
 * PlanRemoveConfirmationPrepaidActivity.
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
 * The Activity responsible for showing the details of a plan removal and asking for the PIN.
 */
public class PlanRemoveDetailPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

	/** The handler id for a rate plan error */
	private static final int RATE_PLAN_ERROR = -1;

	/** The handler id for a rate plan success */
	private static final int VALIDATE_RATE_PLAN_SUCCESS = 1;

	/** The selected rate plan id associated with this activity */
	private String mRatePlanId;

	/** The rate plan description associated with this activity */
	private String mRatePlanDescription;

	/** The rate plan price associated with this activity */
	private float mRatePlanPrice;

	/** The PIN entered by the user */
	private String mPin;

	/** Passed on to the confirmation step to tell where the user is returned to */
	private String mReturnTo;

	/** Loading and content views */
	private LoadingView mLoadingView;
	private LinearLayout mContentView;
    /**
     * Section for promotions and discounts the removal would drop; looked up once in onCreate and
     * shown or hidden by showPrepaidPromotionsNDiscounts.
     */
    private LinearLayout prepaidPromotionView;
	/**
	 * Handler for messages
	 */
	private final Handler mHandler = new Handler() {
		// Runs on the main thread's looper because the Handler is created while the activity is
		// built, so views are touched only after onCreate has finished assigning mLoadingView and
		// mContentView.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RATE_PLAN_ERROR:
				mLoadingView.setErrorState(((DataException) msg.obj).getUserMessage());
				break;
			case VALIDATE_RATE_PLAN_SUCCESS:
                // A null data object is passed through as is; displaySuccessState treats it as an
                // error.
                displaySuccessState((ValidateChangeRatePlanData) msg.obj);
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

		// Without extras nothing can be shown, so the activity closes at once and no request is
		// made.
		if (null == (bundle = this.getIntent().getExtras())) {
			// We should have been passed a rate plan id to use
			finish();
		} else {
            mRatePlanId = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_ID");
            mRatePlanDescription = bundle.getString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION");
            // Bundle.getFloat gives 0.0f when the extra is absent, which later shows as a blank
            // price.
            mRatePlanPrice = bundle.getFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE");
            // Not used on this screen; only forwarded to the confirmation step.
            mReturnTo = bundle.getString("com.valsaro.selfhelp.RETURN_TO");
			this.setContentView(R.layout.plan_remove_detail_prepaid_activity);
			WiFiMonitor.onResume();

			findViewById(R.id.back_btn).setOnClickListener(this);
			findViewById(R.id.submit_btn).setOnClickListener(this);
			// The request is sent before the views below are looked up; this works because its
			// result is handled through mHandler on a later turn of the main loop.
			DataManager.requestValidateChangeRatePlanData(this, "FUTURE", "CANCEL", mRatePlanId);
            prepaidPromotionView = (LinearLayout)findViewById(R.id.promotion_discount_section);
			mLoadingView = (LoadingView) findViewById(R.id.loading_view);
			mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
			mContentView = (LinearLayout) findViewById(R.id.content);
			// Content and navbar stay hidden until validation succeeds, leaving only the loading
			// view visible.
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
		boolean hasConsumed = false;

		// Back always closes this screen and reports the key as handled, so the default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			hasConsumed = true;
		} else {
			hasConsumed = super.onKeyDown(keyCode, event);
		}
		return hasConsumed;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.submit_btn:
			/** Check the PIN locally before moving on to the confirmation step */
			mPin = ((EditText) findViewById(R.id.pin_edit)).getText().toString();

			// The PIN must be non-blank and exactly four characters long; only the length is
			// checked, not whether it is numeric. For example "123" or "12345" shows the error
			// popup, while "1234" moves on.
			if ((!Utils.isBlank(mPin)) && (mPin.length() == 4)) {
				Bundle bundle = new Bundle();
                bundle.putString("com.valsaro.selfhelp.RATE_PLAN_ID", mRatePlanId);
                bundle.putString("com.valsaro.selfhelp.RATE_PLAN_DESCRIPTION", mRatePlanDescription);
                bundle.putFloat("com.valsaro.selfhelp.RATE_PLAN_PRICE", mRatePlanPrice);
                bundle.putString("com.valsaro.selfhelp.PIN", mPin);
                bundle.putString("com.valsaro.selfhelp.RETURN_TO", mReturnTo);

                // The confirmation screen receives the same plan fields this screen was given,
                // plus the entered PIN.
                Intent intent = new Intent(this, PlanRemoveConfirmationPrepaidActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				PopupDialog.create(this, MyAccountApplication.getResString(R.string.error), R.drawable.icon_info,
						getString(R.string.feature_prepaid_enter_pin_error), MyAccountApplication.getResString(R.string.close), null, null, null, null, true);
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
    private void displaySuccessState(final ValidateChangeRatePlanData data) {
        // A validation result that says the current plan is not valid is shown as the same system
        // error as missing data.
        if ((null == data) || (!data.isCurrentPlanValid())) {
            // Unexpected error occurred
            mLoadingView.setErrorState(this.getString(R.string.feature_prepaid_conf_system_error));
        } else {
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
            findViewById(R.id.navbar).setVisibility(View.VISIBLE);

            TextView tv = (TextView) findViewById(R.id.plan_description);
            tv.setText(mRatePlanDescription);

            // A price of exactly zero, which includes a missing price extra, leaves the price
            // field empty instead of showing a zero amount.
            if (mRatePlanPrice == 0.00f) {
                tv = (TextView) findViewById(R.id.plan_price);
                tv.setText("");

            } else {
                tv = (TextView) findViewById(R.id.plan_price);
                tv.setText(Utils.convertFloatToDollarWith$(mRatePlanPrice));
            }

            /** Conflicts */
            if (data.hasConflicts()) {
                findViewById(R.id.conflicts).setVisibility(View.VISIBLE);
                LinearLayout conflictList = (LinearLayout) findViewById(R.id.conflict_list);

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Each future conflicting feature gets its own row inflated into the conflict
                // list; rows are appended to whatever the list already holds.
                for (String conflict : data.getFutureConflictingFeatures()) {
                    View view = inflater.inflate(R.layout.feature_plan_conflict_row, conflictList, false);
                    ((TextView) view.findViewById(R.id.item_title)).setText(conflict);
                    conflictList.addView(view);
                }
            } else {
                findViewById(R.id.conflicts).setVisibility(View.GONE);

            }

            //Show Promotions if exists
            this.showPrepaidPromotionsNDiscounts(data);


        }
    }

    /**
     * Show Promotions if exists
     * @param data The data holding the promotions and discounts that get removed.
     */
  private void showPrepaidPromotionsNDiscounts(ValidateChangeRatePlanData data) {
      LinearLayout promotionContent;
      ArrayList<PromotionDiscountData> promoList;
      // getRemovedPromotionDiscounts() is called without a null check, so the validation data must
      // always carry that container; only its inner list may be null or empty.
      if (data.getRemovedPromotionDiscounts().getPromotionsDiscount() != null && data.getRemovedPromotionDiscounts().getPromotionsDiscount().size() != 0) {

          this.prepaidPromotionView.setVisibility(View.VISIBLE);
          // For removal the section title and divider are hidden, and only the subtitle about
          // removed promotions is shown.
          this.prepaidPromotionView.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
          this.prepaidPromotionView.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
          ((TextView) this.prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_pending_not_compatible_removed);
          // Sorts the container's list in place before it is read, so the rows appear in
          // completion-date order.
          data.getRemovedPromotionDiscounts().sortByCompletionDate();
          promoList = data.getRemovedPromotionDiscounts().getPromotionsDiscount();

          promotionContent = ((LinearLayout) this.prepaidPromotionView.findViewById(R.id.promotion_discount_element));
          // Clears earlier rows so that calling this again does not duplicate entries.
          promotionContent.removeAllViews();

          // Add views
          for (PromotionDiscountData promo : promoList) {
              promotionContent.addView(this.generatePromotionDiscountView(promo));
          }
      } else {
          this.prepaidPromotionView.setVisibility(View.GONE);
      }
  }

    private View generatePromotionDiscountView(PromotionDiscountData promoItem) {

        // Inflated with no parent, so the layout parameters on the item's root element are not
        // applied until addView gives it the container's defaults.
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
        TextView tvShortDesc = (TextView) view.findViewById(R.id.short_description_text);
        tvShortDesc.setText(promoItem.getPromotionDescription());
        TextView tvDate = (TextView) view.findViewById(R.id.date_text);
        tvDate.setVisibility(View.GONE);
        // The date line stays hidden when there is no award start date, even if an end date is
        // set.
        if (promoItem.getAwardStartDate() != null) {

            String startDateText = Utils.format(promoItem.getAwardStartDate());
            String dateToText;
            String cancelByDateText;

            // With both dates the text is "<effective dates> <start> <to> <end>"; with only a
            // start date it is "<effective date> <start>".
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
		if (e != null) {
			// Any exception takes priority over the data, and its user message becomes the error
			// text.
			mHandler.sendMessage(Message.obtain(mHandler, RATE_PLAN_ERROR, e));
		} else {
			mHandler.sendMessage(Message.obtain(mHandler, VALIDATE_RATE_PLAN_SUCCESS, data));
		}
	}
}

package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class contains data specific to the request and response for the coupon
 * refill API used on the Coupon refill screen.
 */
public class CouponRefillData extends DataObject {

	/**
	 * the account type
	 */
	private AccountType mAccountType;

	/**
	 * the coupon code
	 */
	private final String mCouponCode;

	/**
	 * the command sent to the API, e.g. "submit"
	 */
	private final String mCommand;

	/**
	 * the list of selected promotions to add
	 */
	private final PromotionsAndDiscountsList mAddedPromotionDiscounts = new PromotionsAndDiscountsList();

	/**
	 * the JSON formatted input parameters from the request
	 */
	private final String mInputParameters;

	/**
	 * The submit fields stay null (dates) or 0 (balance) until their setters run.
	 */
	private Calendar mSubmitTransactionDate;

	private float mSubmitNewBalance;

	private Calendar mSubmitCouponExpirationDate;

	/**
	 * @param inputParameters
	 *            JSON object holding the refill number and the request type
	 * @throws JSONException
	 */
	public CouponRefillData(final String inputParameters) throws JSONException {
		super(DataObjectType.COUPON_REFILL_DATA);

		// The raw JSON text is kept exactly as passed, so getInputParameters() returns the
		// original request string.
		this.mInputParameters = inputParameters;
		final JSONObject params = new JSONObject(inputParameters);
		// Unlike the other request objects, this uses getString. A missing "refillNum" or
		// "requestType" throws JSONException instead of defaulting to "".
		this.mCouponCode = params
				.getString("refillNum");
		this.mCommand = params.getString("requestType");
	}

	public void setAccountType(final AccountType accountType) {
		mAccountType = accountType;
	}

	public AccountType getAccountType() {
		return mAccountType;
	}

	public boolean isPostPaid() {
		return mAccountType == AccountType.POSTPAID;
	}

	public boolean isFlexpay() {
		return mAccountType == AccountType.FLEXPAY;
	}

	public boolean isBusinessOrGovernment() {
		return mAccountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT;
	}

	public boolean isPrePaid() {
		return mAccountType == AccountType.PREPAID;
	}

	public String getCouponCode() {
		return mCouponCode;
	}

	public String getCommand() {
		return mCommand;
	}

	/**
	 * The comparison ignores case, so "Submit" and "SUBMIT" also count. A null command gives
	 * false.
	 */
	public boolean isCommandSubmit() {
		boolean result = false;
		if (this.mCommand != null) {
			result = this.mCommand
					.equalsIgnoreCase("submit");
		}

		return result;
	}

	public String getInputParameters() {
		return this.mInputParameters;
	}

	public Calendar getSubmitTransactionDate() {
		return this.mSubmitTransactionDate;
	}

	public void setSubmitTransactionDate(final Calendar aCalendar) {
		this.mSubmitTransactionDate = aCalendar;
	}

	public void setSubmitNewBalance(final float newBalance) {
		this.mSubmitNewBalance = newBalance;
	}

	public float getSubmitNewBalance() {
		return this.mSubmitNewBalance;
	}

	public Calendar getSubmitCouponExpirationDate() {
		return this.mSubmitCouponExpirationDate;
	}

	public void setSubmitCouponExpirationDate(final Calendar aCalendar) {
		this.mSubmitCouponExpirationDate = aCalendar;
	}

	/**
	 * Returns the field itself, not a copy. Selected promotions are added to this one list.
	 */
	public PromotionsAndDiscountsList getAddedPromotionDiscount() {
		return this.mAddedPromotionDiscounts;
	}
}

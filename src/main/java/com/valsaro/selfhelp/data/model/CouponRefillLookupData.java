package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

/**
 * this class contains data specific to the response for the coupon refill
 * lookup API used on the Coupon refill screen.
 */
public class CouponRefillLookupData extends DataObject {

	/**
	 * the account type
	 */
	private AccountType mAccountType;

	/**
	 * the list of prepaid promotions
	 */
	private final PromotionsAndDiscountsList mEligiblePromotionsDiscounts = new PromotionsAndDiscountsList();

	/**
	 * Takes no request input. The account type and eligible promotions are all set after
	 * construction.
	 */
	public CouponRefillLookupData() {
		super(DataObjectType.COUPON_REFILL_LOOKUP);
	}

	public void setAccountType(final AccountType accountType) {
		mAccountType = accountType;
	}

	public AccountType getAccountType() {
		return mAccountType;
	}

	/**
	 * Only a prepaid check exists here. It is false while the account type is unset.
	 */
	public boolean isPrePaid() {
		return mAccountType == AccountType.PREPAID;
	}

	/**
	 * Returns the single final list. Callers add eligible promotions to it directly.
	 */
	public PromotionsAndDiscountsList getEligiblePromotionDiscount() {
		return mEligiblePromotionsDiscounts;
	}
}

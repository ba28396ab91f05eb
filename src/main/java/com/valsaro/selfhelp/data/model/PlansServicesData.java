/*
 * Holds plan and service data for one account: the plan name, price plan, pending plan, voice flag
 * and prepaid charge details. It also keeps several lists of name/value pairs, account-level and
 * line-level discounts, and three promotion lists for eligible, active and pending items. Each
 * list is final and created empty, so callers fill them only through the add methods or by
 * mutating what a getter returns. The getters hand out the live lists, not copies. The
 * account-type predicates work as in the other models, each comparing the set type against a
 * single enum value.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.StringPair;
import com.valsaro.selfhelp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PlansServicesData extends DataObject {

	private AccountTypeData.AccountType mAccountType;
	/**
	 * Each entry pairs a name with a dollar string made by Utils.convertFloatToDollar in
	 * addPlansServicesBucketInfo.
	 */
	private final ArrayList<StringPair> mSocItems = new ArrayList<StringPair>();
	private final ArrayList<StringPair> mPlanBuckets = new ArrayList<StringPair>();
	/**
	 * The three prepaid lists pair a description with charge detail text, stored as given without
	 * conversion.
	 */
	private final ArrayList<StringPair> mPrepaidFeaturesAdditionBuckets = new ArrayList<StringPair>();
	private final ArrayList<StringPair> mPrepaidFeaturesRemovalBuckets = new ArrayList<StringPair>();
	private final ArrayList<StringPair> mPrepaidOptionalFeatureBuckets = new ArrayList<StringPair>();
	private final ArrayList<Discount> mAccountLevelDiscounts = new ArrayList<Discount>();
	private final ArrayList<Discount> mLineLevelDiscounts = new ArrayList<Discount>();

	/**
	 * These three lists are never replaced; parsers add promotions through
	 * getEligiblePromotionDiscounts and its siblings, then may sort them in place.
	 */
	private final PromotionsAndDiscountsList mEligiblePromotionsDiscounts = new PromotionsAndDiscountsList();
	private final PromotionsAndDiscountsList mActivePromotionsDiscounts = new PromotionsAndDiscountsList();
	private final PromotionsAndDiscountsList mPendingPromotionsDiscounts = new PromotionsAndDiscountsList();

	private String mPlansServicesName;
	private String mPlansPricePlan;
	private String mPendingBillPlanEffectiveDate;
	private String mPendingPlanName;
	private String mPrepaidPaymentStatus;
	private String mPrepaidNextChargeDate;
	private String mPrepaidFutureRatePlanName;
	private String mPrepaidFutureRatePlanCost;
	private boolean mVoicePlan;

	/**
	 * An immutable discount record. The Calendars it holds are the caller's own objects, so
	 * changing them afterwards changes the discount.
	 */
	public static class Discount {
		private final String mDescription;
		private final String mDiscountType;
		private final float mAmount;
		private final Calendar mDateEffective;
		private final Calendar mDateExpires;

		public Discount(String description, String discountType, float amount, Calendar dateEffective, Calendar dateExpires) {
			this.mDescription = description;
			// trim throws NullPointerException on a null type. Trimming lets " % " match the
			// percent check.
			this.mDiscountType = discountType.trim();
			this.mAmount = amount;

			this.mDateEffective = dateEffective;
			this.mDateExpires = dateExpires;
		}

		public String getDescription() {
			return mDescription;
		}

		/**
		 * Exact match after trimming. A type that is neither "%" nor "$" makes both checks false,
		 * so callers must handle that third case.
		 */
		public boolean isDiscountPercent() {
			return "%".equals(mDiscountType);
		}

		public boolean isDiscountAmount() {
			return "$".equals(mDiscountType);
		}

		public float getAmount() {
			return mAmount;
		}

		public Calendar getDateEffective() {
			return mDateEffective;
		}

		public Calendar getDateExpires() {
			return mDateExpires;
		}
	}

	public PlansServicesData() {
		super(DataObjectType.PLAN_AND_SERVICES_DATA);
	}

	public void setAccountType(AccountTypeData.AccountType accountType) {
		this.mAccountType = accountType;
	}

	public AccountTypeData.AccountType getAccountType() {
		return mAccountType;
	}

	public boolean isPostPaid() {
		return mAccountType == AccountTypeData.AccountType.POSTPAID;
	}

	public boolean isFlexpay() {
		return mAccountType == AccountTypeData.AccountType.FLEXPAY;
	}

	public boolean isBusinessOrGovernment() {
		return mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT;
	}

	public boolean isPrePaid() {
		return mAccountType == AccountTypeData.AccountType.PREPAID;
	}

	/**
	 * The float becomes a display string at insertion, so the list never holds the raw number.
	 */
	public void addPlansServicesBucketInfo(String name, float value) {
		final StringPair item = new StringPair(name, Utils.convertFloatToDollar(value));
		mSocItems.add(item);
	}

	public ArrayList<StringPair> getPlansServicesBucketInfo() {
		return mSocItems;
	}

	public void setPlansServicesName(String plansServicesName) {
		mPlansServicesName = plansServicesName;
	}

	public String getPlansServicesName() {
		return mPlansServicesName;
	}

	public void setPlansPricePlan(String planName) {
		mPlansPricePlan = planName;
	}

	public String getPlansPricePlan() {
		return mPlansPricePlan;
	}

	public void setPendingPlanName(String planName) {
		mPendingPlanName = planName;
	}

	public String getPendingPlanName() {
		return mPendingPlanName;
	}

	public void setPendingBillPlanEffectiveDate(String planEffectiveDate) {
		mPendingBillPlanEffectiveDate = planEffectiveDate;
	}

	public String getPendingBillPlanEffectiveDate() {
		return mPendingBillPlanEffectiveDate;
	}
	
	public boolean hasVoicePlan() {
		return mVoicePlan;
	}
	
	public void setVoicePlan(boolean voicePlan) {
		this.mVoicePlan = voicePlan;
	}

	public String getPrepaidPaymentStatus() {
		return mPrepaidPaymentStatus;
	}

	public void setPrepaidPaymentStatus(String prepaidPaymentStatus) {
		this.mPrepaidPaymentStatus = prepaidPaymentStatus;
	}

	public String getPrepaidNextChargeDate() {
		return mPrepaidNextChargeDate;
	}

	public void setPrepaidNextChargeDate(String prepaidNextChargeDate) {
		this.mPrepaidNextChargeDate = prepaidNextChargeDate;
	}

	public String getPrepaidFutureRatePlanName() {
		return mPrepaidFutureRatePlanName;
	}

	public void setPrepaidFutureRatePlanName(String prepaidFutureRatePlanName) {
		this.mPrepaidFutureRatePlanName = prepaidFutureRatePlanName;
	}

	public String getPrepaidFutureRatePlanCost() {
		return mPrepaidFutureRatePlanCost;
	}

	public void setPrepaidFutureRatePlanCost(String prepaidFutureRatePlanCost) {
		this.mPrepaidFutureRatePlanCost = prepaidFutureRatePlanCost;
	}

	/**
	 * Appends a pair, so repeated names are kept as separate entries, not merged.
	 */
	public void addBucket(String bucketName, String bucketMaxAmount) {
		StringPair bucketPair = new StringPair(bucketName, bucketMaxAmount);
		mPlanBuckets.add(bucketPair);
	}

	public ArrayList<StringPair> getBuckets() {
		return mPlanBuckets;
	}

	/**
	 * Despite the set prefix, this appends to the list and does not replace earlier entries.
	 */
	public void setPrepaidFeaturesAdditionsBucket(String infoFeatureAdditionsDescription, String infoFeatureAdditionsChargeDetail) {
		StringPair bucketPair = new StringPair(infoFeatureAdditionsDescription, infoFeatureAdditionsChargeDetail);
		mPrepaidFeaturesAdditionBuckets.add(bucketPair);
	}
	
	public ArrayList<StringPair> getPrepaidFeaturesAdditionsBucket() {
		return mPrepaidFeaturesAdditionBuckets;
	}
	
	public void addPrepaidFeatureRemovalsBucket(String infoFeatureRemovalsDescription, String infoFeatureRemovalsChargeDetail) {
		StringPair bucketPair = new StringPair(infoFeatureRemovalsDescription, infoFeatureRemovalsChargeDetail);
		mPrepaidFeaturesRemovalBuckets.add(bucketPair);
	}
	
	public ArrayList<StringPair> getPrepaidFeatureRemovalsBucket() {
		return mPrepaidFeaturesRemovalBuckets;
	}
	
	public void addPrepaidOptionalFeaturesBucket(String infoOptionalFeaturesDescription, String infoOptionalFeaturesChargeDetail) {
		StringPair bucketPair = new StringPair(infoOptionalFeaturesDescription, infoOptionalFeaturesChargeDetail);
		mPrepaidOptionalFeatureBuckets.add(bucketPair);
	}
	
	public ArrayList<StringPair> getPrepaidOptionalFeaturesBucket() {
		return mPrepaidOptionalFeatureBuckets;
	}
	
	public PromotionsAndDiscountsList getEligiblePromotionDiscounts() {
		return mEligiblePromotionsDiscounts;
	}

	public PromotionsAndDiscountsList getActivePromotionDiscounts() {
		return mActivePromotionsDiscounts;
	}

	public PromotionsAndDiscountsList getPendingPromotionDiscounts() {
		return mPendingPromotionsDiscounts;
	}

	/**
	 * The live list is returned; adding through it bypasses the Discount construction done in the
	 * add methods below.
	 */
	public ArrayList<Discount> getAccountLevelDiscounts() {
		return mAccountLevelDiscounts;
	}

	public ArrayList<Discount> getLineLevelDiscounts() {
		return mLineLevelDiscounts;
	}
	
	/**
	 * The two add methods build a Discount the same way and differ only in the target list.
	 */
	public void addAccountLevelDiscount(String description, String discountType, float amount, Calendar dateEffective,
								 Calendar dateExpires) {
		final Discount discount = new Discount(description, discountType, amount, dateEffective, dateExpires);
		mAccountLevelDiscounts.add(discount);
	}
	
	public void addLineLevelDiscount(String description, String discountType, float amount, Calendar dateEffective,
								 Calendar dateExpires) {
		final Discount discount = new Discount(description, discountType, amount, dateEffective, dateExpires);
		mLineLevelDiscounts.add(discount);
	}
}

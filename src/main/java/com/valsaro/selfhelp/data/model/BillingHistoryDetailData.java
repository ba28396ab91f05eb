/*
 * Describes one bill. The constructor takes only the bill sequence number from a JSON string, and
 * the charges, dates and discounts are filled in afterwards through setters. mLoaded starts false
 * and changes only through setLoaded, so callers can mark when the details have been filled in.
 * Discounts are kept in insertion order in a list of inner-class entries that both add methods
 * append to.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHistoryDetailData extends DataObject {
	/**
	 * -1 when the JSON had no "billSeqNo".
	 */
	private int mBillSequenceNumber;
	private String mMonthlyCharges;
	private Date mBillCycleStartDate;
	private Date mBillCycleEndDate;
	private String mUsageCharges;
	private String mOtherCharges;
	private String mAdjustmentAmount;
	private String mTaxes;
	private String mBillTotal;
    private final ArrayList<BillingDiscountDetailData> mBillingDiscount;

    private boolean mLoaded;

    public BillingHistoryDetailData(String input) throws JSONException {
        super(DataObject.DataObjectType.BILLING_HISTORY_DETAIL_DATA);

        mBillingDiscount = new ArrayList<>();
        JSONObject jsonInput = new JSONObject(input);
        // The value is read as text and then parsed. A JSON number 42 becomes "42" and then 42,
        // and a missing key gives -1. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which is not a JSONException.
        mBillSequenceNumber = Integer.parseInt(jsonInput.optString("billSeqNo", "-1"));
        mLoaded = false;
    }

	public void setSeqNumber(int sn) {
		mBillSequenceNumber = sn;
	}

	public int getSeqNumber() {
		return mBillSequenceNumber;
	}

	/**
	 * Sets mBillCycleEndDate, the value BillingHistoryData.getHistoryEndDate reads.
	 */
	public void setEndDate(Date ed) {
		mBillCycleEndDate = ed;
	}

	public Date getEndDate() {
		return mBillCycleEndDate;
	}

	public void setMonthlyCharges(String mrc) {
		mMonthlyCharges = mrc;
	}

	public String getMonthlyCharges() {
		return mMonthlyCharges;
	}

	public void setBillCycleStartDate(Date sdate) {
		mBillCycleStartDate = sdate;
	}

	public Date getBillCycleStartDate() {
		return mBillCycleStartDate;
	}

	public void setUsageCharges(String ucharges) {
		mUsageCharges = ucharges;
	}

	public String getUsageCharges() {
		return mUsageCharges;
	}

	public void setOtherCharges(String other) {
		mOtherCharges = other;
	}

	public String getOtherCharges() {
		return mOtherCharges;
	}

	public void setAdjustmentAmount(String adj) {
		mAdjustmentAmount = adj;
	}

	public String getAdjustmentAmount() {
		return mAdjustmentAmount;
	}

	public void setTaxes(String taxes) {
		mTaxes = taxes;
	}

	public String getTaxes() {
		return mTaxes;
	}

	public void setBillTotal(String billtotal) {
		mBillTotal = billtotal;
	}

	public String getBillTotal() {
		return mBillTotal;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void setLoaded(boolean loaded) {
		this.mLoaded = loaded;
	}

	public void addDiscountDetail(BillingDiscountDetailData b) {
		mBillingDiscount.add( b );
	}

	public int getDiscountCount() {
		return mBillingDiscount.size();
	}

	/**
	 * Despite its name, this appends a new discount on every call; calling it twice with the same
	 * name leaves two entries.
	 */
	public void setDiscountDetail(String discountName, String discountAmount) {
		BillingDiscountDetailData mDiscountDetail = new BillingDiscountDetailData( discountName, discountAmount);
		mBillingDiscount.add( mDiscountDetail );
	}

    /**
     * The index must be in 0..getDiscountCount()-1, or List.get throws IndexOutOfBoundsException.
     */
    public BillingDiscountDetailData getDiscountDetail(int discountIndex) {
        return mBillingDiscount.get( discountIndex );
    }

	/**
	 * A non-static inner class, so every instance needs an enclosing BillingHistoryDetailData;
	 * code outside the class creates one with outer.new BillingDiscountDetailData(name, value).
	 */
	public class BillingDiscountDetailData {
        private final String mName;
        private final String mValue;


        public BillingDiscountDetailData(String discountName, String discountValue) {
            mName = discountName;
            mValue = discountValue;
        }

       
        public String getDiscountName() {
            return mName;
        }

        public String getDiscountValue() {
            return mValue;
        }

	}
}

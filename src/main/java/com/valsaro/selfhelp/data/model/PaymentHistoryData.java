/*
 * Collects payment history entries in insertion order and exposes each date and amount by
 * position.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

public class PaymentHistoryData extends DataObject {

	/**
	 * The count and index getters all read this list, so an index outside 0..count-1 makes
	 * ArrayList throw IndexOutOfBoundsException.
	 */
	private final ArrayList<PaymentHistoryElement> mPaymentHistory = new ArrayList<PaymentHistoryElement>();

	/**
	 * An inner, non-static class, so it can only be created through an instance of the outer
	 * class, as addHistoryElement does.
	 */
	private class PaymentHistoryElement {
		final String mDate;
		final String mAmount;

		public PaymentHistoryElement(String infoPaymentDate, String infoPaymentAmount) {
			super();
			this.mDate = infoPaymentDate;
			this.mAmount = infoPaymentAmount;
		}
	}

	public PaymentHistoryData() {
		super(DataObjectType.PAYMENT_HISTORY_DATA);
	}
	 
	public void addHistoryElement(String infoPaymentDate, String infoPaymentAmount) {
		final PaymentHistoryElement element = new PaymentHistoryElement(infoPaymentDate, infoPaymentAmount);
		mPaymentHistory.add(element);
	}

	public int getHistoryCount() {
		return mPaymentHistory.size();
	}

	public String getHistoryAmount(int index) {
		return mPaymentHistory.get(index).mAmount;
	}

	public String getHistoryDate(int index) {
		return mPaymentHistory.get(index).mDate;
	}
}

/*
 * Holds display-ready strings for a payment alert: amount, due date, plan name and minutes. It
 * adds no logic beyond plain storage.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

/*
	This model object is for presentation only
	 */
public class PaymentAlertDisplayData extends DataObject {

	/**
	 * Exposed through getCurrentBalance and setCurrentBalance, not under its own name.
	 */
	private String paymentAmount;
	private String paymentDueDate;
	private String planName;
	private String includedWheneverMinutes;

	public PaymentAlertDisplayData() {
		super(DataObjectType.PAYMENT_ALERT_DISPLAY_DATA);
	}

	public String getCurrentBalance() {
		return paymentAmount;
	}

	public void setCurrentBalance(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public String getPaymentDueDate() {
		return paymentDueDate;
	}

	public void setPaymentDueDate(String paymentDueDate) {
		this.paymentDueDate = paymentDueDate;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getIncludedWheneverMinutes() {
		return includedWheneverMinutes;
	}

	/**
	 * Stores the given text unchanged; no formatting happens here.
	 */
	public void setIncludedWheneverMinutes(String includedWheneverMinutesVisual) {
		includedWheneverMinutes = includedWheneverMinutesVisual;
	}

}

/*
 * Carries the payment screen's account details, amounts and stored payment methods. The
 * account-type predicates compare the set type against one enum value each, so a null type makes
 * them all false. Amounts are kept as strings and converted to float on demand through Utils.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

import java.util.ArrayList;

public class PaymentInfoData extends DataObject {

	// Differentiate between account types
	private AccountTypeData.AccountType mAccountType;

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
	 * One payment method entry. Its fields are public and mutable, and isStoredPayment starts as
	 * true unless the caller changes it.
	 */
	public static class PaymentType {

		public boolean isStoredPayment = true;
		public int type;
		public String name;
		public String number;
	}

	private String firstName;
	private String lastName;
	private String banNumber;
	private String zipCode;
	private boolean easyPay;
	/**
	 * Starts as an empty list. addPaymentType appends to whatever list was last passed to
	 * setPaymentTypes, so it changes the caller's list, and it throws NullPointerException if null
	 * was set.
	 */
	private ArrayList<PaymentType> paymentTypes = new ArrayList<PaymentType>();
	private String amountDue;
	private String amountDueDate;
	private String amountPastDue;
	private String flexAccountBalance;

	public PaymentInfoData() {
		super(DataObjectType.PAYMENT_INFO_DATA);
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setBanNumber(String banNumber) {
		this.banNumber = banNumber;
	}

	public String getBanNumber() {
		return banNumber;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setEasyPay(boolean easyPay) {
		this.easyPay = easyPay;
	}

	public boolean getEasyPay() {
		return easyPay;
	}

	public void setPaymentTypes(ArrayList<PaymentType> paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	public void addPaymentType(PaymentType pt) {
		paymentTypes.add(pt);
	}

	public ArrayList<PaymentType> getPaymentTypes() {
		return paymentTypes;
	}

	public void setAmountDue(String amountDue) {
		this.amountDue = amountDue;
	}

	public String getAmountDue() {
		return amountDue;
	}

	public float getAmountDueFloat() {
		// Passes the raw string through Utils.checkForCents before Utils.parseFloatValue; what a
		// null or malformed amount yields depends on those helpers.
		return  Utils.parseFloatValue(Utils.checkForCents(amountDue));
	}

	public void setFlexAccountBalance(String flexAccBalance) {
		this.flexAccountBalance = flexAccBalance;
	}

	public String getFlexAccountBalance() {
		return flexAccountBalance;
	}

    public float getFlexAccountBalanceFloat(){
		return  Utils.parseFloatValue(Utils.checkForCents(flexAccountBalance));
	}
	
	public void setAmountPastDue(String amountPastDue) {
		this.amountPastDue = amountPastDue;
	}

	public String getAmountPastDue() {
		return amountPastDue;
	}

	/**
	 * The field behind these accessors is named amountDueDate, unlike the accessor names.
	 */
	public void setPaymentDueDate(String amountDueDate) {
		this.amountDueDate = amountDueDate;
	}

	public String getPaymentDueDate() {
		return amountDueDate;
	}
}

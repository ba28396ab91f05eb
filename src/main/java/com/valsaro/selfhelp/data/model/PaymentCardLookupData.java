/*
 * Wraps a card lookup request built from a JSON string. It keeps the raw input and the card number
 * taken from it, and lets callers set the category and type returned by the lookup.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCardLookupData extends DataObject {

	private final String mInputParameters;
	private final String mCardNumber;
	
	private String mCardCategory;
	private String mCreditCardType;

	public PaymentCardLookupData(String input) throws JSONException {
		super(DataObjectType.PAYMENT_CARD_LOOKUP);
		
		// Throws JSONException before any field is set if the input is not a JSON object.
		JSONObject inputObject = new JSONObject(input);
		mInputParameters = input;
		// A missing "number" key yields an empty string, not null.
		mCardNumber = inputObject.optString("number", "");
	}
	
	public String getCardNumber() {
		return mCardNumber;
	}

	public String getInputParameters() {
		return mInputParameters;
	}

	public void setCardCategory(String category) {
		mCardCategory = category;
	}

	public String getCardCategory() {
		return mCardCategory;
	}
	
	public void setCreditCardType(String ccType) {
		mCreditCardType = ccType;
	}

	public String getCreditCardType() {
		return mCreditCardType;
	}

	/**
	 * These category checks ignore case, and each returns false while no category has been set.
	 */
	public boolean isCardHybrid() {
		return "HYBRID".equalsIgnoreCase(mCardCategory);
	}
	
	public boolean isCardCC() {
		return "CC".equalsIgnoreCase(mCardCategory);
	}
	
	public boolean isCardATM() {
		return "ATM".equalsIgnoreCase(mCardCategory);
	}
}

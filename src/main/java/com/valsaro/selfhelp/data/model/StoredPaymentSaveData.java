/*
 * Result object tagged STOREDPAYMENT_SAVE_DATA holding one success flag, false by default and set
 * through setSuccess.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

public class StoredPaymentSaveData extends DataObject {
	private boolean mSuccess = false;

	public StoredPaymentSaveData() {
		super(DataObjectType.STOREDPAYMENT_SAVE_DATA);
	}

	public void setSuccess(final boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}
}

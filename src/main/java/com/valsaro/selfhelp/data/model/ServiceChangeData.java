package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

/**
 * Result of a service change request (report 715). Success stays false and the error code null
 * until they are set.
 */
public class ServiceChangeData extends DataObject {

	private boolean mSuccess;

	private String mErrorCode;

	public ServiceChangeData() {
		super(DataObjectType.SERVICE_CHANGE_RESPONSE_DATA);
	}

	public void setSuccess(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	/**
	 * The code the server sent with a failed change; "" when it sent none.
	 */
	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorCode() {
		return mErrorCode;
	}
}

/*
 * Carries one change-password request and its outcome. The constructor parses the current and new
 * password from a JSON string, and the code that handles the request later records a status and an
 * error message on the same object. Status starts at FAILURE, so isSuccessfull stays false until
 * setStatus(SUCCESS) is called.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordData extends DataObject {

	public static final int FAILURE = -1;

	public static final int SUCCESS = 0;

	private String mCurrentPassword;

	private String mNewPassword;

	private int mStatus = FAILURE;

	private String mErrorMessage;

	/**
	 * @param inputParameters
	 *            JSON object holding the current and the new password
	 * @throws JSONException
	 */
	public ChangePasswordData(final String inputParameters)
			throws JSONException {
		super(DataObjectType.CHANGE_PASSWORD_DATA);

		final JSONObject params = new JSONObject(inputParameters);

		// A missing key gives an empty string rather than an exception, so JSONException arises
		// only from input that is not valid JSON.
		mCurrentPassword = params.optString("currentPassword", "");
		mNewPassword = params.optString("newPassword", "");
	}

	public String getCurrentPassword() {
		return mCurrentPassword;
	}

	public String getNewPassword() {
		return mNewPassword;
	}

	/**
	 * After this call both getters return null rather than empty strings, so the passwords must be
	 * read before clearing.
	 */
	public void clearPasswordInputs() {
		this.mCurrentPassword = null;
		this.mNewPassword = null;
	}

	public void setStatus(final int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public boolean isSuccessfull() {
		return mStatus == SUCCESS;
	}

	public void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}

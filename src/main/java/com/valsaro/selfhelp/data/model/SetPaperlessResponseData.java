/*
 * Result object tagged SET_PAPERLESS_RESPONSE_DATA holding one success flag, which stays false
 * until setSuccess is called.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

public class SetPaperlessResponseData extends DataObject {

	private boolean success;

	public SetPaperlessResponseData() {
		super(DataObjectType.SET_PAPERLESS_RESPONSE_DATA);
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}

package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

/**
 * This is the report data from the server.
 */
public class CheckInternetReport extends DataObject {

	/**
	 * whether the data plan is valid.
	 */
	private boolean validDataPlan = true;

	public CheckInternetReport() {
		super(DataObjectType.CHECK_INTERNET_REPORT);
	}

	/**
	 * Defaults to true, so the plan counts as valid unless setValidDataPlan(false) is called.
	 */
	public boolean validDataPlan() {
		return validDataPlan;
	}

	public void setValidDataPlan(final boolean aFlag) {
		validDataPlan = aFlag;
	}

}

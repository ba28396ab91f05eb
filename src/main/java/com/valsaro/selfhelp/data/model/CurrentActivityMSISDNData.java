package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current activity data tied to a specific MSISDN.
 */
public class CurrentActivityMSISDNData extends CurrentActivityData {

	/**
	 * the MSISDN of the current loaded data
	 */
	private final String mMSISDN;

	/**
	 * False until setLoadingComplete() is called. Nothing here sets it back to false.
	 */
	private boolean mLoaded = false;

	/**
	 * @param mdn
	 *            JSON object holding the MSISDN
	 */
	public CurrentActivityMSISDNData(final String mdn) throws JSONException {
		// Uses the typed constructor, so the zeroing in CurrentActivityData() does not run. Those
		// fields still start at Java defaults.
		super(DataObjectType.CURRENT_ACTIVITY_MSISDN_DATA);

		final JSONObject params = new JSONObject(mdn);

		// getString means a missing "msisdn" key throws JSONException, so the object is never
		// built without one.
		this.mMSISDN = params.getString("msisdn");
	}

	public String getMSISDN() {
		return mMSISDN;
	}

	public void setLoadingComplete() {
		this.mLoaded = true;
	}

	public boolean isLoadingComplete() {
		return this.mLoaded;
	}

}

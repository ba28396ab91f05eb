package com.valsaro.pr.mytmobile.data;

import com.valsaro.pr.mytmobile.banners.Banner;

/**
 * Defaults are check back in 48, offer 24, trigger 72 and restart timeframe 160. The three
 * check-back setters reject anything below 1.0.
 */
public class ApplicationConfig extends BaseConfig{

    /**
     * Changing this makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3L;

	private float mCheckbackin = 48;

	private Banner[] mBillboards;

	private Banner[] mWildcards;

	private String mHelpContentUrl;

	private float mRestartTimeframe = 160;

	/**
	 * Only banners and timestamp come from the caller. Every other field keeps its default, and
	 * the help URL starts as null.
	 */
	public ApplicationConfig(Banner[] billboards, Banner[] wildcards, long timeStamp){
		mBillboards = billboards;
		mWildcards = wildcards;
		mTimeStamp = timeStamp;
	}

	/**
	 * @return the checkbackin
	 */
	public float getCheckbackin() {
		return mCheckbackin;
	}

	/**
	 * Set the Checkback in value to a new value
	 * @param checkbackin the new checkbackin
	 */
	public void setCheckbackin(float checkbackin) {

		// 1.0 is the minimum. NaN passes, because the comparison is false.
		if (checkbackin < 1.0F){
			throw new IllegalArgumentException("Value is less than minimum allowed. See Constants.CHECKBACKIN_MIN_ALLOWED");
		}
		this.mCheckbackin = checkbackin;
	}

	/**
	 * @return the triggerCheckbackin
	 */
	public float getTriggerCheckBackIn() {
		return mTriggerCheckBackIn;
	}
	/**
	 * Set the trigger checkbackin
	 * @param triggerCheckbackin the new triggerCheckbackin
	 */
	public void setTriggerCheckBackIn(float triggerCheckbackin) {
		if (triggerCheckbackin < 1.0F){
			throw new IllegalArgumentException("Value is less than minimum allowed. See Constants.CHECKBACKIN_MIN_ALLOWED");
		}
		this.mTriggerCheckBackIn = triggerCheckbackin;
	}
	/**
	 * @return the billboards
	 */
	public Banner[] getBillboards() {
		return mBillboards;
	}
	/**
	 * @param billboards the billboards to set
	 */
	public void setBillboards(Banner[] billboards) {
		this.mBillboards = billboards;
	}
	/**
	 * @return the wildcards
	 */
	public Banner[] getWildcards() {
		return mWildcards;
	}
	/**
	 * @param wildcards the wildcards to set
	 */
	public void setWildcards(Banner[] wildcards) {
		this.mWildcards = wildcards;
	}
	/**
	 * @return the help content URL
	 */
	public String getHelpContentURL() {
		return mHelpContentUrl;
	}
	/**
	 * @param helpContentURL the helpContentURL to set
	 */
	public void setHelpContentURL(String helpContentURL) {
		this.mHelpContentUrl = helpContentURL;
	}

	/**
	 * Unlike the setters, this clamps instead of throwing: 0.5 becomes 1.0. NaN stays NaN, and the
	 * restart timeframe is not clamped.
	 */
	public void validate(){

		// Ensure that the checkback in isn't less than the minimum value
		mCheckbackin = Math.max(mCheckbackin, 1.0F);
		mOfferCheckBackIn = Math.max(mOfferCheckBackIn, 1.0F);
		mTriggerCheckBackIn = Math.max(mTriggerCheckBackIn, 1.0F);
	}

	/**
	 * Declared after validate(), but still initialized at construction like the fields above.
	 */
	private float mOfferCheckBackIn = 24;

	private float mTriggerCheckBackIn = 72;

	private boolean mEnableEmployeeFix = true;

	private boolean mEnableAnonymousSendData = true;

	/**
	 * @return the restartTimeframe
	 */
	public float getRestartTimeframe() {
		return mRestartTimeframe;
	}
	/**
	 * Set the restart timeframe
	 * @param restartTimeframe the restartTimeframe to set
	 */
	public void setRestartTimeframe(float restartTimeframe) {
		// Accepts any value, including zero or a negative one.
		this.mRestartTimeframe = restartTimeframe;
	}
	/**
	 * @return the offerCheckBackIn
	 */
	public float getOfferCheckBackIn() {
		return mOfferCheckBackIn;
	}
	/**
	 * @param offerCheckBackIn the offerCheckBackIn to set
	 */
	public void setOfferCheckBackIn(float offerCheckBackIn) {
		if (offerCheckBackIn < 1.0F){
			throw new IllegalArgumentException("Value is less than minimum allowed. See Constants.CHECKBACKIN_MIN_ALLOWED");
		}
		this.mOfferCheckBackIn = offerCheckBackIn;
	}
	/**
	 * @param enableEmployeeFix the enableEmployeeFix to set
	 */
	public void setEmployeeFixEnable(boolean enableEmployeeFix) {
		this.mEnableEmployeeFix = enableEmployeeFix;
	}
	/**
	 * @return if EmployeeFix enable
	 */
	public boolean isEmployeeFixEnabled() {
		return mEnableEmployeeFix;
	}
	/**
	 * @param enableAnonymousSendData set if anonymized data sending should be enable (true) or not (false) 
	 */
	public void setEnableAnonymousSendData(boolean enableAnonymousSendData) {
		this.mEnableAnonymousSendData = enableAnonymousSendData;
	}
	/**
	 * @return if anonymized send data is enabled
	 */
	public boolean isEnableAnonymousSendData() {
		return mEnableAnonymousSendData;
	}
}

/*
 * Holds the result of a data-plan check for one SIM serial, with the check time and a source code.
 * The source code is either SOURCE_ALERT or SOURCE_USER, and it is the only field that can change
 * after construction.
 */
package com.valsaro.pr.mytmobile.data;

public class SubscriberData extends BaseConfig {

	private static final long serialVersionUID = 1L;
	public static final int SOURCE_ALERT = 11;
	public static final int SOURCE_USER = 12;
	
	private boolean mHasValidDataPlan;
	private String mSimSerial;
	private long mLastCheckTime;
	private int mSource;
	
	public SubscriberData(boolean hasValidDataPlan, String linkedSimNumber, long lastChecTime, int source){
		this.mHasValidDataPlan = hasValidDataPlan;
		this.mSimSerial = linkedSimNumber;
		this.mLastCheckTime = lastChecTime;
		this.mSource = source;
	}
	
	public boolean isValidDataPlan() {
		return mHasValidDataPlan;
	}

	@Override
	public boolean isSimCardDependable() {
		return true;
	}

	@Override
	public String getLinkedSimNumber() {
		return mSimSerial;
	}

	public long getLastCheckTime() {
		return mLastCheckTime;
	}

	public int getSource() {
		return mSource;
	}

	/**
	 * Callers can re-tag an existing snapshot this way without rebuilding it, since the other
	 * fields are fixed when it is constructed.
	 */
	public void setSource(int source) {
		this.mSource = source;
	}

}

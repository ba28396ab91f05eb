package com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid;

/** 
 * Feature Object 
 */
public class FeaturePostpaid 
{
	/**
	 * All fields are final, so a FeaturePostpaid cannot change after construction.
	 */
	private final String			mFeatureId;
	private final String			mDescription;
	private final String			mLongDescription;
	/**
	 * Cost is held as a float amount in dollars, as passed by the caller.
	 */
	private final float				mCost;
	private final boolean			mDataSOC;
	
	
	/**
	 * Create a Feature object containing the description of the plan
	 * 
	 * @param featureId - unique code identifying the feature
	 * @param description - text label identifying the feature
	 * @param cost - cost in dollars 
	 * @param isDataSOC - indicates if the feature is a data service feature
	 */
	public FeaturePostpaid(String featureId, String description, float cost, boolean isDataSOC) {
		mFeatureId = featureId;
		mDescription = description;
		// This constructor stores an empty string rather than null, so getLongDescription() never
		// returns null for features built here. The other constructor stores whatever it is given,
		// including null.
		mLongDescription = "";
		mCost = cost;
		mDataSOC = isDataSOC;
	}

	/**
	 * Create a Feature object containing the description of a feature
	 * 
	 * @param featureId - unique code identifying the feature
	 * @param description - text label identifying the feature
	 * @param longDescription - detailed text description of the feature
	 * @param cost - cost in dollars
	 * @param isDataSOC - indicates if the feature is a data service feature
	 */
	public FeaturePostpaid(String featureId, String description, String longDescription, float cost, boolean isDataSOC) {
		mFeatureId = featureId;
		mDescription = description;
		mLongDescription = longDescription;
		mCost = cost;
		mDataSOC = isDataSOC;
	}

	/**
	 * @return the feature ID
	 */
	public String getFeatureId() {
		return mFeatureId;
	}

	/**
	 * @return the feature description string
	 */
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * @return the detailed feature description string
	 */
	public String getLongDescription() {
		return mLongDescription;
	}

	/**
	 * @return the feature cost in dollars
	 */
	public float getCost() {
		return mCost;
	}
	
	/**
	 * @return true if the feature is a data service feature, false otherwise
	 */
	public boolean isDataSOC() {
		return mDataSOC;
	}
}

/*
 * Stores service lines as three parallel lists of number, name and status that share one index. It
 * also keeps bucket and plan lookups keyed by number and the index of the user's line. Lines are
 * appended by addServiceLine and read by index, and moveUserToEnd reorders all three lists
 * together so their entries stay aligned.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

public class ServiceLinesData extends DataObject {
	private final ArrayList<String> mNumbers;
	private final ArrayList<String> mNames;
	private final ArrayList<String> mStatuses;
	/**
	 * Keyed by number rather than index, so moveUserToEnd leaves these lookups intact.
	 */
	private final Hashtable<String, CurrentActivityMSISDNData> mBuckets;
	private final Hashtable<String, MultiPlanData> mPlans;
	
	/**
	 * Position of the user's line in the parallel lists, or -1 when no line has been flagged.
	 */
	private int mUserIndex;
	
	/**
	 * Creates a Service Lines Data object.
	 */
	public ServiceLinesData() {
		super(DataObjectType.SERVICE_LINES_DATA);
		mNumbers = new ArrayList<String>();
		mNames = new ArrayList<String>();
		mStatuses = new ArrayList<String>();
		mBuckets = new Hashtable<String, CurrentActivityMSISDNData>();
		mPlans = new Hashtable<String, MultiPlanData>();
		mUserIndex = -1;
	}
	
	public void addServiceLine(final String number, final String name, final String status, final boolean isUserLine) {
		mNumbers.add(number);
		mNames.add(Utils.validateString(name));
		mStatuses.add(Utils.validateString(status));
		// With several flagged lines, the last one added wins.
		if (isUserLine) {
			mUserIndex = mNumbers.size()-1;
		}
	}
	
	public int getCount() {
		return mNumbers.size();
	}
	
	public String getNumber(final int index) {
		return mNumbers.get(index);
	}
	
	public String getName(final int index) {
		return mNames.get(index);
	}
	
	public String getStatus(final int index) {
		return mStatuses.get(index);
	}
	
	public boolean getIsUser(final int index) {
		return (mUserIndex == index);
	}
	
	public void setBuckets(final String number, final CurrentActivityMSISDNData buckets) {
		mBuckets.put(number, buckets);
	}
	
	public CurrentActivityMSISDNData getBucket(final String number) {
		return mBuckets.get(number);
	}
	
	public void setPlan(final String number, final MultiPlanData buckets) {
		mPlans.put(number, buckets);
	}
	
	public MultiPlanData getPlan(final String number) {
		return mPlans.get(number);
	}
	
	/**
	 * Sometimes, we wish to move the user index mechanism to the last index
	 */
	public void moveUserToEnd() {
		try {
			if ((mUserIndex < 0) || (mUserIndex >= (mNumbers.size() - 1))) {
				// Not going to do anything.
				return;
			}
			
			String name = mNames.remove(mUserIndex);
			String number = mNumbers.remove(mUserIndex);
			String status = mStatuses.remove(mUserIndex);
			
			mNames.add(name);
			mNumbers.add(number);
			mStatuses.add(status);
			
			mUserIndex = mNames.size() - 1;
		} catch (Exception ex) {
		}
	}
}

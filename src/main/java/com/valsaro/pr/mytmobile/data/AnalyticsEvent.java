/*
 * Holds one serializable analytics event: a name, a timestamp and a mutable map of string
 * parameters. The constructor starts with an empty parameter map. The factory
 * onOptInStatusChangedEvent builds the opt-in change event with its single parameter. The class
 * overrides the BaseConfig hooks: it reports that it does not depend on the SIM, has no linked SIM
 * number, and returns its own timestamp field.
 */
package com.valsaro.pr.mytmobile.data;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent extends BaseConfig {

	public static final String ANALYTICS_EVENT_OPT_IN_STATUS_CHANGED = "optInStatusChanged";
	
	public static final String ANALYTICS_EVENT_OPT_IN_STATUS_CHANGED_PARAMETER_NAME = "optIn";
	
	private static final long serialVersionUID = 700L;

	private String mName;
	private long mTimestamp;
	private Map<String, String> mParameters;
	
	public AnalyticsEvent(String name, long timestamp)
    {
        mName = name;
        mTimestamp = timestamp;
        mParameters = new HashMap<String, String>();
    }
	
    public static AnalyticsEvent onOptInStatusChangedEvent(long timestamp, boolean isOptedIn)
    {
        // Divides the given timestamp by 1000 with integer division, so 1999 becomes 1. The public
        // constructor and setTimestamp store their values unchanged.
        AnalyticsEvent event = new AnalyticsEvent(ANALYTICS_EVENT_OPT_IN_STATUS_CHANGED, timestamp/1000);
        // Stores the flag as the string "true" or "false" under the "optIn" key.
        event.getParameters().put(ANALYTICS_EVENT_OPT_IN_STATUS_CHANGED_PARAMETER_NAME, isOptedIn ? "true" : "false");
        return event;
    }

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}
	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}
	/**
	 * @return the parameters
	 */
	public Map<String, String> getParameters() {
		return mParameters;
	}
	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(Map<String, String> parameters) {
		this.mParameters = parameters;
	}
	@Override
	public boolean isSimCardDependable() {
		return false;
	}
	@Override
	public String getLinkedSimNumber() {
		return null;
	}
	@Override
	public long getTimeStamp() {
		return mTimestamp;
	}	

}

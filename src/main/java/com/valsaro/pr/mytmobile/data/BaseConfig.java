/*
 * Serializable base for stored configuration data. It is not SIM-dependent by default, and
 * subclasses set mTimeStamp, which defaults to 0.
 */
package com.valsaro.pr.mytmobile.data;

import java.io.Serializable;

public abstract class BaseConfig implements Serializable {
	
	protected long mTimeStamp;

	public boolean isSimCardDependable()
	{
	    return false;
	}
	
	public String getLinkedSimNumber()
	{
	    return null;
	}

    /**
     * @return the timestamp
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }
}

package com.valsaro.pr.mytmobile.data;

import unnamed.DeviceInfo2;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Holds a collection of triggers (campaigns / alerts) that may or may not be active at this time.
 */
public class TriggersConfig extends BaseConfig {

	private static final long serialVersionUID = 5L;
	
	private TriggerData[] mTriggers;
	private String mSimNumber;
	private long mTimeStamp;

	/**
	 * Constructor describing object timestamp (meaning when was it refreshed).
	 */
	public TriggersConfig(long timestamp) {
		// The SIM number is read once here, so this config stays linked to the SIM present when it
		// was built.
		mTimeStamp = timestamp;
		mSimNumber = DeviceInfo2.getSimNumber();
	}
	
	/**
	 * Data return method for retrieving holder's list of triggers.
	 *
	 * @return
	 */
	public TriggerData[] getTriggers() {
		return mTriggers;
	}

	@Override
	public String getLinkedSimNumber() {
		return mSimNumber;
	}
	
	/**
	 * This type of configuration data depends on the SIM card.
	 */
	@Override
	public boolean isSimCardDependable() {
		return true;
	}
	
	@Override
	public long getTimeStamp() {
		return mTimeStamp;
	}
	
	public void setTimeStamp(long timestamp) {
		mTimeStamp = timestamp;
	}
	
	public void setTriggers(TriggerData[] triggers) {
		mTriggers = triggers;
	}


	/**
	 * Returns the trigger with the given id, or null if none is found.
	 * 
	 * @param id string id of the trigger to search for.
	 */
	public TriggerData getTriggerById(String id) {
		TriggerData trigger = null;
		try {
			// Uses an exact, case-sensitive id match. Null entries are skipped and the first match
			// wins. A null id or null array returns null.
			if(mTriggers != null && id != null) {
				TriggerData loopTrigger;
				for (int i = 0; i < mTriggers.length; i++) {
					loopTrigger = mTriggers[i];
					if (loopTrigger != null) {
						if (id.equals(loopTrigger.getId())) {
							trigger = loopTrigger;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logError(e, getClass().getSimpleName() + ".getTriggerById(): Failed.");
		}
		
		return trigger;
	}

	/**
	 * @return if this object contains no triggers list.
	 */
	public boolean isEmpty() {
		boolean empty = false;
		// Only a null array counts as empty; a zero-length array does not.
		if (mTriggers == null) {
			empty = true;
		}
		
		return empty;
	}

}

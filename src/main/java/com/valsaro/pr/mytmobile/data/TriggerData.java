package com.valsaro.pr.mytmobile.data;

import android.text.TextUtils;

import com.valsaro.pr.mytmobile.AccessApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.TriggerDates;
import unnamed.TriggerState;
import unnamed.TriggerStateLoader;
import unnamed.TriggerStatus;

/**
 * Data class representing a notification trigger.
 *
 */

public class TriggerData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mNotifyType;
	private String mMsgType;
	private String mUpdated;
	private String mId;
	private String mVersion;
	private String mNotifyDate;
	private String mNotifyTime;
	private String mTargetUrl;
	private String mNotifyTitle;
	private String mNotifySubtitle;
	private boolean mCanceled;

	
	/**
	 * Constructor for a trigger/message without any user notification data.
	 *
	 * @param notifyType
	 * @param msgType
	 * @param updated
	 * @param id
	 * @param version
	 */
	public TriggerData(String notifyType, String msgType, String updated, String id, String version) {
		mNotifyType = notifyType;
		mMsgType = msgType;
		mUpdated = updated;
		mId = id;
		mVersion = version;
	}
	
	/**
	 * Constructor for a trigger/message with user notification data.
	 *
	 * @param notifyType
	 * @param msgType
	 * @param updated
	 * @param id
	 * @param version
	 * @param notifyTime
	 * @param notifyDate
	 * @param targetUrl
	 * @param notifyTitle
	 * @param notifySubtitle
	 */
	public TriggerData(String notifyType, String msgType, String updated, String id, String version, String notifyTime, String notifyDate, String targetUrl, String notifyTitle, String notifySubtitle) {
		mNotifyType = notifyType;
		mMsgType = msgType;
		mUpdated = updated;
		mId = id;
		mVersion = version;
		mNotifyDate = notifyDate;
		mNotifyTime = notifyTime;
		mTargetUrl = targetUrl;
		mNotifyTitle = notifyTitle;
		mNotifySubtitle = notifySubtitle;
	}
	
	/**
	 * Two triggers are equal when both ids are non-null and match ignoring case, and their update
	 * times are both null or match ignoring case. A trigger with a null id equals no trigger.
	 */
	@Override
	public boolean equals(Object object) { 
		boolean equals = false;
		if (object != null) {
			if (object instanceof TriggerData) {
				String otherId = ((TriggerData) object).getId();
				if (otherId != null && mId != null) {
					if(otherId.equalsIgnoreCase(mId)) {
						String otherUpdated = ((TriggerData) object).getUpdatedTime();
						if ((otherUpdated == null && mUpdated == null) || (otherUpdated != null && otherUpdated.equalsIgnoreCase(mUpdated))) {
							equals =  true;
						}
					}
				}
			}
		}
  		return equals;
	}

	public String getId() {
		return mId;
	}
	
	public String getMsgType() {
		return mMsgType;
	}

	public String getNotifyDate() {
		return mNotifyDate;
	}

	public String getNotifySubtitle() {
		return mNotifySubtitle;
	}

	public String getNotifyTime() {
		return mNotifyTime;
	}

	public String getNotifyTitle() {
		return mNotifyTitle;
	}

	public String getNotifyType() {
		return mNotifyType;
	}
	
	public String getTargetUrl() {
		return mTargetUrl;
	}

	/**
	 * Returns validity of trigger at this moment of time. 
	 * 
	 * @return status object
	 */
	public TriggerStatus getTriggerStatus() {
		// This method overwrites mNotifyDate and mNotifyTime with their defaults and normalized
		// forms. The ten-day default window is therefore fixed at the first call. Every inactive
		// result uses -864000000L (ten days in ms) with -1L.
		TriggerStatus validity;

		if (mCanceled) {
			validity = new TriggerStatus(this, -864000000L, -1L); 
		} else {
			try {
				//Setting default notification date if one is missing: from 10 days ago until 10 days ahead.
				if (TextUtils.isEmpty(mNotifyDate)) {
					SimpleDateFormat df = new SimpleDateFormat("MM-dd-yy");
					// Adding -864000000L goes ten days back, and subtracting it goes ten days
					// ahead. The result has the form "MM-dd-yyTOMM-dd-yy".
					mNotifyDate = df.format(new Date(System.currentTimeMillis() + -864000000L)) + "TO" + df.format(new Date(System.currentTimeMillis() - -864000000L)); 
				}
				
				//Special case for the 911 trigger: it is disabled while the saved state is less than 7 days old or at least 4 failures were counted.
				if ("Notify".equalsIgnoreCase(mNotifyType) && "911Needed".equalsIgnoreCase(mMsgType)) {
					TriggerState state = TriggerStateLoader.load(AccessApplication.getInstance());
					// Seven days is 604,800,000 ms, which still fits in int arithmetic. A null
					// state never disables the trigger.
					if ((state != null && (state.getTimestamp() + 1000 * 60 * 60 * 24 * 7) > System.currentTimeMillis()) || 
							(state != null && state.getFailureCount() >= 4) ) {
						return new TriggerStatus(this, -864000000L, -1L);
					}
				}
				
				//Empty time - activate for the entire duration of the day.
				if (TextUtils.isEmpty(mNotifyTime)) {
					mNotifyTime = "00:00TO23:59";
				}

				//Normalize a single "T" range separator to "TO".
				if (mNotifyDate.indexOf("TO") < 0 && mNotifyDate.indexOf("T") > 0) {
					mNotifyDate = mNotifyDate.replace("T", "TO");
				}
				if (mNotifyTime.indexOf("TO") < 0 && mNotifyTime.indexOf("T") > 0) {
					mNotifyTime = mNotifyTime.replace("T", "TO");
				}
				
				//Normalize "-" in times to ":".
				if (mNotifyTime.indexOf("-") > 0) {
					mNotifyTime = mNotifyTime.replace("-", ":");
				}
				
				Date currentTime = new Date();
				// The start joins the first date with the first time, and the end joins the last
				// date with the last time. A missing "TO" or an unparsable value throws, and the
				// catch below returns the inactive status.
				String start = mNotifyDate.substring(0, mNotifyDate.indexOf("TO")) + "T" + mNotifyTime.substring(0, mNotifyTime.indexOf("TO"));
				String end = mNotifyDate.substring((mNotifyDate.indexOf("TO") + 2), mNotifyDate.length()) + "T" + mNotifyTime.substring((mNotifyTime.indexOf("TO") + 2), mNotifyTime.length());
				Date startTime = new SimpleDateFormat("MM-dd-yy'T'HH:mm").parse(start);
				Date endTime = new SimpleDateFormat("MM-dd-yy'T'HH:mm").parse(end);

				if (currentTime.before(startTime)) { 
					validity = new TriggerStatus(this, currentTime.getTime() - startTime.getTime(), -1L); //before validity period
				} else if (currentTime.after(endTime)) {
					validity = new TriggerStatus(this, -864000000L, -1L); //after validity period
				} else {
					// This is the daily end time on the first date. Comparing it with startTime
					// shows whether the daily window wraps past midnight: 08:00TO17:00 does not,
					// 22:00TO06:00 does.
					String def = mNotifyDate.substring(0, mNotifyDate.indexOf("TO")) + "T" + mNotifyTime.substring((mNotifyTime.indexOf("TO") + 2), mNotifyTime.length());
					SimpleDateFormat f = new SimpleDateFormat("MM-dd-yy'T'HH:mm");
					Date defaultTime = f.parse(def);

					if (startTime.compareTo(defaultTime) <= 0) { //daily time window does not cross midnight
						Date adjustedStartTime = TriggerDates.adjust(currentTime, startTime);
						Date adjustedDefaultTime = TriggerDates.adjust(currentTime, defaultTime);

						if(currentTime.after(adjustedStartTime) && currentTime.before(adjustedDefaultTime)) {
							validity = new TriggerStatus(this, adjustedDefaultTime.getTime() - currentTime.getTime(), currentTime.getTime() - adjustedStartTime.getTime()); //inside today's window
						} else if(currentTime.before(adjustedStartTime)) {
							validity = new TriggerStatus(this, currentTime.getTime() - adjustedStartTime.getTime(), -1L); //before today's window
						} else if (currentTime.after(adjustedDefaultTime)) {
							// Date.setDate is lenient, so the last day of a month rolls into the
							// next month. The next start only counts while it is still within the
							// overall end.
							adjustedStartTime.setDate(adjustedStartTime.getDate() + 1); //next day...
							Date adjustedNextStartTime = adjustedStartTime;
							if (adjustedNextStartTime.compareTo(endTime) <= 0 ) { 
								validity = new TriggerStatus(this, currentTime.getTime() - adjustedNextStartTime.getTime(), -1L); //next day's start time
							} else {
								validity = new TriggerStatus(this, -864000000L, -1L); //end of trigger period
							}
						} else {
							validity = new TriggerStatus(this, -864000000L, -1L);
						} 
					} else { //daily time window crosses midnight
						// endTime1 is the adjusted start moved one day back, and startTime2 is the
						// adjusted end. startTime3 is the adjusted start, and endTime3 is the
						// adjusted end moved one day forward.
						Date endTime1 = (Date)startTime.clone();
						endTime1 = TriggerDates.adjust(currentTime, endTime1);
						endTime1.setTime(endTime1.getTime() - 1000 * 60 * 60 * 24);
						Date startTime2 = (Date)endTime.clone();
						startTime2 = TriggerDates.adjust(currentTime, startTime2);
						Date startTime3 = (Date)startTime.clone();
						startTime3 = TriggerDates.adjust(currentTime, startTime3); 
						Date endTime3 = (Date)endTime.clone();
						endTime3 = TriggerDates.adjust(currentTime, endTime3);
						endTime3.setTime(endTime3.getTime() + 1000 * 60 * 60 * 24);

						if (currentTime.after(endTime1) && currentTime.before(startTime2)) {
							validity = new TriggerStatus(this, startTime2.getTime() - currentTime.getTime(), currentTime.getTime() - endTime1.getTime()); //window started the day before
						} else if (currentTime.after(startTime3) && currentTime.before(endTime3)) {
							validity = new TriggerStatus(this, endTime3.getTime() - currentTime.getTime(), currentTime.getTime() - startTime3.getTime()); //window started today
						} else if (currentTime.before(endTime1)) {
							validity = new TriggerStatus(this, currentTime.getTime() - endTime1.getTime(), -1L);
						} else if (currentTime.before(startTime3)) {
							validity = new TriggerStatus(this, currentTime.getTime() - startTime3.getTime(), -1L);
						} else if (currentTime.after(endTime3)) {
							validity = new TriggerStatus(this, -864000000L, -1L);
						} else {
							validity = new TriggerStatus(this, -864000000L, -1L);
						}
					}
				}
			} catch (Exception e) {
				DebugLog.logError(e, getClass( ).getSimpleName( ) + ".isActive(): Failed.");
				validity = new TriggerStatus(this, -864000000L, -1L);
			}
		}

		return validity;
	}
	
	/**
	 * Returns the date/time of last update version of this bean.
	 */
	public String getUpdatedTime() {
		return mUpdated;
	}
	
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Hashes mId followed by mUpdated, and returns 0 when both are null.
	 */
	@Override
	public int hashCode() {
		String hashMe = null;
		if (mId != null) {
			hashMe = mId;
		}
		if (mUpdated != null) {
			if (hashMe == null) {
				hashMe = mUpdated;
			} else {
				hashMe += mUpdated;
			}
		}
		return hashMe == null ? 0 : foldCase(hashMe).hashCode();
	}

	private static String foldCase(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(Character.toUpperCase(chars[i]));
		}
		return new String(chars);
	}


	public boolean isCanceled() {
		return mCanceled;
	}


	public void setCanceled(boolean canceled) {
		this.mCanceled = canceled;
	}

}

/*
 * Holds one serializable like/dislike feedback record with an optional comment, a device ID string
 * and a submit timestamp. Every constructor routes through the setters. Because of that, an action
 * other than LIKE (1) or DISLIKE (2) makes construction throw IllegalArgumentException.
 */
package com.valsaro.pr.mytmobile.data;

import java.io.Serializable;

public class IssueAssistFeedbackEntry implements Serializable {

    private static final long serialVersionUID = 600L;

    public static int ISSUE_ASSIST_FEEDBACK_ACTION_LIKE = 1;
    public static int ISSUE_ASSIST_FEEDBACK_ACTION_DISLIKE = 2;
    /**
     * Defined but rejected by setAction, so no entry can hold this value.
     */
    public static int ISSUE_ASSIST_FEEDBACK_ACTION_UNDEFINED = 0;

    private int mAction; //Like or dislike
    private String mComment; //Feedback comment
    private long mSubmitTimestamp;
    private String mDeviceIdString;
    
    /**
     * Defaults to LIKE and the current time, and leaves the device ID and comment null.
     */
    public IssueAssistFeedbackEntry(){
    	setSubmitTime(System.currentTimeMillis());
    	setAction(ISSUE_ASSIST_FEEDBACK_ACTION_LIKE);
    }
    
    public IssueAssistFeedbackEntry(String deviceId, int like, String comment){
    	setSubmitTime(System.currentTimeMillis());
    	setDeviceID(deviceId);
    	setAction(like);
    	setComment(comment);
    }
    
    /**
     * The int timestamp is widened to long before it is stored.
     */
    public IssueAssistFeedbackEntry(int timestamp, String deviceId, int like, String comment){
    	setSubmitTime(timestamp);
    	setDeviceID(deviceId);
    	setAction(like);
    	setComment(comment);
    }
    
    public int getAction() {
        return mAction;
    }
    public String getComment() {
        return mComment;
    }
    public long getSubmitTime() {
        return mSubmitTimestamp;
    }
    
    public String getDeviceId(){
    	return mDeviceIdString;
    }
    
    /**
     * Accepts only the current values of the LIKE and DISLIKE fields. For example, 0 or 3 throws,
     * and the previous action is left unchanged.
     */
    public void setAction(int action) {
        if (action != ISSUE_ASSIST_FEEDBACK_ACTION_LIKE && action != ISSUE_ASSIST_FEEDBACK_ACTION_DISLIKE){
            throw new IllegalArgumentException("The action value must be either ISSUE_ASSIST_FEEDBACK_ACTION_LIKE or " +
                    "ISSUE_ASSIST_FEEDBACK_ACTION_DISLIKE, got " + action);
        }
        this.mAction = action;
    }
    public void setComment(String comment) {
        this.mComment = comment;
    }
    public void setDeviceID(String deviceIdString) {
        this.mDeviceIdString = deviceIdString;
    }
    
    public void setSubmitTime(long submitTime) {
        this.mSubmitTimestamp = submitTime;
    }

}

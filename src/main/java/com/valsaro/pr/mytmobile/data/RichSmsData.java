package com.valsaro.pr.mytmobile.data;

import com.valsaro.pr.mytmobile.banners.Banner;

import java.io.Serializable;

/**
 * One rich SMS message. RichSmsConfig finds, replaces and removes messages by hash, and by name
 * where given. Because the class is serializable, changing its fields affects stored data tied to
 * serialVersionUID.
 */
public class RichSmsData implements Serializable
{
	
    /** 
     *   ButtonConfig action types
     *   
     */
	/** close title */
	public static final int RICH_SMS_ACTION_CLOSE = 1;
	/** call with begin=url */
	public static final int RICH_SMS_ACTION_URL = 2;
	/** call with begin=market */
	public static final int RICH_SMS_ACTION_MARKET_INTENT = 3;
	/** call with begin=remind */
	public static final int RICH_SMS_ACTION_REMIND_LATER = 4;
	/** call with begin=client */
	public static final int RICH_SMS_ACTION_CLIENT_INTENT = 5;
	
	// predefined actions
	/** Home fragment */
	public static final int RICH_SMS_ACTION_HOME = 6;
	/** Account Info fragment */
	public static final int RICH_SMS_ACTION_ACCOUNT_INFO = 7;
	/** Notifications fragment */
	public static final int RICH_SMS_ACTION_NOTIFICATIONS = 8;
	/** Device Support */
	public static final int RICH_SMS_ACTION_DEVICE_SUPPORT = 9;
	/** Installed Applications */
	public static final int RICH_SMS_ACTION_INSTALLED_APPLICATIONS = 10;
	/** Device Help and How To's */
	public static final int RICH_SMS_ACTION_DEVICE_HELP = 11;
	/** Device Uptime */
	public static final int RICH_SMS_ACTION_DEVICE_UPTIME = 12;
	/** Data Plan Check */
	public static final int RICH_SMS_ACTION_DATA_PLAN_CHECK = 13;
	/** Device Data Settings */
	public static final int RICH_SMS_ACTION_DEVICE_DATA_SETTINGS = 14;
	/** Connectivity Issues */
	public static final int RICH_SMS_ACTION_CONNECTIVITY_ISSUES = 15;
	
	/** Support Community */
	public static final int RICH_SMS_ACTION_SUPPORT_COMMUNITY = 16;
	/** Call Customer Care service  */
	public static final int RICH_SMS_ACTION_CALL_CUSTOMER_CARE = 17;
	
	/** Display type
	 * Rich sms can be show now (promos) or
	 * only when customer starts the app (if rich sms around)
	 */
	/** Rich Sms message will show immediately */
	public static final int RICH_SMS_DISPLAY_IMMEDIATE = 1;
	/** Rich Sms message will show only in idle screen
	 * or when the main application starts
	 */
	public static final int RICH_SMS_DISPLAY_IDLE = 2;

	/** remind time value meaning the message is not shown again */
	public static float REMIND_TIME_NEVER = -1;
	/** source value for rich sms messages */
	public static final int SOURCE_RICH_SMS = 11;
	/** source value for post call messages */
	public static final int SOURCE_POST_CALL = 12;
	/** Timestamp constant when we do not dispaly rich_sms until further notice */
	public static long DISPLAY_TIME_NEVER = -1;
	/** default remind time */
	public static float DEFAULT_REMIND_TIME = 1;
    /** default suspend time */
    public static float DEFAULT_SUSPEND_TIME = (float) 0.5;
	
    /**  
     *  rich sms message unique name 
     */
	private String mName;
	/** rich sms message unique hash */
	private String mHash;
	/** checksum of the rich sms message */
	private String mChecksum;

	/** description of source of rich sms 
	 * mSource is a constant SOURCE_RICH_SMS or SOURCE_POST_CALL
	 */
	private int mSource = SOURCE_RICH_SMS;
	/** title passed to display from user notification */
	private String mMessageTitle;
	/** description passed to display in rich_sms message notification */
	private String mDescription;
	/** long description for Message View */
	private String mLongDescription;
	
	/** rich_sms display type
	 * can be show when the main application starts
	 * or immediately
	 */
	private int mDisplayType;
	/** message image or null if none */
	private Banner mMessageImage;
	/** true if this message is still pending */
	private boolean mIsPending = false;
    /** true if this message outdated and should be disabled */
	private boolean mIsOutdated = false;

	/** for immediate message show flag */
	private boolean mShowDontShowAgainFlag = false;
	
	/** array of buttons to display for this message */
	private ButtonConfig[] mButtons;
	
	/** match text of this message, may hold ';' separated phone numbers,
	* or null if none */
	private String mMatchText;
	/** true if declined and message should not show up again */
	private boolean mIsDeclined = false;
	/** time interval after which rich_sms message will be shown again if declined */
	private float mRemindTime = REMIND_TIME_NEVER;
	/** timestamp when last rich_sms message was declined */
	private long mDisplayTimeStamp = DISPLAY_TIME_NEVER;
	
	/** 
	 * Constructor/Setters
	 */
	public RichSmsData()
	{
		
	}
	
	/**
	 * Flags start false. The display timestamp starts at DISPLAY_TIME_NEVER, and the remind time
	 * starts at REMIND_TIME_NEVER unless overwritten below.
	 */
	public RichSmsData(String name, String checksum, int displayType, String matchSms, Banner messageImage, 
			String messageTitle, String messageDescription, String longMessageDescription, 
			ButtonConfig[] buttons, long timeStamp, int source)
	{
		mName = name;
		// The checksum argument becomes the hash used by config lookups. getChecksum() stays null
		// until setChecksum is called.
		mHash = checksum;
		mDisplayType = displayType;
		mMatchText = matchSms;
		mMessageImage = messageImage;
		mMessageTitle = messageTitle;
		mDescription = messageDescription;
		mLongDescription = longMessageDescription;
		mButtons = buttons;
		  mRemindTime = timeStamp;
		
		  mSource = source;
	}
	
	/**
	 * set message title to be shown to user
	 * @param title
	 */

	public void setMessageTitle(String title)
	{
	    mMessageTitle = title;
	}
	
	/**
	 * set message description to be shown to user
	 * @param description
	 */
	public void setMessageDescription(String description)
	{
	    mDescription = description;
	}
	
	/**
	 * set long message description to be shown in "Message View"
	 * @param description
	 */
	public void setLongMessageDescription(String description)
	{
	    mLongDescription = description;
	}
	
	public void setMessageImage(Banner image)
	{
	    mMessageImage = image;
	}

	/**
	 * set source of display. Can be SOURCE_RICH_SMS or SOURCE_POST_CALL
	 * @param source
	 */
	public void setSource(int source)
	{
	    mSource = source;
	}
	
	/** just set if the rich_sms message is still pending */
	public void setPending(boolean isPending)
	{
	    mIsPending = isPending;
	}
	
	/** 
	 * Getters
	 */
    /**
     * 
     * @return true if this message is still pending
     */
	public boolean isPending()
	{
	    return mIsPending;
	}
	
    /**
     * 
     * @return get the status of Rich SMS timestamp 
     */
	public long getTimeStamp()
	{
	    // Returns the display timestamp, not a creation time. It is DISPLAY_TIME_NEVER (-1) until
	    // setTimeStamp is called.
	    return mDisplayTimeStamp;
	}
	
	public String getChecksum()
	{
	    return mChecksum;
	}
	
	/** get time after which message is displayed again */
	public float getRemindTime()
	{
	    return mRemindTime;
	}
	
	/**
	 * 
	 * @return true if remind later button should show "Don't show again" flag
	 */
	public boolean showDontShowAgaingFlag()
	{
		return mShowDontShowAgainFlag;
	}

	/**
	 * set Checksum of Rich Sms message 
	 * @param checksum
	 */
	public void setChecksum(String checksum)
	{
	    mChecksum = checksum;
	}
	
	public ButtonConfig[] getButtons()
	{
	    return mButtons;
	}
	
	public String getHash()
	{
	    // The key RichSmsConfig uses for lookup, removal and replacement. It may be null.
	    return mHash;
	}
	
	public String getName()
	{
	    return mName;
	}
	
	/** set timestamp
	 */
	public void setTimeStamp(long timestamp)
	{
		mDisplayTimeStamp = timestamp;
	}

	/** set "do not show again 	 */
	public void setShowDontShowAgaingFlag(boolean show)
	{
		mShowDontShowAgainFlag = show;
	}

	/** set display type
	 * @param type
	 */
	public void setDisplayType(int type)
	{
		mDisplayType = type;
	}

	/** set buttons array
	 * @param buttons
	 */
	public void setButtons(ButtonConfig[] buttons)
	{
		mButtons = buttons;
	}

	/** get interface display type
	 */
	public int displayType()
	{
		return mDisplayType;
	}
	
	/** set name INTERNAL
	 * @param name
	 */
	public void setName(String name)
	{
		mName = name;
	}
	
	/** set hash INTERNAL
	 * @param checksum
	 */
	public void setHash(String checksum)
	{
		// Changing the hash changes which stored config entry this message replaces or removes.
		mHash = checksum;
	}
	
	/** set message to match with RichSms */
	public void setMatchText(String matchText)
	{
		mMatchText = matchText;
	}
	
	/** set time to remind after */
	public void setRemindTime(float remindTime)
	{
		// REMIND_TIME_NEVER (-1) means the message is not shown again.
		mRemindTime = remindTime;
	}

	/** set declined */
	public void setDeclined(boolean declined)
	{
	    // Declined messages are skipped by phone lookup, and updateSms carries the flag over to a
	    // replacement.
	    mIsDeclined = declined;
	}
	
	/** is declined */ 
	public boolean isDeclined()
	{
	    return mIsDeclined;
	}
	
    /** is outdated */ 
	public boolean isOutdated()
    {
        return mIsOutdated;
    }

	 /** set outdated */ 
	public void setOutdated(boolean outdated)
    {
        mIsOutdated = outdated;
    }

	/** get Message Title
	 */
	public String getMessageTitle()
	{
		return mMessageTitle;
	}

	/** get description
	 */
	public String getMessageDescription()
	{
		return mDescription;
	}
	
	/** get long description
	 */
	public String getLongMessageDescription()
    {
        return mLongDescription;
    }
	   
	/** get display image
	 */
	public Banner getMessageImage()
	{
		return mMessageImage;
	}
	
	/**
	 * Get match string
	 * @return
	 */
	public String getMatchText()
	{
	    return mMatchText;
	}
	
	   
	/**
	 * get source of the Rich SMS
	 * can be SOURCE_RICH_SMS or SOURCE_POST_CALL
	 */
    public int getSource()
    {
        return mSource;
    }

    /**
     * Returns action type as String. Useful for logging purposes
     * @param type
     * @return
     */
    public static String actionTypeToString(int type)
    {
        // Actions 1 to 5 map to their lowercase begin= keywords. Actions 6 to 17 map to display
        // names. Any other value gives "unknown".
        switch (type)
        {
        case RICH_SMS_ACTION_CALL_CUSTOMER_CARE:
        	return "Call Customer Care";
        case RICH_SMS_ACTION_ACCOUNT_INFO:
            return "Account Info";
        case RICH_SMS_ACTION_CLIENT_INTENT:
            return "client";
        case RICH_SMS_ACTION_NOTIFICATIONS:
        	return "Notifications";
        case RICH_SMS_ACTION_URL:
            return "url";
        case RICH_SMS_ACTION_MARKET_INTENT:
            return "market";
        case RICH_SMS_ACTION_REMIND_LATER:
            return "remind";
        case RICH_SMS_ACTION_CLOSE :
            return "close";
        case RICH_SMS_ACTION_HOME:
            return "Home";
        case RICH_SMS_ACTION_DEVICE_SUPPORT:
            return "Device Support";
        case RICH_SMS_ACTION_INSTALLED_APPLICATIONS:
            return "Installed Applications";
        case RICH_SMS_ACTION_DEVICE_HELP:
            return "Device Help and How To's";
        case RICH_SMS_ACTION_DEVICE_UPTIME:
        	return "Device Uptime";
        case RICH_SMS_ACTION_DATA_PLAN_CHECK:
        	return "Data Plan Check";
        case RICH_SMS_ACTION_DEVICE_DATA_SETTINGS:
        	return "Device Data Settings";
        case RICH_SMS_ACTION_CONNECTIVITY_ISSUES:
        	return "Connectivity Issues";
        case RICH_SMS_ACTION_SUPPORT_COMMUNITY:
        	return "Support Community";
        default:
            return "unknown";
        }
        
        
    }
	
	/** serialization version tag */
	private static final long serialVersionUID = 1568;

	/** configuration for an action with the button
	 */
	public static class ButtonConfig implements Serializable
	{
	    /** button title */
		private String mTitle;
		/** action to be performed by button */
		private int mAction;
		/** target of action to process, can be url, target type and so on */
		private String mTarget;
		
		
		/** constructor */
		public ButtonConfig(String title, int action, String target)
		{
			// Nothing is checked here. How target is read depends on action, for example a URL for
			// RICH_SMS_ACTION_URL.
			mTitle = title;
			mAction = action;
			mTarget = target;
		}
		
		/**
		 * change button title associated with this class
		 * @param title
		 */
		public void setTitle(String title)
		{
		    mTitle = title;
		}
		
		/**
		 * change button action associated with this class
		 * @param action
		 */
		public void setAction(int action)
		{
		    mAction = action;
		}
		
		/**
		 * change button target associated with this class
		 * @param target
		 */
		public void setTarget(String target)
		{
		    mTarget = target;
		}
		
		/** return button title 
		 * @return
		 */
		public String getTitle()
		{
			return mTitle;
		}

		/** return button action
		 */
		public int getAction()
		{
			return mAction;
		}

		/** retrun target string */
		public String getTarget()
		{
			return mTarget;
		}
		
		/** serialization version tag */
		private static final long serialVersionUID = 1;
	}
	
}

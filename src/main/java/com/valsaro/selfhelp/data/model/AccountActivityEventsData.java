/*
 * Holds one page of account activity events built from a JSON request string. The constructor
 * reads only the page number and language, and callers then append events one at a time through
 * addAccountActivityEvent. isEndOfData compares the number of appended events with the page size,
 * so its answer is only meaningful once the page has been filled.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivityEventsData extends DataObject {
	// Max rows per page
	public static final int MAX_ROWS_PER_PAGE = 10;

	/**
	 * Starts empty. The getter returns this same list, so anything a caller adds or removes
	 * through it also changes what isEndOfData reports.
	 */
	private final ArrayList<AccountActivityEvent> mEvents;
	private final String mPageNumber;
	private final String mLanguage;

	public AccountActivityEventsData(String input) throws JSONException {
		super(DataObject.DataObjectType.ACCOUNT_ACTIVITY_EVENTS_DATA);
		mEvents = new ArrayList<>();

		JSONObject jsonInput = new JSONObject(input);
		// A missing key falls back to "1" or "EN". Both values stay strings and are not checked
		// here.
		mPageNumber = jsonInput.optString( "pageNumber", "1" );
		mLanguage = jsonInput.optString( "language", "EN" );
	}

	public ArrayList<AccountActivityEvent> getAccountActivityEvents() {
		return mEvents;
	}

	/**
	 * A page shorter than MAX_ROWS_PER_PAGE counts as the last one: 7 events gives true, while a
	 * full page of 10 gives false even when it happens to be the final page.
	 */
	public boolean isEndOfData() {
		return (mEvents.size() < MAX_ROWS_PER_PAGE);
	}

	public String getPageNumber() {
		return mPageNumber;
	}

	public String getLanguage() {
		return mLanguage;
	}

	/**
	 * Builds the event, appends it after any earlier ones so the list keeps call order, and
	 * returns the new instance to the caller.
	 */
	public AccountActivityEvent addAccountActivityEvent(String id, Date eventDate, String shortDescription,
														String category, String eventDescription) {

		AccountActivityEvent ae = new AccountActivityEvent( id, eventDate, shortDescription, category, eventDescription );
		mEvents.add( ae );
		return ae;
	}

	public static class AccountActivityEvent {
		private final String mId;
		private final Date mEventDate;
		private final String mShortDescription;
		private final String mCategory;
		private final String mEventDescription;

		public AccountActivityEvent(String id, Date eventDate, String shortDescription,
										String category, String eventDescription) {
			mId = id;
			mEventDate = eventDate;
			mShortDescription = shortDescription;
			mCategory = category;
			mEventDescription = eventDescription;
		}

		public String getId() {
			return mId;
		}

		public Date getEventDate() {
			return mEventDate;
		}

		public String getShortDescription() {
			return mShortDescription;
		}

		public String getCategory() {
			return mCategory;
		}

		public String getEventDescription() {
			return mEventDescription;
		}

	}
}

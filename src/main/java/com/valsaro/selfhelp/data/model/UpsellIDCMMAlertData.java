package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.myaccount.upsell.CallLogScanner;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The Mexico counterpart of the IDC alert. It follows the same checks but keys the purchase test
 * on IDC_MEXICO.
 */
public class UpsellIDCMMAlertData extends DataObject {

	public static final int ALERT_DISABLED = 100; // disabled by user
	public static final int ALERT_NOT_SUPPORTED = 110; // not supported for plan
														// type
	public static final int ALERT_ALREADY_PURCHASED = 120; // IDCMM already
															// purchased, so
															// don't show the
															// pop up
	public static final int ALERT_IDCMM = 130; // SUCCESS
	public static final int ALERT_NONE = 140; // nothing

	/* We have to store details about account */
	private AccountTypeData.AccountType mAccountType;
	
	/**
	 * When this is null, the already-purchased check is skipped.
	 */
	private ArrayList<Integer> mAvailableUpgrades;

	public UpsellIDCMMAlertData() {
		super(DataObjectType.UPSELL_IDCMM_ALERT_DATA);
	}

	public void setAccountType(final AccountTypeData.AccountType aType) {
		mAccountType = aType;
	}

	public boolean isPostPaid() {
		return mAccountType == AccountTypeData.AccountType.POSTPAID;
	}

	@SuppressWarnings("unused")
	public boolean isFlexpay() {
		return mAccountType == AccountTypeData.AccountType.FLEXPAY;
	}
	
	@SuppressWarnings("unused")
	public boolean isBusinessOrGovernment(){
		return mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT;
	}

	public void setAvailableUpgrades(ArrayList<Integer> upgrades) {
		mAvailableUpgrades = upgrades;
	}

	public static boolean isAlertEnabled() {
		return MyAccountPersistence.isUpsellIDCMMAlertEnabled();
	}

	public boolean isAlertSupported() {

		// This is set only for Post paid customers
		return isPostPaid();
	}

	/**
	 * IDC_MEXICO missing from the available upgrades counts as already bought, and so does an
	 * empty list. A null list counts as not bought.
	 */
	private boolean isAlreadyPurchased() {
		boolean bAlreadyPurchased = false;

		if (mAvailableUpgrades != null) {
			// already purchased
			if (!mAvailableUpgrades.contains(UpgradeAvailableData.IDC_MEXICO)) {
				// Switch off the popup since already purchased
				bAlreadyPurchased = true;
			}
		}
		return bAlreadyPurchased;
	}

	/**
	 * True when the stored start time falls within the last seven days. A zero value means no time
	 * is stored and gives false.
	 */
	private boolean isRecentlyStarted() {
		boolean bRecentlyStarted = false;

		long timeFirstStarted = MyAccountPersistence.getMyAccountLastStartTime();
		if (timeFirstStarted != 0) {// We have a start timestamp
			Calendar calFirstStarted = Calendar.getInstance();
			calFirstStarted.setTimeInMillis(timeFirstStarted);

			// Switch off the popup if the app was started in the last 7 days
			Calendar calCurMinus7 = Calendar.getInstance();
			// Calendar.add carries across the year boundary, so early January still reaches back
			// into December.
			calCurMinus7.add(Calendar.DAY_OF_YEAR, -7);
			if (calFirstStarted.after(calCurMinus7)) {
				bRecentlyStarted = true;
			}
		}
		return bRecentlyStarted;
	}

	private boolean isIDCMMRecentlyCalled() {
		// check IDC Mexico call
		return CallLogScanner
				.isAlertsIntertionalNumberFound(2001);

	}

	/**
	 * A disabled alert wins over an unsupported plan, which wins over a purchase. A recent start
	 * gives ALERT_NONE even when a call was found. ALERT_NONE is also the result when no call is
	 * found.
	 */
	public int resolve() {
		int alert = ALERT_NONE;

		if (!isAlertEnabled()) {
			alert = ALERT_DISABLED;
		} else if (!isAlertSupported()) {
			alert = ALERT_NOT_SUPPORTED;
		} else if (isAlreadyPurchased()) {
			alert = ALERT_ALREADY_PURCHASED;
		} else if (isRecentlyStarted()) {
			alert = ALERT_NONE;
		} else if (isIDCMMRecentlyCalled()) {
			alert = ALERT_IDCMM;
		}
		return alert;
	}
}

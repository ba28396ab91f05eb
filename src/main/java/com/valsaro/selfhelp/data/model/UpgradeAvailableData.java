/*
 * Keeps the upgrade codes passed to setAvailableUpgrades and turns them into the offers that may
 * be shown now, checked against persisted settings. getRandomAdvertisementOffer picks one of those
 * at random, and getMetricCode maps a code to a short label. getAvailableUpgrades builds a fresh
 * list on each call, so the removals in getRandomAdvertisementOffer never alter the stored codes.
 */
package com.valsaro.selfhelp.data.model;

import android.content.Context;

import com.valsaro.selfhelp.AppStartup;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class UpgradeAvailableData extends DataObject {

	public static final int CALLER_TUNES = 1;
	public static final int IDC = 2;
	public static final int IDC_MEXICO = 3;
	public static final int SURVEY = 4;
	public static final int GIFTCARD = 5;
	public static final int OFFER = 6;

	public static final String[] idcSocNames = { "canada", "mexico", "@home",
			"international" };
	public static final String[] mexicoIDCSocNames = { "10 messages",
			"100 messages", "1000 messages", "1000 sms", "1000 text messages",
			"20 messages", "200 messages", "25 messages", "300 messages",
			"300 text messages", "40 messages", "400 messages",
			"50 mb web + 200 messages for phones", "500 text messages",
			"750 messages", "800 messages", "advanced feature option",
			"android unlimited web & messaging bundle 400",
			"any 1000 domestic messages", "any 300 domestic messages",
			"any 400 domestic messages",
			"blackberry unlimited web + 400 messages",
			"discounted long distance to mexico",
			"free for 30 days - Text Message", "free5sms, g1 service",
			"m\u00e1s m\u00e9xico (individual): unlimited texting and discounted calling to mexico",
			"m\u00e1s m\u00e9xico for families: unlimited texting and discounted calling to mexico",
			"mytouch unlimited web & message bundle 400",
			"picture & video messaging",
			"required m\u00e1s m\u00e9xico (individual)",
			"sidekick unlimited web + 400 messages",
			"suncom funpack",
			"text message 1000",
			"text message 300",
			"text messaging",
			"text messaging receive",
			"t-mobile android unlimited web + 400 messages",
			"t-mobile g1 unlimited web + 400 messages",
			"t-mobile internet",
			"t-mobile mytouch unlimited web + 400 messages",
			"t-mobile shadow 50 mb web + 200 messages",
			"t-mobile smartphone unlimited web + 400 messages",
			"t-mobile unlimited vpn", "t-zones pay as you go",
			"t-zone smartphone", "t-zones $9.99 pro",
			"unlimited 30 day - text message", "unlimited t-zones" };

	private ArrayList<Integer> mAvailableUpgrades = new ArrayList<Integer>(3);

	public UpgradeAvailableData() {
		super(DataObjectType.UPGRADE_AVAILABLE_DATA);
	}

	public void setAvailableUpgrades(ArrayList<Integer> upgrades) {
		mAvailableUpgrades = upgrades;
	}

	public int getRandomAdvertisementOffer() {
		int upgrade = -1;
		// This is a fresh list, so removing SURVEY and possibly GIFTCARD below only filters this
		// pick. Passing a boxed Integer to remove drops the first element equal to the code, not
		// the element at that position.
		ArrayList<Integer> upgrades = getAvailableUpgrades();
		// NEVER show SURVEY
		upgrades.remove(new Integer(SURVEY));
		if (MyAccountPersistence.getSupressGiftcard()) {
			upgrades.remove(new Integer(GIFTCARD));
		}

		// Returns -1 when nothing remains, which happens only when GIFTCARD is suppressed and no
		// other offer qualified.
		if (!upgrades.isEmpty()) {
			// Math.random() is in [0, 1), so the index runs from 0 to size-1; with three entries,
			// 0.7 gives 2.1, truncated to 2.
			int index = (int) (Math.random() * upgrades.size());
			upgrade = upgrades.get(index);
		}
		return upgrade;
	}

	public ArrayList<Integer> getAvailableUpgrades() {
		ArrayList<Integer> upgrades = new ArrayList<Integer>();
		Context context = MyAccountApplication.getContext();

		// Only codes 1 to 3 are taken from the stored list, and each only if its persisted upgrade
		// SOC is not blank; IDC and IDC_MEXICO also need the matching isIntlNumberDialed or
		// isMexicoIntlNumberDialed check to pass. Other codes are ignored, and a repeated code is
		// added again.
		if (null != mAvailableUpgrades && !mAvailableUpgrades.isEmpty()) {
			for (int i = 0; i < mAvailableUpgrades.size(); i++) {
				int upgradeValue = mAvailableUpgrades.get(i);
				if (upgradeValue == CALLER_TUNES) {
					if (Utils.isNotBlank(MyAccountPersistence
							.getCallerTuneUpgradeSOC())) {
						upgrades.add(CALLER_TUNES);
					}
				} else if (upgradeValue == IDC) {
					if (MyAccountPersistence.isIntlNumberDialed()
							&& Utils.isNotBlank(MyAccountPersistence
									.getIDCUpgradeSOC())) {
						upgrades.add(IDC);
					}
				} else if (upgradeValue == IDC_MEXICO) {
					if (MyAccountPersistence.isMexicoIntlNumberDialed()
							&& Utils.isNotBlank(MyAccountPersistence
									.getMexicoIDCUpgradeSOC())) {
						upgrades.add(IDC_MEXICO);
					}
				}
			}
		}

		// only show OFFER if not expired
		// get last Medio sync time
		Calendar medioSyncTime = Calendar.getInstance();
		// The offer expires one download period after the last offer time. The period is read in
		// milliseconds and added as whole seconds, so a last offer at T with 86,400,000 ms expires
		// at T plus 86,400 s.
		medioSyncTime.setTimeInMillis(MyAccountPersistence.getLastMedioOffer());
		// add the download frequency to get the expiration time
		medioSyncTime.add(
				Calendar.SECOND,
				(int) (MyAccountPersistence.getMedioOfferDownloadFrequency() / 1000L));
		Calendar now = Calendar.getInstance();
		if (now.getTimeInMillis() < medioSyncTime.getTimeInMillis()) {
			// found.. if not expired
			upgrades.add(OFFER);
		}

		// gift cards
		upgrades.add(GIFTCARD);
		// GIFTCARD is appended on every call regardless of the stored codes, while SURVEY depends
		// on AppStartup.checkSurvey.
		if (AppStartup.checkSurvey(context, false)) {
			upgrades.add(SURVEY);
		}

		return upgrades;
	}

	public static String getMetricCode(int upgrade) {
		switch (upgrade) {
		case CALLER_TUNES:
			return "CLRTNS";
		case IDC:
			return "IDC";
		case IDC_MEXICO:
			return "IDC_MX";
		case SURVEY:
			return "SURVEY";
		case GIFTCARD:
			return "GFTCRD";
		case OFFER:
			return "OFFER";
		}

		// Any code outside 1 to 6 falls through to its decimal text; for example, -1 gives "-1".
		return upgrade + "";
	}
}

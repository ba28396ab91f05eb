/*
 * Holds a mutable list of promotion records and sorts it in place by one of two dates. Both
 * comparators put records without a usable date last and treat two undated records as equal.
 * Collections.sort is stable, so equal records keep their insertion order.
 */
package com.valsaro.selfhelp.data.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class PromotionsAndDiscountsList {

	private final ArrayList<PromotionDiscountData> mPromotionsDiscounts = new ArrayList<PromotionDiscountData>();

	public void addPromotionDiscount(PromotionDiscountData promoDiscount) {
		mPromotionsDiscounts.add(promoDiscount);
	}

	/**
	 * Returns the live list, so external adds or removals show up here and survive later sorts.
	 */
	public ArrayList<PromotionDiscountData> getPromotionsDiscount() {
		return mPromotionsDiscounts;
	}

	public void sortByExpiryDate() {
		Collections.sort(mPromotionsDiscounts, new ExpiryDateComparator());
	}

	public void sortByCompletionDate() {
		Collections.sort(mPromotionsDiscounts, new CompletionDateComparator());
	}

	private static class CompletionDateComparator implements Comparator<PromotionDiscountData> {
		@Override
		public int compare(PromotionDiscountData object1, PromotionDiscountData object2) {

			// The completion date is the award end date, or the award start date when the end is
			// null. For example, A with no end and start on day 5 against B ending on day 3
			// compares day 5 with day 3, so B sorts first.
			final Calendar tempCompDatePromo1;
			if(object1.getAwardEndDate() == null)
				tempCompDatePromo1 = object1.getAwardStartDate();
			else
				tempCompDatePromo1 = object1.getAwardEndDate();

			final Calendar tempCompDatePromo2;
			if(object2.getAwardEndDate() == null)
				tempCompDatePromo2 = object2.getAwardStartDate();
			else
				tempCompDatePromo2 = object2.getAwardEndDate();


			//place undated entries at the end of list
			if (tempCompDatePromo1 == null && tempCompDatePromo2 != null)
				return 1;
			if (tempCompDatePromo1 != null && tempCompDatePromo2 == null)
				return -1;

			if (tempCompDatePromo1 == null && tempCompDatePromo2== null) {
				return 0;
			}

			//sort on date otherwise
			return tempCompDatePromo1.compareTo(tempCompDatePromo2);
		}
	}

	private static class ExpiryDateComparator implements Comparator<PromotionDiscountData> {
		@Override
		public int compare(PromotionDiscountData object1, PromotionDiscountData object2) {

			//place undated entries at the end of list
			if (object1.getExpiryDate() == null && object2.getExpiryDate() != null)
				return 1;
			if (object1.getExpiryDate() != null && object2.getExpiryDate() == null)
				return -1;

			if (object1.getExpiryDate() == null && object2.getExpiryDate() == null) {
				return 0;
			}

			//sort on date otherwise
			return object1.getExpiryDate().compareTo(object2.getExpiryDate());
		}
	}
}

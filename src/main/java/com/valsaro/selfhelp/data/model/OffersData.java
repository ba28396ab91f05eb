/*
 * Gathers offers as a DataObject tagged OFFERS_DATA. addOffer builds each OfferDetail itself,
 * since the detail constructor is private, and appends it in arrival order. getOfferDetails
 * returns the live list, and toString(int) gives a multi-line text dump of one offer.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

public class OffersData extends DataObject {

    private final ArrayList<OfferDetail> mOffersList = new ArrayList<>();

    public OffersData() {
        super(DataObjectType.OFFERS_DATA);
    }

    public void addOffer(String offerId, String title, String shortDescription, String targetUri) {
        OfferDetail offer = new OfferDetail(offerId, title, shortDescription, targetUri);
        mOffersList.add(offer);
    }

    public ArrayList<OfferDetail> getOfferDetails() {
        return mOffersList;
    }

    /**
     * Bounds-checked lookup: an index below zero, or at or past the list size, returns null
     * instead of throwing. With two offers, indexes 0 and 1 give text and 2 gives null.
     */
    public String toString(int index) {
        return (index >= 0 && index < mOffersList.size()) ? mOffersList.get(index).toString() : null;
    }

    public static class OfferDetail {
        private final String mOfferId;
        private final String mTitle;
        private final String mShortDescription;
        private final String mTargetUri;

        /**
         * Private, so only the enclosing OffersData can create details; outside code gets them
         * only through addOffer.
         */
        private OfferDetail(String offerId, String title, String shortDescription, String targetUri) {
            mOfferId = offerId;
            mTitle = title;
            mShortDescription = shortDescription;
            mTargetUri = targetUri;
        }

        public String getOfferId() {
            return mOfferId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getShortDescription() {
            return mShortDescription;
        }

        public String getTargetUri() {
            return mTargetUri;
        }

        @Override
        public String toString() {
            // Writes one labelled line per field, each ending in a newline; null fields print as
            // the text null through string concatenation.
            StringBuffer buffer = new StringBuffer();
            buffer.append("Offer ID   : " + mOfferId + "\n");
            buffer.append("Title      : " + mTitle + "\n");
            buffer.append("Short Desc : " + mShortDescription + "\n");
            buffer.append("Target URI : " + mTargetUri + "\n");
            return buffer.toString();

        }
    }
}

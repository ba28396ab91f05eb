/*
 * Holds the status of handset orders as a tree of mutable model objects under a DataObject tagged
 * HANDSET_ORDER_STATUS_DATA. A caller builds it by calling addHandsetOrderStatus, which creates an
 * empty HandsetOrderStatus, appends it and returns it so the caller can fill it through setters.
 * Each status owns one shipping-details object, one details list and one history list, all created
 * with the status and filled through their own add methods. Getters return the live lists rather
 * than copies, so changes made through them alter this object. Order details stay in insertion
 * order until sort is called.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class HandsetOrderStatusData extends DataObject {

    /**
     * Orders are kept in the order they were added; duplicates are allowed and nothing here
     * removes entries.
     */
    private final ArrayList<HandsetOrderStatus> mOrders = new ArrayList<>();

    public HandsetOrderStatusData() {
        super(DataObjectType.HANDSET_ORDER_STATUS_DATA);
    }

    /**
     * Returns the backing list itself, so callers that add or remove through it change this
     * object's contents.
     */
    public ArrayList<HandsetOrderStatus> getHandsetOrderStatusList() {
        return mOrders;
    }

    /**
     * The list holds the same instance that is returned, so setter calls the caller makes
     * afterwards are visible through getHandsetOrderStatusList.
     */
    public HandsetOrderStatus addHandsetOrderStatus() {
        HandsetOrderStatus hsos = new HandsetOrderStatus();
        mOrders.add(hsos);
        return hsos;
    }

    /**
     * Immutable pair of an event type and a date; the Date reference is stored as given, so
     * mutating that Date object elsewhere also changes what getEventDate returns.
     */
    public static class HandsetOrderHistoryItem {
        private final String mEventType;
        private final Date mEventDate;

        public HandsetOrderHistoryItem(String eventType, Date eventDate) {
            mEventType = eventType;
            mEventDate = eventDate;
        }

        public String getEventType() {
            return mEventType;
        }

        public Date getEventDate() {
            return mEventDate;
        }
    }

    /**
     * Append-only list of history items in insertion order; no sorting by date is done here.
     */
    public static class HandsetOrderHistory {
        private final ArrayList<HandsetOrderHistoryItem> mHistory = new ArrayList<>();

        public HandsetOrderHistoryItem addHandsetOrderHistoryItem(String eventType, Date eventDate) {
            HandsetOrderHistoryItem hist = new HandsetOrderHistoryItem(eventType, eventDate);
            mHistory.add(hist);
            return hist;
        }

        public ArrayList<HandsetOrderHistoryItem> getHistoryItems() {
            return mHistory;
        }
    }

    /**
     * Ordered by the MSISDN string alone, so two details with the same MSISDN but different
     * quantity or price compare as equal. String comparison is character by character, not
     * numeric: "10" sorts before "9". A null MSISDN on either side throws NullPointerException
     * during comparison.
     */
    public static class HandsetOrderDetail implements Comparable<HandsetOrderDetail> {
        private final String mMSISDN;
        private final int mQuantity;
        private final String mDescription;
        private final float mPrice;

        public HandsetOrderDetail(String msisdn, int quantity, String description, float price) {
            mMSISDN = msisdn;
            mQuantity = quantity;
            mDescription = description;
            mPrice = price;
        }

        public String getMSISDN() {
            return mMSISDN;
        }

        public int getQuantity() {
            return mQuantity;
        }

        public String getDescription() {
            return mDescription;
        }

        public float getPrice() {
            return mPrice;
        }

        @Override
        public int compareTo(HandsetOrderDetail another) {
            return mMSISDN.compareTo(another.getMSISDN());
        }
    }

    /**
     * Line items stay in insertion order until sort is called.
     */
    public static class HandsetOrderDetails {
        private final ArrayList<HandsetOrderDetail> mDetails = new ArrayList<>();

        public HandsetOrderDetail addHandsetOrderDetail(String msisdn, int quantity, String description, float price) {
            HandsetOrderDetail detail = new HandsetOrderDetail(msisdn, quantity, description, price);
            mDetails.add(detail);
            return detail;
        }

        public ArrayList<HandsetOrderDetail> getDetails() {
            return mDetails;
        }

        /**
         * Sorts in place by MSISDN through HandsetOrderDetail.compareTo; Collections.sort is
         * stable, so details with equal MSISDNs keep their insertion order.
         */
        public void sort() {
            Collections.sort(mDetails);
        }
    }

    /**
     * Mutable holder for shipping fields; every field is null until its setter is called.
     */
    public static class HandsetOrderShippingDetails {
        private String mCarrierName;
        private String mCarrierURL;
        private String mContactInfo;
        private Date mEstimatedDelivery;
        private String mTrackingNumber;

        public String getCarrierName() {
            return mCarrierName;
        }

        public void setCarrierName(String carrierName) {
            this.mCarrierName = carrierName;
        }

        public Date getEstimatedDelivery() {
            return mEstimatedDelivery;
        }

        public void setEstimatedDelivery(Date estimatedDelivery) {
            this.mEstimatedDelivery = estimatedDelivery;
        }

        public String getTrackingNumber() {
            return mTrackingNumber;
        }

        public void setTrackingNumber(String trackingNumber) {
            this.mTrackingNumber = trackingNumber;
        }

        public String getContactInfo() {
            return mContactInfo;
        }

        public void setContactInfo(String contactInfo) {
            this.mContactInfo = contactInfo;
        }

        public String getCarrierURL() {
            return mCarrierURL;
        }

        public void setCarrierURL(String carrierURL) {
            this.mCarrierURL = carrierURL;
        }
    }

    /**
     * One order. Its scalar fields start as null or false and are set one by one. The shipping,
     * details and history objects are created with the status and never replaced, so callers fill
     * them through the getters.
     */
    public static class HandsetOrderStatus {
        public static final String EMPTY_MSISDN = "0000000000";

        /**
         * These three are final and created eagerly, so their getters never return null.
         */
        private final HandsetOrderShippingDetails mShipping = new HandsetOrderShippingDetails();
        private final HandsetOrderDetails mDetails = new HandsetOrderDetails();
        private final HandsetOrderHistory mHistory = new HandsetOrderHistory();
        private String mSAPOrderNumber;
        private String mOrderNumber;
        private Date mOrderDate;
        private String mMSISDN;
        private String mOrderStatus;
        private boolean mGiftIndicator;

        public String getSAPOrderNumber() {
            return mSAPOrderNumber;
        }

        public void setSAPOrderNumber(String sapOrderNumber) {
            this.mSAPOrderNumber = sapOrderNumber;
        }

        public String getOrderNumber() {
            return mOrderNumber;
        }

        public void setOrderNumber(String orderNumber) {
            this.mOrderNumber = orderNumber;
        }

        public Date getOrderDate() {
            return mOrderDate;
        }

        public void setOrderDate(Date orderDate) {
            this.mOrderDate = orderDate;
        }

        public String getMSISDN() {
            return mMSISDN;
        }

        public void setMSISDN(String msisdn) {
            this.mMSISDN = msisdn;
        }

        public String getOrderStatus() {
            return mOrderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.mOrderStatus = orderStatus;
        }

        public boolean isGiftIndicator() {
            return mGiftIndicator;
        }

        public void setGiftIndicator(boolean giftIndicator) {
            this.mGiftIndicator = giftIndicator;
        }

        public HandsetOrderShippingDetails getHandsetOrderShippingDetails() {
            return mShipping;
        }

        public HandsetOrderDetails getHandsetOrderDetails() {
            return mDetails;
        }

        public HandsetOrderHistory getHandsetOrderHistory() {
            return mHistory;
        }
    }
}

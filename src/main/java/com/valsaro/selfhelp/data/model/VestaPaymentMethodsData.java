/*
 * Gathers the payment options for one account: saved payment methods and price points. The object
 * starts empty, and the add methods append entries one at a time in call order. The getters hand
 * out the same live lists, so changes made by a reader are seen by every other holder. Price
 * points are kept in one list of plain Objects that mixes fixed PricePoint and ranged
 * OpenPricePoint entries, so readers must test each element's type before casting. Account type
 * and account fields are set separately through setters.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

import java.util.ArrayList;

public class VestaPaymentMethodsData extends DataObject {

    /**
     * Created once with the object and never replaced; getPaymentTypes returns this same instance.
     */
    private final ArrayList<PaymentType> mPaymentTypes = new ArrayList<>();
    /**
     * Holds both PricePoint and OpenPricePoint instances, which share no common type here; that is
     * why the element type is Object.
     */
    private final ArrayList<Object> mPricePoints = new ArrayList<>();

    private AccountType mAccountType;
    private String mVestaAccountNumber;
    private String mBAN;
    private String mAccountBalance;

    public VestaPaymentMethodsData() {
        super(DataObjectType.VESTA_PAYMENT_METHODS_DATA);
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    public boolean isPostPaid() {
        return mAccountType == AccountType.POSTPAID;
    }

    public boolean isFlexpay() {
        return mAccountType == AccountType.FLEXPAY;
    }

    public boolean isBusinessOrGovernment() {
        return mAccountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT;
    }

    public boolean isPrePaid() {
        return mAccountType == AccountType.PREPAID;
    }

    public String getVestaAccountNumber() {
        return mVestaAccountNumber;
    }

    public void setVestaAccountNumber(String vestaAccountNumber) {
        mVestaAccountNumber = vestaAccountNumber;
    }

    public String getBAN() {
        return mBAN;
    }

    public void setBAN(String ban) {
        mBAN = ban;
    }

    public String getAccountBalance() {
        return mAccountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        mAccountBalance = accountBalance;
    }

    /**
     * Appends without checking for duplicates, so calling twice with the same paymentId gives two
     * entries.
     */
    public void addPaymentType(String paymentId, String number, String paymentType, boolean expirationRequired, String paymentTypeDisplayName, String zipCode, String countryCode) {
        mPaymentTypes.add(new PaymentType(paymentId, number, paymentType, expirationRequired, paymentTypeDisplayName, zipCode, countryCode));
    }

    public void addPricePoint(String pricePointId, String price, String description) {
        mPricePoints.add(new PricePoint(pricePointId, price, description));
    }

    /**
     * Stores the bounds as given; nothing checks that minPrice is no greater than maxPrice.
     */
    public void addPricePoint(String pricePointId, float minPrice, float maxPrice) {
        mPricePoints.add(new OpenPricePoint(pricePointId, minPrice, maxPrice));
    }

    /**
     * Adds the instance itself; a null argument would be stored as a null element in the list.
     */
    public void addPricePoint(OpenPricePoint pricePoint) {
        mPricePoints.add(pricePoint);
    }

    public ArrayList<PaymentType> getPaymentTypes() {
        return mPaymentTypes;
    }

    /**
     * Callers must use instanceof to tell a fixed PricePoint from an OpenPricePoint before
     * casting.
     */
    public ArrayList<Object> getPricePoints() {
        return mPricePoints;
    }

    /**
     * One saved payment method, immutable after construction.
     */
    public static class PaymentType {

        private final String mPaymentId;
        private final String mNumber;
        private final String mPaymentType;
        private final boolean mExpirationRequired;
        private final String mPaymentTypeDisplayName;
        private final String mZipCode;
        private final String mCountryCode;

        public PaymentType(String paymentId, String number, String paymentType, boolean expirationRequired, String paymentTypeDisplayName, String zipCode, String countryCode) {
            mPaymentId = paymentId;
            mNumber = number;
            mPaymentType = paymentType;
            mExpirationRequired = expirationRequired;
            mPaymentTypeDisplayName = paymentTypeDisplayName;
            mZipCode = zipCode;
            mCountryCode = countryCode;
        }

        public String getPaymentId() {
            return mPaymentId;
        }

        public String getNumber() {
            return mNumber;
        }

        public String getPaymentType() {
            return mPaymentType;
        }

        /**
         * The literal is on the left, so a null payment type gives false. The match ignores case,
         * so "ecp" and "Ecp" also count as banking.
         */
        public boolean isPaymentTypeBanking() {
            return "ECP".equalsIgnoreCase(mPaymentType);
        }

        public String getPaymentTypeDisplayName() {
            return mPaymentTypeDisplayName;
        }

        public boolean isExpirationRequired() {
            return mExpirationRequired;
        }

        public String getZipCode() {
            return mZipCode;
        }

        public String getCountryCode() {
            return mCountryCode;
        }
    }

    /**
     * A fixed price point whose price is kept as the received string, not parsed.
     */
    public static class PricePoint {

        private final String mPricePointId;
        private final String mPrice;
        private final String mDescription;

        public PricePoint(String pricePointId, String price, String description) {
            mPricePointId = pricePointId;
            mPrice = price;
            mDescription = description;
        }

        public String getPricePointId() {
            return mPricePointId;
        }

        public String getPrice() {
            return mPrice;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * A ranged price point whose bounds are floats, unlike the string price of PricePoint.
     */
    public static class OpenPricePoint {

        private final String mPricePointId;
        private final float mMinPrice;
        private final float mMaxPrice;

        public OpenPricePoint(String pricePointId, float minPrice, float maxPrice) {
            mPricePointId = pricePointId;
            mMinPrice = minPrice;
            mMaxPrice = maxPrice;
        }

        public String getPricePointId() {
            return mPricePointId;
        }

        public float getMinPrice() {
            return mMinPrice;
        }

        public float getMaxPrice() {
            return mMaxPrice;
        }
    }
}

/*
 * Shared keys and codes for the payment screens. The integer codes pick a payment method (101 to
 * 104) or a payment flow (501 to 503). The string keys are the names under which each screen puts
 * values into the Bundle it passes forward and reads them back from its intent extras. A sender
 * and a receiver only match when both use the same constant, so changing a key's text changes it
 * for every screen at once.
 */
package com.valsaro.selfhelp.myaccount.payment;

/**
 * Constants used for payment flow.
 */
public class PaymentConstants {
    /**
     * Method codes are compared with the int read under PAYMENT_METHOD; the account entry screen
     * accepts only CREDIT_CARD and CHECKING and finishes on any other value.
     */
    public final static int CREDIT_CARD = 101;
    public final static int CHECKING = 102;
    public final static int ATM = 103;
    public final static int FLEX = 104;

    // payment flows
    public final static int JPAY = 501;
    public final static int VESTA = 502;
    public final static int EASYPAY = 503;


    /**
     * Common prefix for most keys; SSN_REQ and SSN spell the same prefix out in full, so their
     * values have the same form as P plus a suffix.
     */
    private final static String P = "com.valsaro.selfhelp."; // for long strings
    public final static String PAYMENT_FLOW = P + "PaymentFlow";
    public final static String PAYMENT_METHOD = P + "PaymentMethod";
    public final static String PAYMENT_METHOD_DISPLAY_NAME = P + "PaymentMethodDisplayName";

    public final static String AMOUNT = P + "Amount";
    public final static String NAME = P + "Name";
    public final static String ACCOUNT_NUMBER = P + "AccountNumber";
    public final static String ROUTING_NUMBER = P + "RoutingNumber";
    public final static String ZIPCODE = P + "zipcode";
    public final static String CVV = P + "CVV";
    public final static String CVV_REQ = P + "CVV_req";
    public final static String CARD_TYPE = P + "card_type";
    public final static String SSN_REQ = "com.valsaro.selfhelp.ssnreq";
    public final static String SSN = "com.valsaro.selfhelp.ssn";
    public final static String CVV_LENGTH_MIN = P + "CVVMinLength";
    public final static String CVV_LENGTH_MAX = P + "CVVMaxLength";
    public final static String EXPDATE_YEAR =  P + "expdate_year";
    public final static String EXPDATE_MONTH = P + "expdate_month";
    public final static String ASSTOREDPAYMENT = P + "AsStoredPayment";
    public final static String SAVE_PAYMENT_AS_STORED = P + "SavePaymentasStored";



    // Vesta fields
    public final static String VESTA_TRANSACTION_TYPE = P + "TransactionType";
    public final static String VESTA_ACCOUNT_NUMBER = P + "Vesta_Account";
    public final static String VESTA_PAYMENT_ID = P + "VestaPaymentId";
    public final static String VESTA_CARD_PAYMENT_TYPE = P + "CardPaymentType";
    public final static String VESTA_PHONE_NUMBER = P + "VestaPhoneNumber";
    public final static String VESTA_PAYMENT_TAX = P + "VestaPaymentTax";
    public final static String VESTA_PAYMENT_TAX_ID = P + "VestaPaymentTaxId";


    public final static String VESTA_PRICE_POINT_ID = P + "PricePointId";
    public final static String VESTA_PRICE_POINT = P + "PricePoint";
}

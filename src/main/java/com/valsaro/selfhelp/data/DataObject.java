/*
 * Base class for data loaded by the data layer, tagged with a DataObjectType that is fixed at
 * construction. The enum lists each kind of request and decides, per kind, whether its results may
 * be cached, for how long, and which short code identifies it in metrics. getCachePeriod is built
 * on isCacheable, so the two stay consistent: a kind that is not cacheable gets a period of zero.
 */
package com.valsaro.selfhelp.data;

public abstract class DataObject {
    
    /**
     * Declaration order matters here. getMetricCode falls back to the ordinal for kinds it does
     * not list, so inserting or reordering constants changes those codes.
     */
    public enum DataObjectType {
        CHECK_INTERNET_REPORT,
        PAYMENT_ALERT_DATA,
        PAYMENT_ALERT_DISPLAY_DATA,
        USAGE_ALERT_DISPLAY_DATA,
        BILL_SUMMARY_DATA,
        CURRENT_ACTIVITY_DATA,
        CURRENT_ACTIVITY_MSISDN_DATA,
        PLAN_AND_SERVICES_DATA,
        PAYMENT_HISTORY_DATA,
        ACCOUNT_TYPE_DATA,
        WIDGET_USAGE_DATA,
        WIDGET_PAYMENT_DATA,
        AUTHORIZATION_DATA,
        PAYMENT_INFO_DATA,
        GET_PAPERLESS_STATUS_DATA,
        SEND_METRICS,
        LOGIN_RESPONSE_DATA,
    	ZIP_LOGIN_RESPONSE_DATA,
    	MAKE_PAYMENT_RESPONSE_DATA,
    	SET_PAPERLESS_RESPONSE_DATA,
    	SERVICE_CHANGE_RESPONSE_DATA,
    	DOWNLOAD_MANIFEST,
    	CLEAR_CACHE,
        UPGRADE_AVAILABLE_DATA,
    	MULTILINE_AVAILABLE_DATA,
    	USAGE_DATA_ALERT_DATA,
    	USAGE_MINUTES_ALERT_DATA,
    	USAGE_MESSAGES_ALERT_DATA,
    	UPSELL_IDC_ALERT_DATA,
    	UPSELL_IDCMM_ALERT_DATA,
    	EMPLOYEE_STATUS_DATA,
    	UNBILLED_USAGE_SUMMARY,
    	SUBSCRIBER_AGREEMENT_DETAILS,
    	SERVICE_LINES_DATA,
    	MULTI_PLAN_DATA,
    	COUPON_REFILL_DATA,
		REGISTER_FROM_DEVICE,
		PAH_REGISTRATION,
		EASYPAY_LOOKUP_DATA,
		EASYPAY_MANAGE_DATA,
		PAYMENT_CARD_LOOKUP,
		VESTA_PAYMENT_METHODS_DATA,
		VESTA_CC_LOOKUP_DATA,
		VESTA_TAX_DATA,
		VESTA_PAYMENT_DATA,
		MANUAL_PAYMENT_DATA,
		STOREDPAYMENT_SAVE_DATA,
		ACCOUNT_ACTIVITY_EVENTS_DATA,
		HANDSET_ORDER_STATUS_DATA,
		PASSWORD_RESET_DATA,
		CHANGE_PASSWORD_DATA,
		BILLING_HISTORY_DATA,
		BILLING_HISTORY_DETAIL_DATA,
		E911_ADDRESS_DATA,
		ELIGIBLE_RATEPLANS_DATA,
		ELIGIBLE_FEATURES_PREPAID_DATA,
		ELIGIBLE_FEATURES_POSTPAID_DATA,
		VALIDATE_CHANGE_FEATURE_PREPAID_DATA,
		VALIDATE_CHANGE_FEATURE_POSTPAID_DATA,
		VALIDATE_CHANGE_RATEPLAN_DATA,
		VALIDATE_RENEW_EARLY_DATA,
		CHANGE_FEATURE_PREPAID_DATA,
		CHANGE_FEATURE_POSTPAID_DATA,
		CHANGE_RATEPLAN_DATA,
		E911_VALIDATE_ADDRESS,
		E911_UPDATE_ADDRESS,
		OFFERS_DATA,
		COUPON_REFILL_LOOKUP,
    	;

        /**
         * Lists the kinds that are never cached. Every other kind is cacheable, including any
         * constant added later without an entry here.
         */
        public boolean isCacheable() {
            switch (this) {
                case SEND_METRICS:
                case LOGIN_RESPONSE_DATA:
            	case ZIP_LOGIN_RESPONSE_DATA:
            	case MAKE_PAYMENT_RESPONSE_DATA:
            	case SET_PAPERLESS_RESPONSE_DATA:
            	case SERVICE_CHANGE_RESPONSE_DATA:
                case DOWNLOAD_MANIFEST:
                case CLEAR_CACHE:
                case UPGRADE_AVAILABLE_DATA:
                case COUPON_REFILL_DATA:
                case REGISTER_FROM_DEVICE:
                case PAH_REGISTRATION:
                case EASYPAY_LOOKUP_DATA:
                case EASYPAY_MANAGE_DATA:
                case PAYMENT_CARD_LOOKUP:
                case VESTA_CC_LOOKUP_DATA:
                case VESTA_TAX_DATA:
                case VESTA_PAYMENT_DATA:
                case MANUAL_PAYMENT_DATA:
                case STOREDPAYMENT_SAVE_DATA:
                case HANDSET_ORDER_STATUS_DATA:
                case PASSWORD_RESET_DATA:
                case CHANGE_PASSWORD_DATA:
                case ELIGIBLE_RATEPLANS_DATA:
                case ELIGIBLE_FEATURES_PREPAID_DATA:
                case ELIGIBLE_FEATURES_POSTPAID_DATA:
                case VALIDATE_CHANGE_FEATURE_PREPAID_DATA:
                case VALIDATE_CHANGE_FEATURE_POSTPAID_DATA:
                case VALIDATE_CHANGE_RATEPLAN_DATA:
                case VALIDATE_RENEW_EARLY_DATA:
                case CHANGE_FEATURE_PREPAID_DATA:
                case CHANGE_FEATURE_POSTPAID_DATA:
                case CHANGE_RATEPLAN_DATA:
                case E911_VALIDATE_ADDRESS:
                case E911_UPDATE_ADDRESS:
                    return false;
                default:
                    return true;
            }
        }
        /**
         * A non-cacheable kind gets 0. A cacheable kind gets 15 × 60 × 1000 = 900,000 ms, except
         * the one-day kind checked first.
         */
        public long getCachePeriod() { //returns the period of time that cached data can be used in milliseconds
            // This is tested before isCacheable: 24 × 60 × 60 × 1000 = 86,400,000 ms.
            if (this == MULTILINE_AVAILABLE_DATA) {//use a day
                return 24L * 60L * 60L * 1000L;
            }
            //other cacheable look ups are 15 minutes
            return isCacheable() ? 15L * 60L * 1000L : 0L;
        }

        /**
         * Maps each kind to a short code. BILLING_HISTORY_DATA and BILLING_HISTORY_DETAIL_DATA
         * share one code, so metrics cannot tell them apart.
         */
        public String getMetricCode() {
            switch (this) {
            case SEND_METRICS:
                return "UpMe";
            case LOGIN_RESPONSE_DATA:
                return "LoRe";
            case ZIP_LOGIN_RESPONSE_DATA:
                return "zAuth";
            case MAKE_PAYMENT_RESPONSE_DATA:
                return "PaRe";
            case SET_PAPERLESS_RESPONSE_DATA:
                return "PpRe";
            case SERVICE_CHANGE_RESPONSE_DATA:
                return "SCRe";
            case DOWNLOAD_MANIFEST:
                return "DoMa";
            case CLEAR_CACHE:
                return "ClCa";
            case UPGRADE_AVAILABLE_DATA:
                return "UpAv";
            case COUPON_REFILL_DATA:
                return "Coup";
            case REGISTER_FROM_DEVICE:
                return "RFD";
            case PAH_REGISTRATION:
                return "PR";
            case EASYPAY_LOOKUP_DATA:
                return "EPL";
            case EASYPAY_MANAGE_DATA:
                return "EPM";
            case PAYMENT_CARD_LOOKUP:
                return "PCL";
            case VESTA_CC_LOOKUP_DATA:
                return "VCCL";
            case VESTA_TAX_DATA:
                return "VTax";
            case VESTA_PAYMENT_DATA:
                return "VPay";
            case MANUAL_PAYMENT_DATA:
                return "ManPay";
            case STOREDPAYMENT_SAVE_DATA:
                return "SPSav";
            case HANDSET_ORDER_STATUS_DATA:
                return "HSOS";
            case PASSWORD_RESET_DATA:
                return "PWDR";
            case CHANGE_PASSWORD_DATA:
                return "CPWD";
            case ELIGIBLE_RATEPLANS_DATA:
            	return "EligRP";
            case ELIGIBLE_FEATURES_PREPAID_DATA:
            	return "EligFe";
            case ELIGIBLE_FEATURES_POSTPAID_DATA:
            	return "ElFePo";
            case VALIDATE_CHANGE_FEATURE_PREPAID_DATA:
            	return "ValFe";
            case VALIDATE_CHANGE_FEATURE_POSTPAID_DATA:
            	return "ValFeP";
            case VALIDATE_CHANGE_RATEPLAN_DATA:
            	return "ValRP";
            case VALIDATE_RENEW_EARLY_DATA: 
            	return "ValRE";
            case CHANGE_FEATURE_PREPAID_DATA:
            	return "ChgFe";
            case CHANGE_FEATURE_POSTPAID_DATA:
            	return "ChgFeP";
            case CHANGE_RATEPLAN_DATA:
            	return "ChgRP";
            case E911_VALIDATE_ADDRESS:
            	return "E911Va";
            case E911_UPDATE_ADDRESS:
            	return "E911Up";
            case PAYMENT_ALERT_DATA:
                return "PaAl";
            case PAYMENT_ALERT_DISPLAY_DATA:
                return "PaAlDs";
            case USAGE_ALERT_DISPLAY_DATA:
                return "UsAlDs";
            case BILL_SUMMARY_DATA:
                return "Bill";
            case CURRENT_ACTIVITY_DATA:
                return "CuAc";
            case CURRENT_ACTIVITY_MSISDN_DATA:
                return "CuAcMS";
            case PLAN_AND_SERVICES_DATA:
                return "PlSr";
            case PAYMENT_HISTORY_DATA:
                return "PaHi";
            case ACCOUNT_TYPE_DATA:
                return "AcTy";
            case WIDGET_USAGE_DATA:
                return "WiUs";
            case WIDGET_PAYMENT_DATA:
                return "WiPa";
            case AUTHORIZATION_DATA:
                return "Auth";
            case PAYMENT_INFO_DATA:
                return "Pa";
            case GET_PAPERLESS_STATUS_DATA:
                return "PpSt";
            case MULTILINE_AVAILABLE_DATA:
            	return "MlAv";
            case USAGE_DATA_ALERT_DATA:
            	return "UsDaAl";
            case USAGE_MINUTES_ALERT_DATA:
            	return "UsMiAl";
            case USAGE_MESSAGES_ALERT_DATA:
            	return "UsMeAl";
            case UPSELL_IDC_ALERT_DATA:
            	return "IdAl";
            case UPSELL_IDCMM_ALERT_DATA:
            	return "IMAl";

            case EMPLOYEE_STATUS_DATA:
            	return "Em";
            case SERVICE_LINES_DATA:
            	return "SLD";
            case MULTI_PLAN_DATA:
            	return "MlPl";
            case VESTA_PAYMENT_METHODS_DATA:
            	return "VPM";
            case ACCOUNT_ACTIVITY_EVENTS_DATA:
            	return "AAL";
            case BILLING_HISTORY_DATA:
            case BILLING_HISTORY_DETAIL_DATA:
                return "BHST";
            case E911_ADDRESS_DATA:
            	return "E911Ad";
            case OFFERS_DATA:
                return "Ofrs";
            case COUPON_REFILL_LOOKUP:
                return "CoupLU";
            }
            // Reached only by kinds with no case above. CHECK_INTERNET_REPORT gives "0",
            // UNBILLED_USAGE_SUMMARY gives "31" and SUBSCRIBER_AGREEMENT_DETAILS gives "32". These
            // values shift if constants are inserted before them.
            return ""+ordinal();
        }
    }

    /**
     * Assigned once in the constructor, with no null check.
     */
    protected final DataObjectType type;

    public DataObject(DataObjectType type) {
        this.type = type;
    }

    public DataObjectType getType() {
        return type;
    }
}

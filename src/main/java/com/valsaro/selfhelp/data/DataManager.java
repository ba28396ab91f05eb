/*
 * Central entry point for the app's server data requests. Each public static method builds a
 * DataRequest from a DataObjectType, a callback and an optional JSON input string made by
 * Utils.createJSONString. It then hands the request to the private requestData, which can reject
 * it for international roaming, airplane mode or WiFi being on. If the request passes those checks
 * and caching is allowed, requestData answers from the singleton's DataCache; otherwise it
 * enqueues the request on DataRequestQueue. Finished requests come back through onRequestComplete,
 * which stores cacheable results with an expiry time and then notifies the callback through
 * callCallback.
 */
package com.valsaro.selfhelp.data;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no public state; callers use only the static methods, which share the single private
 * instance and its cache. Most entry points are static synchronized, so the routing in requestData
 * runs one call at a time per class lock.
 */
public final class DataManager {

    // //////////////////////////////////////////
    // Objects in this class:
    //
    // - instance: singleton instance of this class
    // - dataCache: in-memory cache of data so repeated requests do not hit the
    // network
    //
    // //////////////////////////////////////////

    private final static DataManager instance = new DataManager();

    /**
     * Cached results are stored per data type together with the request's input string, so two
     * requests of the same type with different parameters get separate entries.
     */
    private final DataCache<DataObject.DataObjectType, DataObject> dataCache;

    // //////////////////////////////////////////
    // Static methods in this class: request data functions
    //
    // // requestXXXX: asynchronous request
    // //////////////////////////////////////////

    // --------------------------------------
    // Usage data
    // --------------------------------------

    /**
     * Request the 'is service level available' report data to check the status
     * of a service, passing in a serviceLevel param. Note: data returned is not
     * cached.
     *
     * @param callback     Function to be called when the request has completed.
     * @param serviceLevel parameter for service in question
     */
    public static synchronized void requestCheckInternetReport(
            DataRequest.DataRequestCallback callback, String serviceLevel) {
        // The service level is sent as a one-key JSON object; the result skips the cache lookup
        // and the roaming check.
        String paramData = Utils.createJSONString("serviceLevel",
                serviceLevel);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.CHECK_INTERNET_REPORT, callback,
                paramData);

        // The NoCache route only skips looking up an existing entry; onRequestComplete still
        // stores the result if this type is cacheable.
        requestDataNoCache(request);
    }

    public static synchronized void requestUsageMinutes(
            DataRequest.DataRequestCallback callback) {
        // Passing true makes roaming a hard failure (-6) before any network or cache check; a
        // cached result is returned when present.
        requestData(callback, DataObject.DataObjectType.USAGE_MINUTES_ALERT_DATA, true);
    }

    public static synchronized void requestUsageMessages(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.USAGE_MESSAGES_ALERT_DATA, true);
    }

    public static synchronized void requestUsageData(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.USAGE_DATA_ALERT_DATA, true);
    }

    public static synchronized void requestUpsellIDC(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.UPSELL_IDC_ALERT_DATA, true);
    }

    public static synchronized void requestUpsellIDCMM(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.UPSELL_IDCMM_ALERT_DATA, true);
    }

    public static synchronized void requestUsageDisplayData(
            final DataRequest.DataRequestCallback handler) {
        // Same route as the other usage alert requests: roaming check, then network check, then
        // cache lookup.
        requestData(handler, DataObject.DataObjectType.USAGE_ALERT_DISPLAY_DATA, true);
    }

    public static synchronized void requestPaymentData(
            DataRequest.DataRequestCallback callback) {
        // Payment alert data also fails with -6 while internationally roaming, even when a cached
        // copy exists, because the roaming test runs before the cache lookup.
        requestData(callback, DataObject.DataObjectType.PAYMENT_ALERT_DATA, true);
    }

    public static synchronized void requestPaymentDisplayData(
            final DataRequest.DataRequestCallback handler) {
        requestData(handler, DataObject.DataObjectType.PAYMENT_ALERT_DISPLAY_DATA, true);
    }

    // --------------------------------------
    // Activity screen data
    // --------------------------------------

    public static synchronized void requestCurrentActivityData(
            DataRequest.DataRequestCallback handler) {
        // The two-argument requestData overload means no roaming check, but a cache lookup before
        // anything is queued.
        requestData(handler, DataObject.DataObjectType.CURRENT_ACTIVITY_DATA);
    }

    public static synchronized void requestBillingActivityData(
            DataRequest.DataRequestCallback handler) {
        requestData(handler, DataObject.DataObjectType.BILL_SUMMARY_DATA);
    }

    public static synchronized void requestPlansServicesActivityData(
            DataRequest.DataRequestCallback handler) {
        requestData(handler, DataObject.DataObjectType.PLAN_AND_SERVICES_DATA);
    }

    public static synchronized void requestServiceLinesData(
            final DataRequest.DataRequestCallback handler) {
        requestData(handler, DataObject.DataObjectType.SERVICE_LINES_DATA);
    }

    public static synchronized void requestMultiUsageData(
            final DataRequest.DataRequestCallback handler, String msisdn) {
        // Wrapping the msisdn in JSON makes it part of the cache key, so each line number has its
        // own cached usage entry.
        String paramData = Utils.createJSONString(
                "msisdn", msisdn);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.CURRENT_ACTIVITY_MSISDN_DATA, handler,
                paramData);

        // No roaming check, but the cache is consulted, keyed by type plus this JSON input.
        requestData(request, false, true);
    }

    public static synchronized void requestMultiPlanData(
            final DataRequest.DataRequestCallback handler, String msisdn) {
        // Unlike the usage request, the msisdn is passed as the bare input string rather than
        // JSON, so the cache key is the plain number.
        DataRequest request = new DataRequest(
                DataObject.DataObjectType.MULTI_PLAN_DATA, handler, msisdn);
        requestData(request, false, true);
    }

    public static synchronized void requestPaymentHistoryActivityData(
            DataRequest.DataRequestCallback handler) {
        requestData(handler, DataObject.DataObjectType.PAYMENT_HISTORY_DATA);
    }

    public static synchronized void requestAccountTypeData(
            DataRequest.DataRequestCallback handler) {
        requestData(handler, DataObject.DataObjectType.ACCOUNT_TYPE_DATA);
    }

    // --------------------------------------
    // Widget data
    // --------------------------------------

    public static synchronized void requestWidgetUsageData(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.WIDGET_USAGE_DATA);
    }

    public static synchronized void requestWidgetPaymentData(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.WIDGET_PAYMENT_DATA);
    }

    // --------------------------------------
    // Authorization data
    // --------------------------------------

    public static synchronized void requestAuthorizationData(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.AUTHORIZATION_DATA);
    }

    // --------------------------------------
    // Payment Information data
    // --------------------------------------

    public static synchronized void requestPaymentInformationData(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.PAYMENT_INFO_DATA);
    }

    // --------------------------------------
    // Get paperless status data
    // --------------------------------------

    public static synchronized void requestPaperlessStatusData(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.GET_PAPERLESS_STATUS_DATA);
    }

    // --------------------------------------
    // Get upgrade available data
    // --------------------------------------

    public static void requestUpgradeAvailableData(
            DataRequest.DataRequestCallback callback) {
        // Not synchronized itself, but the requestData it calls is, so the routing still runs
        // under the class lock.
        requestData(callback, DataObject.DataObjectType.UPGRADE_AVAILABLE_DATA);
    }

    // --------------------------------------
    // Get check multiline eligibility data
    // --------------------------------------

    public static void requestMultilineAvailableData(
            DataRequest.DataRequestCallback callback) {
        requestData(callback, DataObject.DataObjectType.MULTILINE_AVAILABLE_DATA);
    }

    // --------------------------------------
    // Employee status data
    // --------------------------------------

    public static void requestEmployeeStatusData(
            DataRequest.DataRequestCallback callback) {
        // Cache-first request with no roaming check, like the other two-argument requestData
        // calls.
        requestData(callback, DataObject.DataObjectType.EMPLOYEE_STATUS_DATA);
    }

    // --------------------------------------
    // Coupon refill
    // --------------------------------------

    /**
     * Coupon refill
     *
     * @param handler The response handler.
     */
    public static synchronized void requestCouponRefillData(
            DataRequest.DataRequestCallback handler, String refillCode,
            String requestType) {
        // Both the refill code and the request type go into one JSON object as the request input.
        String paramData = Utils.createJSONString(
                "refillNum", refillCode,
                "requestType", requestType);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.COUPON_REFILL_DATA, handler,
                paramData);

        // Sent without a cache lookup so every refill attempt reaches the queue.
        requestDataNoCache(request);
    }

    public static synchronized void requestEasyPayLookupData(
            DataRequest.DataRequestCallback handler) {
        // Built with the two-argument constructor, so this request carries no input data.
        DataRequest request = new DataRequest(
                DataObject.DataObjectType.EASYPAY_LOOKUP_DATA, handler);

        requestDataNoCache(request);
    }

    public static synchronized void requestPaymentCardLookupData(
            DataRequest.DataRequestCallback handler, String paymentCardNumber) {
        // The card number travels only inside the request input; it is not looked up in the cache.
        String paramData = Utils.createJSONString(
                "number", paymentCardNumber);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.PAYMENT_CARD_LOOKUP, handler,
                paramData);

        requestDataNoCache(request);
    }

    public static synchronized void requestVestaPaymentMethodsData(
            DataRequest.DataRequestCallback handler) {
        // Payment methods are served from the cache when an unexpired entry exists.
        requestData(handler, DataObject.DataObjectType.VESTA_PAYMENT_METHODS_DATA);
    }

    public static synchronized void requestVestaCreditCardLookupData(
            DataRequest.DataRequestCallback handler,
            String lastFour,
            String price,
            String payId) {
        // Last four digits, amount and payment id are sent together as one JSON object.
        String paramData = Utils.createJSONString(
                "number", lastFour,
                "amount", price,
                "paymentID", payId);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.VESTA_CC_LOOKUP_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    public static synchronized void requestVestaTaxData(
            DataRequest.DataRequestCallback handler,
            String pricePointId,
            String pricePoint,
            String zipCode) {
        // The price point id, price point and zip code form the input for the tax lookup.
        String paramData = Utils.createJSONString(
                "pricePTID", pricePointId,
                "pricePT", pricePoint,
                "zipCode", zipCode);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.VESTA_TAX_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    /**
     * Fetches one page of account activity events, localized to a supported language.
     */
    public static synchronized void requestAccountActivityEventListData(DataRequest.DataRequestCallback handler, int pageNumber) {
        // The device language code is upper-cased so the comparison below is case-insensitive,
        // e.g. "es" becomes "ES".
        String language = Utils.getLanguageCode().toUpperCase();
        // Only EN and ES pass through; any other code, such as "FR", falls back to "EN".
        if (!"EN".equals(language) && !"ES".equals(language)) {
            language = "EN";
        }

        // The page number is converted to a string because the JSON helper takes string values,
        // e.g. page 2 becomes "2".
        String paramData = Utils.createJSONString(
                "pageNumber", Integer.toString(pageNumber),
                "language", language);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.ACCOUNT_ACTIVITY_EVENTS_DATA, handler,
                paramData);

        // Roaming check and cache lookup are both on; since the page number and language are in
        // the input, each page and language is cached separately.
        requestData(request, true, true);
    }

    /**
     * Checks the status of a handset order.
     *
     * @param handler The response handler.
     */
    public static synchronized void requestHandsetOrderStatusData(final DataRequest.DataRequestCallback handler) {
        // No input data; the order status is always requested fresh rather than read from the
        // cache.
        DataRequest req = new DataRequest(DataObject.DataObjectType.HANDSET_ORDER_STATUS_DATA, handler);
        requestDataNoCache(req);
    }

    /**
     * Password reset
     *
     * @param handler The response handler.
     */
    public static synchronized void requestPasswordResetData(
            DataRequest.DataRequestCallback handler, String zipCode) {
        // The zip code is the only value sent with the reset request.
        String paramData = Utils.createJSONString(
                "zipCode", zipCode);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.PASSWORD_RESET_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    /**
     * Change password
     *
     * @param handler         The response handler.
     * @param currentPassword The users current password.
     * @param newPassword     The users new password.
     */
    public static synchronized void requestChangePasswordData(
            final DataRequest.DataRequestCallback handler,
            String currentPassword, String newPassword) {
        // Both passwords are placed in one JSON object that becomes the request input.
        String paramData = Utils.createJSONString(
                "currentPassword", new String(currentPassword),
                "newPassword", new String(newPassword));

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.CHANGE_PASSWORD_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    /**
     * Get eligible features for a prepaid account
     *
     * @param handler The response handler.
     */
    public static synchronized void requestEligibleFeaturesPrepaid(
            final DataRequest.DataRequestCallback handler) {
        // Prepaid eligible features use the cache-first route without a roaming check.
        requestData(handler, DataObject.DataObjectType.ELIGIBLE_FEATURES_PREPAID_DATA);
    }

    /**
     * Get eligible features for a postpaid account
     *
     * @param handler        The response handler.
     * @param isDataUpsell   true if upsell data request, false otherwise.
     * @param selectedPhone  The MSISDN
     */

    public static synchronized void requestEligibleFeaturesPostpaid(
            final DataRequest.DataRequestCallback handler, boolean isDataUpsell, String selectedPhone) {
        // A blank phone is sent as an empty string, and the upsell flag is written as "true" or
        // "false".
        String paramData = Utils.createJSONString(
                "msisdn", Utils.isBlank(selectedPhone) ? "" : selectedPhone, "isDataUpsell",
                Boolean.toString(isDataUpsell));

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.ELIGIBLE_FEATURES_POSTPAID_DATA, handler,
                paramData);
        // Roaming is checked, but the cache is not consulted, so each call reaches the queue when
        // the network checks pass.
        requestData(request, true, false);
        return;
    }

    /**
     * Get eligible rateplans for the account
     *
     * @param handler The response handler.
     */
    public static synchronized void requestEligibleRatePlans(
            final DataRequest.DataRequestCallback handler) {
        // Cache-first request with no input; all callers share one cached rate plan list.
        requestData(handler,
                DataObject.DataObjectType.ELIGIBLE_RATEPLANS_DATA);
    }

    /**
     * Validate change feature prepaid service
     *
     * @param handler        The response handler.
     * @param scheduleChange true to schedule the change.
     * @param changeType     add or remove.
     * @param featureId      The id of the feature to change.
     */
    public static synchronized void requestValidateChangeFeaturePrepaidData(
            final DataRequest.DataRequestCallback handler,
            String scheduleChange, String changeType, String featureId) {
        // The three string arguments are sent as-is under fixed keys; no validation is done here.
        String paramData = Utils.createJSONString(
                "scheduleChange", scheduleChange,
                "changeType", changeType,
                "featureId", featureId);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.VALIDATE_CHANGE_FEATURE_PREPAID_DATA,
                handler, paramData);

        // Roaming check on, cache lookup off, as for every validate or change call that follows.
        requestData(request, true, false);
    }

    /**
     * Validate change feature postpaid service
     *
     * @param handler       The response handler.
     * @param featureId     The id of the feature to change.
     * @param selectedPhone The selected MSISDN
     */
    public static synchronized void requestValidateChangeFeaturePostpaidData(
            final DataRequest.DataRequestCallback handler, String featureId,
            String selectedPhone) {
        // A blank phone is replaced by an empty string before the JSON is built.
        String paramData = Utils.createJSONString(
                "msisdn", Utils.isBlank(selectedPhone) ? "" : selectedPhone,
                "featureId", featureId);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.VALIDATE_CHANGE_FEATURE_POSTPAID_DATA,
                handler, paramData);

        requestData(request, true, false);
        return;
    }

    /**
     * Validate change rate plan prepaid/postpaid service
     *
     * @param handler        The response handler.
     * @param scheduleChange true to schedule the change.
     * @param changeType     The type of change.
     * @param rateplanId     The rate plan id to change.
     */
    public static synchronized void requestValidateChangeRatePlanData(
            final DataRequest.DataRequestCallback handler,
            String scheduleChange,
            String changeType,
            String rateplanId) {
        // Used for both prepaid and postpaid rate plan changes; the type of change is carried in
        // changeType.
        String paramData = Utils.createJSONString(
                "scheduleChange", scheduleChange,
                "changeType", changeType,
                "rateplanId", rateplanId);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.VALIDATE_CHANGE_RATEPLAN_DATA,
                handler, paramData);

        requestData(request, true, false);
    }

    /**
     * Validate the renew early for the passed rateplan id
     *
     * @param handler    The response handler.
     * @param rateplanId The rate plan id to change.
     */
    public static synchronized void requestValidateRenewEarlyData(
            final DataRequest.DataRequestCallback handler, String rateplanId) {
        // Only the rate plan id is sent for the early-renewal validation.
        String paramData = Utils.createJSONString(
                "rateplanId", rateplanId);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.VALIDATE_RENEW_EARLY_DATA,
                handler, paramData);

        requestData(request, true, false);
    }

    /**
     * Make the change feature prepaid
     *
     * @param handler The response handler.
     * @param featureId      The feature id to change.
     * @param changeType     The type of change.
     * @param scheduleChange true to schedule the change.
     * @param pin            The PIN.
     */
    public static synchronized void requestChangeFeaturePrepaidData(
            final DataRequest.DataRequestCallback handler,
            String scheduleChange, String changeType, String featureId, String pin) {
        // The PIN is sent alongside the change details so the server can authorize the prepaid
        // feature change.
        String paramData = Utils.createJSONString(
                "scheduleChange", scheduleChange,
                "changeType", changeType,
                "featureId", featureId,
                "pin", pin);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.CHANGE_FEATURE_PREPAID_DATA,
                handler, paramData);

        requestData(request, true, false);
    }

    /**
     * Make the change feature postpaid
     *
     * @param handler         The response handler.
     * @param selectedPhone   The MSISDN
     * @param featureId       The feature id to change.
     * @param selectedFeature The conflicting features sent with the change.
     */
    public static synchronized void requestChangeFeaturePostpaidData(
            final DataRequest.DataRequestCallback handler, String selectedPhone, String featureId, ArrayList<String> selectedFeature) {

        // Starts empty so that if JSON building fails, the request is still sent with an empty
        // input string.
        String paramData = "";
        // Built by hand instead of with Utils.createJSONString because the conflicts list must go
        // out as a JSON array rather than a string value.
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", selectedPhone);
            json.put("featureId", featureId);
            JSONArray jArray = new JSONArray();
            // selectedFeature must be non-null; iterating a null list throws before any request is
            // made. An empty list yields "conflicts": [].
            for (String access : selectedFeature) {
                jArray.put(access);
            }
            json.put("conflicts", jArray);
            // paramData is set only after all fields are added, so a JSONException leaves it as
            // the empty string.
            paramData = json.toString();
        } catch (JSONException e) {
        }

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.CHANGE_FEATURE_POSTPAID_DATA,
                handler, paramData);

        // Roaming check on, cache lookup off, as for the other change requests.
        requestData(request, true, false);
    }

    /**
     * Make the change rate plan post/prepaid
     *
     * @param handler        The response handler.
     * @param scheduleChange true to schedule the change.
     * @param changeType     The type of change.
     * @param rateplanId     The rate plan id to change to.
     * @param pin            The PIN.
     */
    public static synchronized void requestChangeRatePlanData(
            final DataRequest.DataRequestCallback handler,
            String scheduleChange,
            String changeType,
            String rateplanId,
            String pin) {
        // Same keys as the validate call, plus the PIN that authorizes the actual change.
        String paramData = Utils.createJSONString(
                "scheduleChange", scheduleChange,
                "changeType", changeType,
                "rateplanId", rateplanId,
                "pin", pin);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.CHANGE_RATEPLAN_DATA,
                handler, paramData);

        requestData(request, true, false);
    }

    /**
     * Get the latest app manifest and process it.
     */
    public static synchronized void requestDownloadManifest() {
        // The null callback means callCallback does nothing when this finishes; the result is
        // still stored by onRequestComplete if the type is cacheable.
        DataRequest request = new DataRequest(DataObject.DataObjectType.DOWNLOAD_MANIFEST, null);
        requestDataNoCache(request);
    }

    public static synchronized void requestBillingHistoryData(
            DataRequest.DataRequestCallback handler) {
        // Billing history list: roaming check and cache lookup are both on.
        requestData(handler, DataObject.DataObjectType.BILLING_HISTORY_DATA, true);
    }

    public static synchronized void requestBillingHistoryDataDetail(
            DataRequest.DataRequestCallback handler,
            int billSequenceNumber) {
        // The bill sequence number becomes the input, so each bill's detail is cached under its
        // own key, e.g. "billSeqNo": "12".
        String paramData = Utils.createJSONString(
                "billSeqNo", Integer.toString(billSequenceNumber));
        DataRequest request = new DataRequest(
                DataObject.DataObjectType.BILLING_HISTORY_DETAIL_DATA,
                handler,
                paramData);
        // Roaming check and cache lookup are both on, keyed by the bill sequence number.
        requestData(request, true, true);
    }

    public static synchronized void requestCouponRefillLookupData(
            DataRequest.DataRequestCallback handler) {
        // Coupon refill lookup checks roaming and then the cache.
        requestData(handler, DataObject.DataObjectType.COUPON_REFILL_LOOKUP, true);
    }

    // --------------------------------------
    // Send metrics data
    // --------------------------------------

    public static synchronized void sendMetricsData(String data,
                                                    DataRequest.DataRequestCallback handler) {

        // The caller's data string is used as the request input unchanged, without JSON wrapping.
        DataRequest request = new DataRequest(
                DataObject.DataObjectType.SEND_METRICS, handler, data);

        // This overload turns on the roaming check while still skipping the cache lookup, so
        // metrics are not sent while internationally roaming.
        requestDataNoCache(request, true);
    }

    // --------------------------------------
    // Login data
    // --------------------------------------

    /**
     * Sends a login request.
     *
     * @param username The user identifier (MSISDN).
     * @param password The users password.
     * @param handler  The response handler.
     */
    public static synchronized void sendLoginRequest(String username,
                                                     String password, DataRequest.DataRequestCallback handler) {

        // The password is placed under the key "data" as the sole input value.
        String paramData = Utils.createJSONString("data", password);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.LOGIN_RESPONSE_DATA, handler,
                paramData);

        // Login responses are never read from the cache, so each attempt goes to the queue.
        requestDataNoCache(request);

    }

    public static synchronized void sendZipLoginRequest(String zip,
                                                        DataRequest.DataRequestCallback handler) {

        // Zip-code login sends just the zip code as its input.
        String paramData = Utils.createJSONString("zipCode", zip);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.ZIP_LOGIN_RESPONSE_DATA, handler,
                paramData);

        requestDataNoCache(request);

    }

    /**
     * Register a new account from the device.
     *
     * @param firstName    The users first name.
     * @param lastName     The users last name.
     * @param emailAddress The users email address.
     * @param password     The users password.
     * @param optIn        true to opt in to e-mail promotions, false otherwise.
     * @param handler      The response handler.
     */
    public static synchronized void sendRegisterFromDeviceRequest(
            String firstName, String lastName, String emailAddress,
            String password, boolean optIn,
            DataRequest.DataRequestCallback handler) {
        // The opt-in boolean is written as the strings "true" or "false" because the JSON helper
        // takes strings.
        String paramData = Utils.createJSONString(
                "firstName", firstName,
                "lastName", lastName,
                "email", emailAddress,
                "password", password,
                "email_pref", optIn ? "true" : "false");

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.REGISTER_FROM_DEVICE, handler,
                paramData);

        requestDataNoCache(request);

    }

    /**
     * Retrieves the account registration information using the DOB and SSN.
     *
     * @param dob     The date of birth.
     * @param ssn     The social security number.
     * @param handler The response handler.
     */
    public static synchronized void sendPAHRegistrationRequest(String dob,
                                                               String ssn, DataRequest.DataRequestCallback handler) {
        // The SSN and date of birth are combined into one JSON input; no cache lookup is made.
        String paramData = Utils.createJSONString(
                "SSN", ssn, "DOB", dob);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.PAH_REGISTRATION, handler, paramData);

        requestDataNoCache(request);
    }

    // --------------------------------------
    // Make payment
    // --------------------------------------

    /**
     * Make payment
     *
     * @param amount  The payment amount.
     * @param number  The account number.
     * @param type    The payment type.
     * @param handler The make payment response handler.
     */
    public static synchronized void sendMakePayment(String amount,
                                                    String number, String type,
                                                    DataRequest.DataRequestCallback handler) {
        // Amount, account number and payment type are sent as one JSON object.
        String paramData = Utils.createJSONString(
                "amount", amount,
                "number", number,
                "type", type);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.MAKE_PAYMENT_RESPONSE_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    // --------------------------------------
    // Set paperless status data
    // --------------------------------------

    public static synchronized void sendSetPaperlessStatus(
            String activityType, String textReminder, String email,
            DataRequest.DataRequestCallback handler) {
        // The three paperless settings are passed through as strings under fixed keys.
        String paramData = Utils.createJSONString(
                "activityType", activityType,
                "textReminder", textReminder,
                "email", email);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.SET_PAPERLESS_RESPONSE_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    // --------------------------------------
    // Service changes
    // --------------------------------------

    /**
     * Send service changes
     *
     * @param ID           The id of the item to change.
     * @param action       The change action.
     * @param effectiveNow When the change takes effect.
     * @param handler      The handler for handling response.
     */
    public static synchronized void sendServiceChange(final String ID,
                                                      final String action, final String effectiveNow,
                                                      DataRequest.DataRequestCallback handler) {
        // The MSISDN key is given a null value, and the change details follow under fixed keys.
        String paramData = Utils
                .createJSONString(
                        "MSISDN", null,
                        "ID", ID,
                        "action", action,
                        "takeEffect", effectiveNow);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.SERVICE_CHANGE_RESPONSE_DATA,
                handler, paramData);

        requestDataNoCache(request);
    }

    // -------------------------------------------------------------------
    // requestEasyPayData data
    // -------------------------------------------------------------------

    public static synchronized void sendEasyPaySetup(String paymentType,
                                                     String accountNumber, String routingNumber, String expirationDate,
                                                     String cvv, String name,
                                                     DataRequest.DataRequestCallback callback) {
        // The "disable" value is "false" here, which tells EASYPAY_MANAGE_DATA to set up the
        // payment method; sendEasyPayDisable uses the same type with "true".
        String paramData = Utils
                .createJSONString(
                        "disable", "false",
                        "type", paymentType,
                        "number", accountNumber,
                        "rtNumber", routingNumber,
                        "expDate", expirationDate,
                        "cvv", cvv,
                        "name", name);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.EASYPAY_MANAGE_DATA, callback,
                paramData);

        requestDataNoCache(request);
    }

    public static synchronized void sendEasyPayDisable(
            DataRequest.DataRequestCallback callback) {
        // Disabling sends only the flag, with no payment details.
        String paramData = Utils.createJSONString(
                "disable", "true");

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.EASYPAY_MANAGE_DATA, callback,
                paramData);

        requestDataNoCache(request);
    }

    public static synchronized void sendVestaPayment(DataRequest.DataRequestCallback handler,
                                                     String paymentMethodId,
                                                     String vestaAccountNumber,
                                                     String accountNumber,
                                                     String creditCardType,
                                                     String ssn,
                                                     String expirationDate,
                                                     String cvv,
                                                     String zipCode,
                                                     String price,
                                                     String pricePointId,
                                                     String taxId,
                                                     String tax,
                                                     String bankPhoneNumber) {
        // All thirteen payment values are sent as one flat JSON object under fixed keys.
        String paramData = Utils
                .createJSONString(
                        "paymentID", paymentMethodId,
                        "vestaAcctNum", vestaAccountNumber,
                        "number", accountNumber,
                        "type", creditCardType,
                        "SSN", ssn,
                        "expDate", expirationDate,
                        "cvv", cvv,
                        "zip", zipCode,
                        "price", price,
                        "pricePTID", pricePointId,
                        "taxID", taxId,
                        "tax", tax,
                        "bankNum", bankPhoneNumber);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.VESTA_PAYMENT_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    public static synchronized void sendManualPayment(DataRequest.DataRequestCallback handler,
                                                      String accountNumber,
                                                      String routingNumber,
                                                      String accountType,
                                                      String expirationDate,
                                                      String cvv,
                                                      String zipCode,
                                                      String paymentAmount) {
        // Manual payment sends the account, routing, expiry, CVV, zip code and amount together.
        String paramData = Utils.createJSONString(
                "number", accountNumber,
                "rtNum", routingNumber,
                "type", accountType,
                "expDate", expirationDate,
                "cvv", cvv,
                "zip", zipCode,
                "amount", paymentAmount);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.MANUAL_PAYMENT_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    public static synchronized void saveStoredPayment(String paymentType,
                                                      String accountNumber, String routingNumber, String expDate,
                                                      String zipCode, DataRequest.DataRequestCallback handler) {
        // The stored payment details are sent under fixed keys; nothing is read from the cache.
        String paramData = Utils.createJSONString(
                "type", paymentType,
                "number", accountNumber,
                "rtNumber", routingNumber,
                "expDate", expDate,
                "zipCode", zipCode);

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.STOREDPAYMENT_SAVE_DATA, handler,
                paramData);

        requestDataNoCache(request);
    }

    // *********************************
    // E911 changes
    // *********************************
    public static synchronized void requestE911Address(
            DataRequest.DataRequestCallback callback) {
        // The "jsonConvert" flag set to "false" is part of the input and so also part of any cache
        // key.
        String paramData = Utils.createJSONString("jsonConvert", "false");

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.E911_ADDRESS_DATA, callback,
                paramData);

        // Roaming check on, cache lookup off, so the address is fetched each time the network
        // checks pass.
        requestData(request, true, false);
    }

    public static synchronized void validateE911AddressRequest(String address1,
                                                               String address2, String city, String state, String zipcode,
                                                               DataRequest.DataRequestCallback callback) {
        // Validation and update send identical inputs; only the data type differs.
        String paramData = Utils
                .createJSONString(
                        "address1", address1,
                        "address2", address2,
                        "city", city,
                        "state", state,
                        "zipCode", zipcode,
                        "jsonConvert", "false");

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.E911_VALIDATE_ADDRESS, callback,
                paramData);

        // Validation is never served from the cache.
        requestDataNoCache(request);
    }

    public static synchronized void updateE911AddressRequest(String address1,
                                                             String address2, String city, String state, String zipcode,
                                                             DataRequest.DataRequestCallback callback) {
        // Same input layout as validateE911AddressRequest, sent under the update type.
        String paramData = Utils
                .createJSONString(
                        "address1", address1,
                        "address2", address2,
                        "city", city,
                        "state", state,
                        "zipCode", zipcode,
                        "jsonConvert", "false");

        DataRequest request = new DataRequest(
                DataObject.DataObjectType.E911_UPDATE_ADDRESS, callback,
                paramData);

        // Update requests always go to the queue when the network checks pass.
        requestDataNoCache(request);
    }

    // *********************************
    // Offers
    // *********************************

    /**
     * Get Offers
     *
     * @param callback Function callback.
     */
    public static synchronized void requestOffers(DataRequest.DataRequestCallback callback) {
        // Offers use the cache-first route without a roaming check.
        requestData(callback, DataObject.DataObjectType.OFFERS_DATA);
    }


    // --------------------------------------
    // Cache clearing
    // --------------------------------------

    public static synchronized void clearCache(DataObject.DataObjectType dataType) {

        // A null type clears every cached entry; otherwise only entries of that type are removed.
        if (dataType == null) {
            instance.dataCache.clearCache();
        } else {
            instance.dataCache.clearData(dataType);
        }

        // After the local cache is cleared, a CLEAR_CACHE request carrying the same type is
        // queued. This request bypasses the roaming, network and cache checks in requestData.
        DataRequest request = new DataRequest(
                DataObject.DataObjectType.CLEAR_CACHE, dataType);

        DataRequestQueue.addRequest(request);
    }

    // --------------------------------------
    // --------------------------------------
    // Static methods in this class: utility functions
    // --------------------------------------
    // --------------------------------------

    private static synchronized void requestData(
            DataRequest.DataRequestCallback callback, DataObject.DataObjectType dataType) {
        // Shortcut for requests with no input and no roaming check, but with a cache lookup.
        requestData(callback, dataType, false);
    }

    private static synchronized void requestData(
            DataRequest.DataRequestCallback callback, DataObject.DataObjectType dataType,
            boolean checkIntlRoaming) {
        // Requests built here carry no input data, so the cache key is the type alone.
        DataRequest request = new DataRequest(dataType, callback);
        // Cache lookup is always enabled on this path; only the roaming check varies.
        requestData(request, checkIntlRoaming, true);
    }

    private static void requestDataNoCache(DataRequest request) {
        // Default no-cache route: no roaming check and no cache lookup.
        requestDataNoCache(request, false);
    }

    private static void requestDataNoCache(DataRequest request,
                                           boolean checkIntlRoaming) {
        // Skips only the lookup; results are still cached on completion if the type is cacheable.
        requestData(request, checkIntlRoaming, false);
    }

    // //////////////////////////////////////////
    // members of this class
    // //////////////////////////////////////////

    private static synchronized void requestData(DataRequest request,
                                                 boolean checkIntlRoaming, boolean checkCache) {

        // The requested type is used for error callbacks and the cache lookup; a cache hit reports
        // the stored object's own type instead.
        DataObject.DataObjectType dataType = request.getDataObjectType();

        // Roaming is tested first, so a roaming device gets -6 even in airplane mode or with WiFi
        // on, and the network checks never run.
        if (checkIntlRoaming
                && Utils.isInternationalRoaming(MyAccountApplication
                .getContext())) {
            // -6: international roaming
            callCallback(request.getCallback(), null, new DataException(-6), dataType,
                    request.getInputData());
        } else if (checkNetworkAvailability(request, dataType)) {
            // The network check comes before the cache, so cached data is not returned while
            // airplane mode or WiFi blocks the request.
            if (checkCache) {
                // Expired entries are cleared before the lookup so the read below sees only
                // unexpired data.
                instance.dataCache.clearExpiredData();
                // The lookup matches both the type and the exact input string; a different
                // parameter string misses the cache.
                DataObject data = instance.dataCache.getData(dataType,
                        request.getInputData());
                if (data != null) {
                    // On a hit, the callback runs at once on the calling thread, and nothing is
                    // queued.
                    callCallback(request.getCallback(), data, null, data.type,
                            request.getInputData());
                    return;
                }
            }
            // Reached on a cache miss or when caching is off; the queue takes over and reports
            // back through onRequestComplete.
            DataRequestQueue.addRequest(request);
        }
    }

    /**
     * Returns true only when neither airplane mode nor WiFi blocks the request. Each failure
     * reports its error through the callback before returning false, so callers must not report it
     * again.
     */
    private static boolean checkNetworkAvailability(DataRequest request,
                                                    DataObject.DataObjectType dataType) {
        // Stays false unless both checks below pass.
        boolean networkIsAvailable = false;
        // When the user has just turned WiFi off, WiFi may still read as on for a moment.
        if (WiFiMonitor.hasUserTemporarilyDisabledWiFi()) {
            // Wait a bit to give the phone a chance to report that there is no WiFi, in that case we can really ignore WiFi
            for (int i = 0; i < 5; i++) {
                // Polls up to five times, one second apart, and stops as soon as WiFi reads off,
                // so the calling thread blocks for at most about five seconds.
                if (!WiFiMonitor.isWiFiOn()) {
                    break;
                }
                Utils.sleep(1000L);
            }
        }
        // Airplane mode is checked before WiFi, so airplane mode with WiFi on reports -1, not -3.
        if (Utils.isAirplaneModeOn(MyAccountApplication.getContext())) {
            // -1: airplane mode
            callCallback(request.getCallback(), null, new DataException(-1), dataType,
                    request.getInputData());
        } else if (WiFiMonitor.isWiFiOn()) {
            // -3: WiFi enabled
            callCallback(request.getCallback(), null, new DataException(-3), dataType,
                    request.getInputData());
        } else {
            // Only reached when airplane mode is off and WiFi reads off, meaning the request goes
            // out over the mobile network.
            networkIsAvailable = true;
        }
        return networkIsAvailable;
    }

    /**
     * Receives a finished request, holding either data or an exception, caches any cacheable
     * result, and then notifies the caller.
     */
    protected static synchronized void onRequestComplete(DataRequest request) {
        // A failed request has null data, so nothing is cached and the callback gets the exception
        // instead.
        DataObject data = request.getData();
        // Cacheability is decided by the request's type, while the entry below is stored under the
        // returned object's type.
        if (data != null && request.getDataObjectType().isCacheable()) {
            // Expiry is an absolute time: for example, a 60000 ms cache period at time T expires
            // at T + 60000. The input string is part of the key, so parameterized requests get
            // separate entries.
            instance.dataCache.setData(data.type,
                    System.currentTimeMillis()
                            + request.getDataObjectType().getCachePeriod(),
                    data, request.getInputData());
        }
        // The callback is notified whether or not the data was cached, with the request's type and
        // input.
        callCallback(request.getCallback(), data, request.getException(),
                request.getDataObjectType(), request.getInputData());
    }

    /**
     * Every result path in this class, including cache hits, early failures and completed
     * requests, goes through this one dispatcher.
     */
    private static void callCallback(DataRequest.DataRequestCallback callback, DataObject data,
                                     DataException exception, DataObject.DataObjectType dataType,
                                     String dataInput) {
        // A null callback, as with the manifest download, is silently skipped.
        if (callback != null) {
            // Callbacks that also implement the input-aware interface receive the original input
            // string, which lets them match a result to the request parameters.
            if (callback instanceof DataRequest.DataRequestWithInputCallback) {
                ((DataRequest.DataRequestWithInputCallback) callback)
                        .onDataRequestFinished(dataType, data, exception, dataInput);
            } else {
                // Plain callbacks get only the type, data and exception.
                callback.onDataRequestFinished(dataType, data, exception);
            }
        }
    }

    // --------------------------------------
    // members -- constructor
    // --------------------------------------

    private DataManager() {
        // Created once with the static instance, so every static method shares this one cache.
        dataCache = new DataCache<>();
    }
}

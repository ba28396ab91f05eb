/*
 * Provides static typed getters and setters for app settings kept in Android SharedPreferences,
 * each bound to one fixed key string. Every accessor calls one of four private get or set
 * overloads (boolean, int, long, String). Their last argument picks the shared
 * "MyAccountCommonPrefs" file when true, or a file named from the current subscriber id when
 * false. All storage methods are static and synchronized on the class. The private overloads catch
 * any Exception: reads fall back to the supplied default, and writes report false.
 */
package com.valsaro.selfhelp;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.utils.Utils;

/**
 * Declared abstract and never instantiated here; every member shown is static, so callers use the
 * class name directly, as in MyAccountPersistence.getGettingStarted().
 */
public abstract class MyAccountPersistence implements SharedPreferences
{
    /**
     * Three-state values stored as ints under GBA_SUPPORTED and NEEDS_E911_ADDRESS_UPDATE. UNKNOWN
     * is 0 so that a missing key, read with default 0, comes back as UNKNOWN. FALSE therefore
     * takes 2 rather than 0, which keeps "never set" apart from "explicitly false".
     */
    public static final int FALSE = 2;
    public static final int UNKNOWN = 0;
    public static final int TRUE = 1;

    /**
     * File shared by all subscribers, chosen when the common flag is true; per-subscriber files
     * are named in getPrefsName instead.
     */
    private static final String MYACCOUNT_PREFS_NAME = "MyAccountCommonPrefs";

    /**
     * These strings are the stored keys; renaming one strands the value already saved under the
     * old key, and readers then get the default.
     */
    private static final String GETTING_STARTED = "getting_started";
    private static final String WHATS_NEW_VERSION = "whats_new_version";
    private static final String ACCOUNT_TYPE = "account_type";
    private static final String EMPLOYEE_STATUS = "employee_status";
    private static final String MYCOVERAGE_DISCLAIMER = "mycoverage_disclaimer";
    private static final String PAYMENT_ALERT_ENABLED = "payment_alert_enabled";
    private static final String LOW_BATTERY_ALERT_ENABLED = "low_battery_alert_enabled";
    private static final String LAST_PAYMENT_ALERT_DATE = "last_payment_alert_date";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String NEW_VERSION_AVAIL_DIALOG_TIMESTAMP = "new_version_available_timestamp";
    private static final String CALLER_TUNE_SOC = "caller_tune_soc";
    private static final String IDC_SOC = "idc_soc";
    private static final String MEXICO_IDC_SOC = "mexico_idc_soc";
    private static final String FIRST_RAN_TIMESTAMP ="first_ran_timestamp";
    private static final String SUPPRESS_SURVEY = "supress_survey";
    private static final String SURVEY_COMPLETED = "survey_completed";
    private static final String SUPRESS_GIFTCARD = "supress_giftcard";
    private static final String UPSELL_IDC_ALERT_ENABLED = "upsell_idc_alert_enabled";
    private static final String UPSELL_IDCMM_ALERT_ENABLED = "upsell_idcmm_alert_enabled";
    private static final String HANDSET_ORDER_STATUS_ALERT_ENABLED = "handset_order_status_alert_enabled";
    private static final String MYACCOUNT_LAST_START_TIME = "myaccount_last_start_time";
    private static final String LAST_INTL_ROAMING_WARNING = "last_intl_roaming_warning";
    private static final String FORCE_OFFER_DOWNLOAD = "force_offer_download";
    private static final String WELCOME_REMINDMELATER = "welcome_remindmelater";
    private static final String SUPPORT_ALERTS_ENABLED = "support_alert_reboot_time";
    private static final String WIFI_CALLING_CHECK_TIMESTAMP = "wifi_calling_check_timestamp";
    private static final String WIFI_CALLING_NOTIFICATION_IGNORE = "wifi_calling_notification_ignore";
    private static final String GBA_WRONG_SIM = "gba_wrong_sim";
    private static final String GBA_SUPPORTED = "gba_supported";
    private static final String NEEDS_E911_ADDRESS_UPDATE = "needs_e911_address_update";
    private static final String DATA_USAGE_ALERT_ENABLED = "data_usage_alert_enabled";

    /**
     * Stored per subscriber (common is false). Returns false until set, and also false when no
     * subscriber id is available, because opening the file then throws and get falls back to the
     * default.
     */
    public static boolean getGettingStarted()
    {
        return get(GETTING_STARTED, false, false);
    }

    public static void setGettingStarted(boolean settingsValue)
    {
        set(GETTING_STARTED, settingsValue, false);
    }

    /**
     * Passing the int literal 0 selects the int overload of get, so this key must also be written
     * through the int set overload.
     */
    public static int getWhatsNewVersion()
    {
        return get(WHATS_NEW_VERSION, 0, false);
    }

    public static void setWhatsNewVersion(int version)
    {
        set(WHATS_NEW_VERSION, version, false);
    }

    /**
     * Reads the stored int, 0 if absent, and hands it to AccountType.fromInt. The setter takes the
     * raw int, so callers must write values that fromInt maps back.
     */
    public static AccountTypeData.AccountType getAccountType()
    {
        int settingsValue = get(ACCOUNT_TYPE, 0, false);
        return AccountTypeData.AccountType.fromInt(settingsValue);
    }

    public static void setAccountType(int accountType)
    {
        set(ACCOUNT_TYPE, accountType, false);
    }

    public static int getEmployeeStatus()
    {
        return get(EMPLOYEE_STATUS, 0, false);
    }

    public static void setEmployeeStatus(int status)
    {
        set(EMPLOYEE_STATUS, status, false);
    }

    /**
     * Alert-date keys hold caller-supplied strings. Their getters default to the empty string
     * rather than null, so an unset date reads as "".
     */
    private static final String LAST_USAGE_MINUTES_EXCEEDED_ALERT_DATE = "last_usage_minutes_exceeded_alert_date";
    private static final String LAST_USAGE_MESSAGES_EXCEEDED_ALERT_DATE = "last_usage_messages_exceeded_alert_date";
    private static final String LAST_USAGE_MINUTES_PERCENT_EXCEEDED_ALERT_DATE = "last_usage_minutes_percent_exceeded_alert_date";
    private static final String LAST_USAGE_MESSAGES_PERCENT_EXCEEDED_ALERT_DATE = "last_usage_messages_percent_exceeded_alert_date";
    private static final String LAST_USAGE_DATA_EXCEEDED_ALERT_DATE = "last_usage_data_exceeded_alert_date";
    private static final String LAST_USAGE_DATA_EXCEEDED_SESSION_ALERT_DATE = "last_usage_data_exceeded_session_alert_date";
    private static final String LAST_USAGE_DATA_PERCENT_EXCEEDED_ALERT_DATE = "last_usage_data_percent_exceeded_alert_date";
    private static final String LAST_USAGE_DATA_PERCENT_EXCEEDED_SESSION_ALERT_DATE = "last_usage_data_percent_exceeded_session_alert_date";
    private static final String LAST_USAGE_DATA_EXPIRING_ALERT_DATE = "last_usage_data_expiring_alert_date";
    private static final String LAST_USAGE_DATA_EXPIRED_ALERT_DATE = "last_usage_data_expired_alert_date";
    private static final String LAST_USAGE_DATA_NEAR_THROTTLE_LIMIT_ALERT_DATE = "last_usage_data_near_throttled_alert_date";
    private static final String LAST_USAGE_DATA_THROTTLED_ALERT_DATE = "last_usage_data_throttled_alert_date";
    /**
     * Declared alongside the per-subscriber alert dates, but its accessors further down pass true
     * and store it in the common file.
     */
    private static final String LAST_SUGGESTED_REBOOT_TIME = "last_suggested_reboot_time";

    /**
     * Like every alert-date accessor in this run, it reads the per-subscriber file. A different
     * subscriber id opens a different file, so the same key holds independent dates for each
     * subscriber.
     */
    public static String getLastUsageMinutesExceededAlertDate()
    {
        return get(LAST_USAGE_MINUTES_EXCEEDED_ALERT_DATE, "", false);
    }

    /**
     * Stores the string exactly as given. No format is checked, so readers must parse whatever
     * format the writers chose.
     */
    public static void setLastUsageMinutesExceededAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_MINUTES_EXCEEDED_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageMessagesExceededAlertDate()
    {
        return get(LAST_USAGE_MESSAGES_EXCEEDED_ALERT_DATE, "", false);
    }

    public static void setLastUsageMessagesExceededAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_MESSAGES_EXCEEDED_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageMinutesPercentExceededAlertDate()
    {
        return get(LAST_USAGE_MINUTES_PERCENT_EXCEEDED_ALERT_DATE, "", false);
    }

    public static void setLastUsageMinutesPercentExceededAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_MINUTES_PERCENT_EXCEEDED_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageMessagesPercentExceededAlertDate()
    {
        return get(LAST_USAGE_MESSAGES_PERCENT_EXCEEDED_ALERT_DATE, "", false);
    }

    public static void setLastUsageMessagesPercentExceededAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_MESSAGES_PERCENT_EXCEEDED_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageDataExceededAlertDate()
    {
        return get(LAST_USAGE_DATA_EXCEEDED_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataExceededAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_EXCEEDED_ALERT_DATE, settingsCalendarValue, false);
    }

    /**
     * Kept under its own key, separate from the plain data-exceeded date, so the session and
     * non-session alerts are recorded apart.
     */
    public static String getLastUsageDataExceededSessionAlertDate()
    {
        return get(LAST_USAGE_DATA_EXCEEDED_SESSION_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataExceededSessionAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_EXCEEDED_SESSION_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageDataPercentExceededAlertDate()
    {
        return get(LAST_USAGE_DATA_PERCENT_EXCEEDED_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataPercentExceededAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_PERCENT_EXCEEDED_ALERT_DATE, settingsCalendarValue, false);
    }

    /**
     * Session counterpart of the data-percent date, again under a distinct key.
     */
    public static String getLastUsageDataPercentExceededSessionAlertDate()
    {
        return get(LAST_USAGE_DATA_PERCENT_EXCEEDED_SESSION_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataPercentExceededSessionAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_PERCENT_EXCEEDED_SESSION_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageDataExpiringAlertDate()
    {
        return get(LAST_USAGE_DATA_EXPIRING_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataExpiringAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_EXPIRING_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageDataExpiredAlertDate()
    {
        return get(LAST_USAGE_DATA_EXPIRED_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataExpiredAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_EXPIRED_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageDataNearThrottleLimitAlertDate()
    {
        return get(LAST_USAGE_DATA_NEAR_THROTTLE_LIMIT_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataNearThrottleLimitAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_NEAR_THROTTLE_LIMIT_ALERT_DATE, settingsCalendarValue, false);
    }

    public static String getLastUsageDataThrottledAlertDate()
    {
        return get(LAST_USAGE_DATA_THROTTLED_ALERT_DATE, "", false);
    }

    public static void setLastUsageDataThrottledAlertDate(String settingsCalendarValue)
    {
        set(LAST_USAGE_DATA_THROTTLED_ALERT_DATE, settingsCalendarValue, false);
    }

    /**
     * Same empty-string default and per-subscriber file as the usage alert dates above.
     */
    public static String getLastPaymentAlertDate()
    {
        return get(LAST_PAYMENT_ALERT_DATE, "", false);
    }

    public static void setLastPaymentAlertDate(String settingsCalendarValue)
    {
        set(LAST_PAYMENT_ALERT_DATE, settingsCalendarValue, false);
    }

    private final static String BATTERY_NOTIFICATION_TRIGGERED= "battery_notification_triggered";

    public static void setBatteryAlertTriggered(boolean settingsValue)
    {
        set(BATTERY_NOTIFICATION_TRIGGERED, settingsValue, false);
    }

    /**
     * Defaults to false, so a subscriber with no stored value counts as not yet triggered.
     */
    public static boolean isBatteryAlertTriggered()
    {
        return get(BATTERY_NOTIFICATION_TRIGGERED, false, false);
    }

    public static boolean isPaymentAlertEnabled()
    {
        // The DeviceConfig default is evaluated on every call, before get runs. It is returned
        // when the key is absent or the per-subscriber file cannot be opened; once a value is
        // stored, it no longer matters.
        return get(PAYMENT_ALERT_ENABLED, DeviceConfig.getPaymentAlertDefault(), false);
    }

    public static void setPaymentAlertEnabled(boolean settingsValue)
    {
        set(PAYMENT_ALERT_ENABLED, settingsValue, false);
    }

    private static final String USAGE_MINUTES_ALERT_ENABLED = "usage_minutes_alert_enabled";
    private static final String USAGE_MESSAGES_ALERT_ENABLED = "usage_messages_alert_enabled";

    public static boolean getLowBatteryAlertEnabled()
    {
        // Same pattern: the stored choice wins, and the DeviceConfig value is only a fallback.
        return get(LOW_BATTERY_ALERT_ENABLED, DeviceConfig.getLowBatteryAlertDefault(), false);
    }

    public static void setLowBatteryAlertEnabled(boolean settingsValue)
    {
        set(LOW_BATTERY_ALERT_ENABLED, settingsValue, false);
    }

    public static boolean isUsageMinutesAlertEnabled()
    {
        return get(USAGE_MINUTES_ALERT_ENABLED, DeviceConfig.getUsageMinutesAlertDefault(), false);
    }

    public static void setUsageMinutesAlertEnabled(boolean settingsValue)
    {
        set(USAGE_MINUTES_ALERT_ENABLED, settingsValue, false);
    }

    public static boolean isUsageMessagesAlertEnabled()
    {
        return get(USAGE_MESSAGES_ALERT_ENABLED, DeviceConfig.getUsageMessagesAlertDefault(), false);
    }

    public static void setUsageMessagesAlertEnabled(boolean settingsValue)
    {
        set(USAGE_MESSAGES_ALERT_ENABLED, settingsValue, false);
    }

    public static boolean isDataUsageAlertEnabled()
    {
        // The key constant is declared with the first block, but the fallback-default pattern is
        // the same as the payment alert.
        return get(DATA_USAGE_ALERT_ENABLED, DeviceConfig.getDataAlertDefault(), false);
    }

    public static void setDataUsageAlertEnabled(boolean settingsValue)
    {
        set(DATA_USAGE_ALERT_ENABLED, settingsValue, false);
    }

    public static long getLastLoginTime()
    {
        // The 0L literal routes to the long overload. Plain 0 would pick the int overload and read
        // through getInt.
        return get(LAST_LOGIN_TIME, 0L, false);
    }

    public static void setLastLoginTimestamp(long timestamp)
    {
        set(LAST_LOGIN_TIME, timestamp, false);
    }

    public static long getNewVersionAvailableDialogTimestamp()
    {
        return get(NEW_VERSION_AVAIL_DIALOG_TIMESTAMP, 0L, false);
    }

    public static void setNewVersionAvailableDialogTimestamp(long timestamp)
    {
        set(NEW_VERSION_AVAIL_DIALOG_TIMESTAMP, timestamp, false);
    }

    public static String getCallerTuneUpgradeSOC()
    {
        // Returns null, not an empty string, when never set, so callers must null-check the
        // result.
        return get(CALLER_TUNE_SOC, null, false);
    }

    public static void setCallerTuneUpgradeSOC(String value)
    {
        set(CALLER_TUNE_SOC, value, false);
    }

    public static String getIDCUpgradeSOC()
    {
        return get(IDC_SOC, null, false);
    }

    public static void setIDCUpgradeSOC(String value)
    {
        set(IDC_SOC, value, false);
    }

    public static String getMexicoIDCUpgradeSOC()
    {
        return get(MEXICO_IDC_SOC, null, false);
    }

    public static void setMexicoIDCUpgradeSOC(String value)
    {
        set(MEXICO_IDC_SOC, value, false);
    }

    public static long getFirstRanTimestamp()
    {
        // 0 when the key was never written, so a zero result means no first-run time is recorded
        // for this subscriber.
        return get(FIRST_RAN_TIMESTAMP, 0L, false);
    }

    public static void setFirstRanTimestamp(long value)
    {
        set(FIRST_RAN_TIMESTAMP, value, false);
    }

    public static boolean getSuppressSurveyPopup()
    {
        return get(SUPPRESS_SURVEY, false, false);
    }

    public static void setSuppressSurveyPopup(boolean value)
    {
        set(SUPPRESS_SURVEY, value, false);
    }

    public static boolean getSurveyCompleted()
    {
        return get(SURVEY_COMPLETED, false, false);
    }

    public static void setSurveyCompleted(boolean value)
    {
        set(SURVEY_COMPLETED, value, false);
    }

    public static boolean getSupressGiftcard()
    {
        return get(SUPRESS_GIFTCARD, false, false);
    }

    public static void setSupressGiftcard(boolean value)
    {
        set(SUPRESS_GIFTCARD, value, false);
    }

    public static boolean isUpsellIDCAlertEnabled()
    {
        // Defaults to true, so this alert counts as enabled until it is explicitly turned off.
        return get(UPSELL_IDC_ALERT_ENABLED, true, false);
    }

    public static void setUpsellIDCAlertEnabled(boolean value)
    {
        set(UPSELL_IDC_ALERT_ENABLED, value, false);
    }

    public static boolean isUpsellIDCMMAlertEnabled()
    {
        return get(UPSELL_IDCMM_ALERT_ENABLED, true, false);
    }

    public static void setUpsellIDCMMAlertEnabled(boolean value)
    {
        set(UPSELL_IDCMM_ALERT_ENABLED, value, false);
    }

    public static boolean isHandsetOrderStatusAlertEnabled()
    {
        // Default taken from DeviceConfig at read time, as with the other alert toggles.
        return get(HANDSET_ORDER_STATUS_ALERT_ENABLED, DeviceConfig.getHandsetOrderStatusAlertDefault(), false);
    }

    public static void setHandsetOrderStatusAlertEnabled(boolean value)
    {
        set(HANDSET_ORDER_STATUS_ALERT_ENABLED, value, false);
    }

    public static long getMyAccountLastStartTime()
    {
        return get(MYACCOUNT_LAST_START_TIME, 0L, false);
    }

    public static void setMyAccountLastStartTime(long value)
    {
        set(MYACCOUNT_LAST_START_TIME, value, false);
    }

    public static long getLastIntlRoamingWarning()
    {
        return get(LAST_INTL_ROAMING_WARNING, 0L, false);
    }

    public static void setLastIntlRoamingWarning(long value)
    {
        set(LAST_INTL_ROAMING_WARNING, value, false);
    }

    public static boolean getMyCoverageDisclaimer()
    {
        return get(MYCOVERAGE_DISCLAIMER, false, false);
    }

    public static void setMyCoverageDisclaimer(boolean settingsValue)
    {
        set(MYCOVERAGE_DISCLAIMER, settingsValue, false);
    }

    public static boolean getForceOfferDownload()
    {
        return get(FORCE_OFFER_DOWNLOAD, false, false);
    }

    public static void setForceOfferDownload(boolean value)
    {
        set(FORCE_OFFER_DOWNLOAD, value, false);
    }

    public static long getWelcomeReminderTimestamp()
    {
        return get(WELCOME_REMINDMELATER, 0L, false);
    }

    public static void setWelcomeReminderTimestamp(long value)
    {
        set(WELCOME_REMINDMELATER, value, false);
    }

    public static void setSupportAlertsEnabled(boolean value)
    {
        set(SUPPORT_ALERTS_ENABLED, value, false);
    }

    public static boolean isSupportAlertsEnabled()
    {
        // Defaults to true when nothing is stored or the file cannot be opened.
        return get(SUPPORT_ALERTS_ENABLED, true, false);
    }

    public static void setGBAWrongSim(boolean value)
    {
        set(GBA_WRONG_SIM, value, false);
    }

    public static boolean isGBAWrongSim()
    {
        return get(GBA_WRONG_SIM, false, false);
    }

    public static void setGBASupported(int value)
    {
        // Writes only the three defined states. Any other int, for example 5, is ignored and the
        // previous value stays. The caller is not told, because this method returns void.
        if (value == UNKNOWN || value == TRUE || value == FALSE)
        {
            set(GBA_SUPPORTED, value, false);
        }
    }

    public static int isGBASupported()
    {
        // Returns the int tri-state, not a boolean: 0 (UNKNOWN) when never set, otherwise TRUE (1)
        // or FALSE (2).
        return get(GBA_SUPPORTED, 0, false);
    }

    public static void setRequiresE911AddressUpdate(int value)
    {
        // Same guard as setGBASupported: values outside 0, 1 and 2 are dropped without a write.
        if (value == UNKNOWN || value == TRUE || value == FALSE)
        {
            set(NEEDS_E911_ADDRESS_UPDATE, value, false);
        }
    }

    public static int getRequiresE911AddressUpdate()
    {
        // Passes UNKNOWN explicitly; it equals 0, so the behaviour matches the GBA getter.
        return get(NEEDS_E911_ADDRESS_UPDATE, UNKNOWN, false);
    }

    public static void setWifiCallingNotificationIgnore(boolean value)
    {
        set(WIFI_CALLING_NOTIFICATION_IGNORE, value, false);
    }

    public static boolean getWifiCallingNotificationIgnore()
    {
        return get(WIFI_CALLING_NOTIFICATION_IGNORE, false, false);
    }

    public static void setNextWiFiCallingCheckTimestamp(long timestamp)
    {
        set(WIFI_CALLING_CHECK_TIMESTAMP, timestamp, false);
    }

    public static long getNextWiFiCallingCheckTimestamp()
    {
        // 0 when unset; a zero timestamp is the value callers see before any check has been
        // scheduled.
        return get(WIFI_CALLING_CHECK_TIMESTAMP, 0L, false);
    }

    private final static String WIDGET_USAGE_UPDATE_FREQUENCY = "widget_usage_update_frequency";
    private final static String WIDGET_PAYMENT_UPDATE_FREQUENCY = "widget_payment_update_frequency";
    /**
     * Period between usage widget updates.
     *
     * @return frequency during which periodic usage widget updates will happen
     */
    public static long getWidgetUsageFrequency()
    {
        // The true flag stores this in the common file, so one period applies to all subscribers.
        // The default 3600000 is one twenty-fourth of the 86400000 default used for the payment
        // widget.
        return get(WIDGET_USAGE_UPDATE_FREQUENCY, 3600000L,true); // Period for next usage widget update
    }

    /**
     * Persist the period between usage widget updates.
     */
    public static void setWidgetUsageFrequency(long frequency)
    {
        set(WIDGET_USAGE_UPDATE_FREQUENCY, frequency,true); // Period for next usage widget update
    }

    /**
     * Period between payment widget updates.
     *
     * @return frequency during which periodic payment widget updates will happen
     */
    public static long getWidgetPaymentFrequency()
    {
        // Also common; default 86400000, which is 24 times the usage widget default.
        return get(WIDGET_PAYMENT_UPDATE_FREQUENCY, 86400000L,true); // Period for next payment widget update
    }

    /**
     * Persist the period between payment widget updates.
     */
    public static void setWidgetPaymentFrequency(long frequency)
    {
        set(WIDGET_PAYMENT_UPDATE_FREQUENCY, frequency,true); // Period for next payment widget update
    }

    private static final String METRICS_UPLOAD_FREQUENCY = "metrics_upload_frequency";

    public static long getMetricsUploadFrequency()
    {
        // Common file, with the same 86400000 default as the payment widget period.
        return get(METRICS_UPLOAD_FREQUENCY, 86400000L,true);
    }

    public static void setMetricsUploadFrequency(long frequency)
    {
        set(METRICS_UPLOAD_FREQUENCY, frequency,true);
    }

    private static final String USAGE_ALERT_FREQUENCY = "usage_alert_frequency";

    // Persist the period between checks for usage threshold alerts
    public static void setUsageAlertUpdateFrequency(long value)
    {
        set(USAGE_ALERT_FREQUENCY, value, true);
    }

    public static long getUsageAlertUpdateFrequency()
    {
        // Same 86400000 default as the metrics and payment-widget periods; kept in the common
        // file.
        return get(USAGE_ALERT_FREQUENCY, 86400000L, true);
    }

    private static final String PAYMENT_ALERT_FREQUENCY = "payment_alert_frequency";

    public static long getPaymentAlertUpdateFrequency()
    {
        // Common file, default 86400000, independent of the usage alert period above.
        return get(PAYMENT_ALERT_FREQUENCY, 86400000L, true);
    }

    public static void setPaymentAlertUpdateFrequency(long value)
    {
        set(PAYMENT_ALERT_FREQUENCY, value, true);
    }

    private static final String UPSELL_IDC_ALERT_FREQUENCY = "upsell_idc_alert_frequency";

    public static long getUpsellIDCAlertUpdateFrequency()
    {
        // Common file, default 86400000, like the other alert periods.
        return get(UPSELL_IDC_ALERT_FREQUENCY, 86400000L,true);
    }

    public static void setUpsellIDCAlertUpdateFrequency(long value)
    {
        set(UPSELL_IDC_ALERT_FREQUENCY, value,true);
    }

    private final static String APPLICATION_VERSION = "application_version";
    public static int getApplicationVersion()
    {
        // Common across subscribers; 0 when never stored.
        return get(APPLICATION_VERSION, 0,true);
    }
    public static void setApplicationVersion(int value)
    {
        set(APPLICATION_VERSION,value,true);
    }

    private final static String ANDROID_MIN_SDK_VERSION = "android_min_sdk_version";
    public static int getAndroidMinSDKVersion()
    {
        // Common int, 0 when unset; written and read only through the int overloads.
        return get(ANDROID_MIN_SDK_VERSION, 0,true);
    }
    public static void setAndroidMinSDKVersion(int value)
    {
        set(ANDROID_MIN_SDK_VERSION, value,true);
    }

    private final static String REPORTED_UNKNOWN_DEVICE = "reported_unknown_device";
    public static boolean getReportedUnknownDevice()
    {
        // Common file, so once set it applies whichever subscriber is active.
        return get(REPORTED_UNKNOWN_DEVICE, false,true);
    }
    public static void setReportedUnknownDevice(boolean value)
    {
        set(REPORTED_UNKNOWN_DEVICE,value,true);
    }

    private final static String INTL_NUMBER_DIALED = "international_number_dialed";
    public static boolean isIntlNumberDialed()
    {
        // Common flag, default false; the Mexico variant below uses a separate key.
        return get(INTL_NUMBER_DIALED, false,true);
    }
    public static void setIntlNumberDialed(boolean value)
    {
        set(INTL_NUMBER_DIALED,value,true);
    }

    private final static String MEXICO_INTL_NUMBER_DIALED = "mexico_international_number_dialed";
    public static boolean isMexicoIntlNumberDialed()
    {
        return get(MEXICO_INTL_NUMBER_DIALED, false,true);
    }
    public static void setMexicoIntlNumberDialed(boolean value)
    {
        set(MEXICO_INTL_NUMBER_DIALED,value,true);
    }

    private final static String LAST_VERSION_CODE = "last_version_code";
    public static int getLastVersionCode()
    {
        // Common int, 0 until a version code has been written.
        return get(LAST_VERSION_CODE, 0,true);
    }
    public static void setLastVersionCode(int value)
    {
        set(LAST_VERSION_CODE,value,true);
    }

    private final static String UPGRADE_VERSION_CODE = "upgrade_version_code";
    public static int getUpgradeVersionCode()
    {
        // Separate key from last_version_code, so the two values are tracked independently; both
        // default to 0.
        return get(UPGRADE_VERSION_CODE, 0,true);
    }
    public static void setUpgradeVersionCode(int value)
    {
        set(UPGRADE_VERSION_CODE,value,true);
    }

    private final static String SUGGESTED_REBOOT_TIME = "suggest_reboot_time";
    public static void setSuggestedRebootPeriod(long period)
    {
        set(SUGGESTED_REBOOT_TIME, period,true);
    }
    public static long getSuggestedRebootPeriod()
    {
        // Default 604800000, which is seven times the 86400000 default used for the alert and
        // metrics periods.
        return get(SUGGESTED_REBOOT_TIME, 604800000L,true);
    }

    public static void setLastSuggestedRebootTime(long lastSuggestedTime)
    {
        set(LAST_SUGGESTED_REBOOT_TIME, lastSuggestedTime,true);
    }
    public static long getLastSuggestedRebootTime()
    {
        // Stored in the common file despite being declared with the per-subscriber keys; 0 when
        // never recorded.
        return get(LAST_SUGGESTED_REBOOT_TIME, 0L,true);
    }

    private final static String HTTP_TIMEOUT = "http_timeout";
    public static void setHTTPTimeout(long time)
    {
        set(HTTP_TIMEOUT, time,true);
    }
    public static long getHTTPTimeout()
    {
        // Default 30000; the provisioning timeout below defaults to twice that.
        return get(HTTP_TIMEOUT, 30000L,true);
    }

    private final static String PROVISIONING_TIMEOUT = "provisioning_timeout";
    public static void setProvisioningTimeout(long time)
    {
        set(PROVISIONING_TIMEOUT, time,true);
    }
    public static long getProvisioningTimeout()
    {
        // Default 60000, double the HTTP timeout default.
        return get(PROVISIONING_TIMEOUT, 60000L,true);
    }

    private final static String NMC_SERVER_URL = "nmc_server_url";
    public static void setNMCServerUrl(String value)
    {
        set(NMC_SERVER_URL, value,false);
    }
    public static String getNMCServerUrl()
    {
        // Stored per subscriber (false), so an override saved under one subscriber id is not seen
        // under another. With no subscriber id, the built-in default is returned and the setter
        // writes nothing.
        return get(NMC_SERVER_URL, "http://snapin.example",false);
    }

    private final static String ESP_SERVER_URL = "esp_server_url";
    public static void setESPServerUrl(String value)
    {
        set(ESP_SERVER_URL, value,false);
    }
    public static String getESPServerUrl()
    {
        // Same per-subscriber storage and fallback behaviour as the NMC URL.
        return get(ESP_SERVER_URL, "http://selfhelp.example/myaccountservice/selfhelp/esplite",false);
    }

    private final static String MEDIO_SERVER_URL = "medio_server_url";
    public static void setMedioServerUrl(String value)
    {
        set(MEDIO_SERVER_URL, value,false);
    }
    public static String getMedioServerUrl()
    {
        return get(MEDIO_SERVER_URL, "http://offers.example/channelmanager/channels/v1/carrier/channels/clientmyacct/",false);
    }

    private final static String DEVICE_SERVER_MSISDN = "device_server_msisdn";
    public static void setDeviceServerMsisdn(String value)
    {
        set(DEVICE_SERVER_MSISDN, value,false);
    }
    public static String getDeviceServerMsisdn()
    {
        // Fallback comes from Constants.DEVICE_NETWORK_MSISDN; the stored value is per subscriber.
        return get(DEVICE_SERVER_MSISDN, Constants.DEVICE_NETWORK_MSISDN,false);
    }

    private final static String DEBUG_APN = "debug_apn";
    public static void setDebugAPN(String value)
    {
        set(DEBUG_APN, value,false);
    }
    public static String getDebugAPN()
    {
        // Per-subscriber string with a built-in default returned whenever the key is absent.
        return get(DEBUG_APN, "epc.example",false);
    }

    private static final String SIMULATE_INTL_ROAMING = "simulate_intl_roaming";
    public static void setSimulateIntlRoaming(boolean value)
    {
        set(SIMULATE_INTL_ROAMING, value, false);
    }
    public static boolean getSimulateIntlRoaming()
    {
        // Per subscriber, unlike the battery health simulation below, which is common.
        return get(SIMULATE_INTL_ROAMING, false, false);
    }

    private static final String BATTERY_REPORTING_HEALTH_ISSUE = "battery_reporting_health_issue";
    public static void setSimulateBatteryHealthIssue(boolean value)
    {
        set(BATTERY_REPORTING_HEALTH_ISSUE, value, true);
    }
    public static boolean getSimulateBatteryHealthIssue()
    {
        // Common file (true), so the simulation flag holds across subscribers.
        return get(BATTERY_REPORTING_HEALTH_ISSUE, false, true);
    }

    private static final String SHOW_SENSITIVE_DATA = "show_sensitive_data";
    public static void setShowSensitiveData(boolean value) { set(SHOW_SENSITIVE_DATA, value, true); }
    /**
     * Common flag, default false, so sensitive data is hidden until it is explicitly enabled.
     */
    public static boolean canShowSensitiveData() { return get(SHOW_SENSITIVE_DATA, false, true); }

    private final static String MEDIO_OFFER_DOWNLOADED = "medio_offer_downloaded";
    public static long getLastMedioOffer()
    {
        // Per-subscriber long, 0 when no value has been stored.
        return get(MEDIO_OFFER_DOWNLOADED, 0L, false);
    }
    public static void setLastMedioOffer(long value)
    {
        set(MEDIO_OFFER_DOWNLOADED,value,false);
    }

    private final static String MEDIO_OFFER_MONTHS_RETENTION = "medio_offer_months_retention";
    public static int getMedioOfferMonthsRetention()
    {
        // Common int with default 0, unlike the per-subscriber offer timestamp above.
        return get(MEDIO_OFFER_MONTHS_RETENTION, 0,true);
    }
    public static void setMedioOfferMonthsRetention(int value)
    {
        set(MEDIO_OFFER_MONTHS_RETENTION, value, true);
    }

    private final static String MEDIO_OFFER_DOWNLOAD_FREQUENCY = "medio_offer_download_frequency";
    public static long getMedioOfferDownloadFrequency()
    {
        // Defaults to 0, unlike the other frequency getters, whose defaults are nonzero; callers
        // decide what a zero period means.
        return get(MEDIO_OFFER_DOWNLOAD_FREQUENCY, 0L, true);
    }
    public static void setMedioOfferDownloadFrequency(long value)
    {
        set(MEDIO_OFFER_DOWNLOAD_FREQUENCY, value, true);
    }

    ///////////////////////////////////////////////////////
    // USER PREFERENCES
    //   Non-common preferences are stored separately
    //   for each subscriber id.
    ///////////////////////////////////////////////////////

    private final static boolean COMMON = true;
    /**
     * UNIQUE (false) selects the per-subscriber file and COMMON (true) the shared one. The
     * accessors above pass the literal booleans rather than these names.
     */
    private final static boolean UNIQUE = false;

    /**
     * The only storage method that lets exceptions escape. When common is false and no subscriber
     * id exists, getPrefsName throws, so outside callers must catch Exception. It is static
     * synchronized, locking the same class monitor as the get and set overloads; those call it
     * while holding that lock, and Java's reentrant monitors let the nested call proceed.
     */
    public static synchronized SharedPreferences getSharedPreferences(boolean common) throws Exception
    {
        Context ctx = MyAccountApplication.getContext();
        // The file name is recomputed on each call, so a change of subscriber id redirects later
        // reads and writes. MODE_PRIVATE limits the file to this app.
        return ctx.getSharedPreferences(common ? MYACCOUNT_PREFS_NAME : getPrefsName(), Context.MODE_PRIVATE);
    }

    private static synchronized String getPrefsName() throws Exception
    {
        // Example: a subscriber id of 12345 yields the file name "my_account_12345".
        String msisdn = Utils.getSubscriberId(MyAccountApplication.getContext());
        if (Utils.isEmpty(msisdn)) throw new Exception(); // No subscriber id: per-user preferences are unavailable
        return "my_account_" + msisdn;
    }

    /**
     * Opens the chosen file, puts one key and commits. commit() writes synchronously, so the value
     * is on disk before this returns. result becomes true only once commit() returns without
     * throwing; it stays false when opening the file fails.
     */
    private static synchronized boolean set(String pName, String pValue, boolean common)
    {
        boolean result = false;
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            // Editor resolves to SharedPreferences.Editor without an import, because this class
            // implements SharedPreferences and inherits its nested types.
            Editor editor = settings.edit();
            editor.putString(pName,pValue);
            // Each setter commits its own edit, so setting several keys in a row costs one write
            // each and does not group them atomically.
            editor.commit();
            result = true;
        }
        catch (Exception e) {}
        return result;
    }

    /**
     * Same flow as the String overload, using putInt. Java picks this overload from the static
     * type of the value: an int argument lands here, and a long one goes to the next overload.
     */
    private static synchronized boolean set(String pName, int pValue, boolean common)
    {
        boolean result = false;
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(pName,pValue);
            editor.commit();
            result = true;
        }
        catch (Exception e) {}
        return result;
    }

    /**
     * Long counterpart. Timestamps and periods must come through here so that the matching long
     * get can read them back.
     */
    private static synchronized boolean set(String pName, long pValue, boolean common)
    {
        boolean result = false;
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(pName,pValue);
            editor.commit();
            result = true;
        }
        catch (Exception e) {}
        return result;
    }

    /**
     * Boolean counterpart, used by every on/off flag in the class.
     */
    private static synchronized boolean set(String pName, boolean pValue, boolean common)
    {
        boolean result = false;
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(pName,pValue);
            editor.commit();
            result = true;
        }
        catch (Exception e) {}
        return result;
    }

    /**
     * Returns defVal both when the key is absent and when anything throws, including the
     * missing-subscriber-id case. Callers therefore cannot tell a stored default from a failed
     * read.
     */
    private static synchronized boolean get(String pName, boolean defVal, boolean common)
    {
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            return settings.getBoolean(pName, defVal);
        }
        catch (Exception e) {}
        return defVal;
    }

    /**
     * If the key was written with another type, for example through the long overload, getInt
     * throws ClassCastException. The catch turns that into defVal, so each key must always be
     * written and read through the same overload.
     */
    private static synchronized int get(String pName, int defVal, boolean common)
    {
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            return settings.getInt(pName, defVal);
        }
        catch (Exception e) {}
        return defVal;
    }

    /**
     * defVal may be null, as the upgrade getters pass; getString then returns null for an absent
     * key.
     */
    private static synchronized String get(String pName, String defVal, boolean common)
    {
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            return settings.getString(pName, defVal);
        }
        catch (Exception e) {}
        return defVal;
    }

    /**
     * Callers pass 0L or another long literal so that this overload is chosen. Passing plain 0
     * would select the int overload and read the key with getInt.
     */
    private static synchronized long get(String pName, long defVal, boolean common)
    {
        try
        {
            SharedPreferences settings = getSharedPreferences(common);
            return settings.getLong(pName, defVal);
        }
        catch (Exception e) {}
        return defVal;
    }
}

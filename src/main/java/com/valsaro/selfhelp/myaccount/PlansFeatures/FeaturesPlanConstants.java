/*
 * Defines the string keys and values that the plan and feature screens pass to each other in
 * Intent extras. Most keys are the shared package prefix followed by a field name, so every one is
 * a distinct fully qualified string. A few constants are plain values rather than keys: the
 * effective-time values, the feature action values and a service error code. These carry no
 * prefix.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures;

/**
 * Intent extra keys and values shared by the plan and feature screens.
 */
public class FeaturesPlanConstants {
    /**
     * This is an error code value, not an extra key, which is why it is not built from the prefix.
     */
    public static final String PIN_INVALID_ERROR_CODE = "DAO_AUTH-00002";
    /**
     * Each key below is built as P plus a name, so MSISDN becomes "com.valsaro.selfhelp.MSISDN".
     * Changing P changes every key at once.
     */
    private static final String P = "com.valsaro.selfhelp."; // Package

    public static final String MSISDN = P + "MSISDN";
    public static final String MSISDN_NAME = P + "MSISDN_NAME";
    public static final String FEATURE_ID = P + "FEATURE_ID";
    public static final String FEATURE_DESCRIPTION = P + "FEATURE_DESCRIPTION";
    public static final String FEATURE_LONG_DESCRIPTION = P + "FEATURE_LONG_DESCRIPTION";
    public static final String FEATURE_PRICE = P + "FEATURE_PRICE";
    public static final String FEATURE_CURRENT = P + "FEATURE_CURRENT";
    public static final String FEATURE_CONFLICTS = P + "FEATURE_CONFLICTS";
    /**
     * NOW and FUTURE are values stored under some key, not keys themselves, so they stay
     * unprefixed.
     */
    public static final String FEATURE_EFFECTIVE_NOW = "NOW";
    public static final String FEATURE_EFFECTIVE_FUTURE = "FUTURE";
    public static final String FEATURE_PRORATED_PRICE = P + "FEATURE_PRORATED_PRICE";

    public static final String FEATURE_IS_DATA_SOC = P + "FEATURE_IS_DATA_SOC";
    public static final String PAID_STATUS = P + "PAID_STATUS";
    public static final String PIN = P + "PIN";
    public static final String RETURN_TO = P + "RETURN_TO";
    public static final String DATA_UPSELL = P + "DATA_UPSELL";

    public static final String RATE_PLAN_ID = P + "RATE_PLAN_ID";
    public static final String RATE_PLAN_DESCRIPTION = P + "RATE_PLAN_DESCRIPTION";
    public static final String RATE_PLAN_LONG_DESCRIPTION = P + "RATE_PLAN_LONG_DESCRIPTION";
    public static final String RATE_PLAN_PRICE = P + "RATE_PLAN_PRICE";
    public static final String RATE_PLAN_TOTAL_PRICE = P + "RATE_PLAN_TOTAL_PRICE";
    public static final String RATE_PLAN_ADDITIONAL_FEATURES_PRICE = P + "RATE_PLAN_ADDITIONAL_FEATURES_PRICE";
    public static final String RATE_PLAN_ADDITIONAL_FEATURES_DESCRIPTION = P + "RATE_PLAN_ADDITIONAL_FEATURES_DESCRIPTION";
    /**
     * The key text ("RATE_PLAN_AVAILABLE_FOR_ACTIVATION_ONLY_PLAN") does not match the constant
     * name, so always refer to the constant rather than rebuilding the string from its name.
     */
    public static final String RATE_PLAN_ACTIVATION_ONLY_PLAN = P + "RATE_PLAN_AVAILABLE_FOR_ACTIVATION_ONLY_PLAN";
    public static final String RATE_PLAN_DISCONTINUED = P + "RATE_PLAN_DISCONTINUED";
    public static final String RATE_PLAN_CURRENT_MONTHLY = P + "RATE_PLAN_CURRENT_MONTHLY";
    public static final String RATE_PLAN_ELIGIBLE_MONTHLY = P + "RATE_PLAN_ELIGIBLE_MONTHLY";
    public static final String RATE_PLAN_SUFFICIENT_BALANCE = P + "RATE_PLAN_SUFFICIENT_BALANCE";

    /**
     * These action values are compared or sent as bare words, so they carry no package prefix.
     */
    public static final String FEATURE_ACTION_CANCEL = "CANCEL";
    public static final String FEATURE_ACTION_ADD = "ADD";
    public static final String FEATURE_ACTION_REMOVE = "REMOVE";
}

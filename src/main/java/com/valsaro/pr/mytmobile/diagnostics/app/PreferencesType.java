/*
 * Lists nine preference categories, from analytics to upload-report backoff, as enum constants.
 */
package com.valsaro.pr.mytmobile.diagnostics.app;

public enum PreferencesType {
    ANALYTICS, CORE, NOTIFICATION, SCHEDULER, BLUETOOTH,
    POWER_SAVER, WIFI, CONFIGURATION_BACKOFF, UPLOAD_REPORTS_BACKOFF
}

/*
 * Four modes a diagnostics request can carry, including UNKNOWN for unrecognized values.
 */
package com.valsaro.pr.mytmobile.diagnostics.diagnostic;

public enum DiagnosticMode {

    UNKNOWN, NORMAL, SCHEDULED, SINGLE_TEST

}

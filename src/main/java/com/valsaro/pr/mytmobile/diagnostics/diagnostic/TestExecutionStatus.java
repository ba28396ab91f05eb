/*
 * Progress states of test execution: NONE, RUNNING and COMPLETED.
 */
package com.valsaro.pr.mytmobile.diagnostics.diagnostic;

public enum TestExecutionStatus {

    NONE, RUNNING, COMPLETED

}

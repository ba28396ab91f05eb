package com.valsaro.pr.mytmobile.issueassist.base.service;

/**
 * Types of actions which can be performed by {@link com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistService}.
 *
 */
public enum IssueAssistServiceAction {

	/**
	 * Declaration order fixes ordinal() values; reordering changes them.
	 */
	COVERAGE_INITIALIZATION,

	ACTIVE_MEASUREMENT,

	PASSIVE_MEASURMENT

}

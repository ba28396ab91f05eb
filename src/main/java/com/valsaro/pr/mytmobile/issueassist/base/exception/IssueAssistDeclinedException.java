package com.valsaro.pr.mytmobile.issueassist.base.exception;

/**
 * Report generation exception signalling that Issue Assist was declined.
 */
public class IssueAssistDeclinedException extends ReportGenerationException {
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with specified detailed message.
	 */
	public IssueAssistDeclinedException(String message) {
		// Because this extends ReportGenerationException, code that catches that type also catches
		// a declined Issue Assist.
		super(message);
	}

	/**
	 * Constructor with specified exception cause and detailed message.
	 */
	public IssueAssistDeclinedException(String message, Throwable cause) {
		super(message, cause);
	}
}

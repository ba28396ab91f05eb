/*
 * Checked exception whose message is "Unknown action: " followed by the given action.
 */
package com.valsaro.pr.mytmobile.base.service;

public class UnknownActionException extends Exception {

	private static final long serialVersionUID = 1l;

	public UnknownActionException(String action) {
		super("Unknown action: " + action);
	}
}

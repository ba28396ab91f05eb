/*
 * Forwards log text to a static listener, dropping it when none is set.
 */
package com.ixnotec.s4lib;

final class SILog {
	static IS4Listener listener;

	private SILog() {
	}

	static void logText(String message) {
		if (listener != null) {
			listener.provisionMessage(message);
		}
	}
}

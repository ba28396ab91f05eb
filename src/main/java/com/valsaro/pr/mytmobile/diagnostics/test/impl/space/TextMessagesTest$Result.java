/*
 * Immutable, serializable pair of SMS counts produced by the text messages test.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import java.io.Serializable;

public final class TextMessagesTest$Result implements Serializable {
	private static final long serialVersionUID = 8711682584612664730L;

	private final int sent;
	private final int received;
	
	/**
	 * Received comes first, then sent, unlike the field order; swapping the arguments swaps the
	 * counts.
	 */
	TextMessagesTest$Result(final int received, final int sent) {
		this.sent = sent;
		this.received = received;
	}
	
	public int getReceived() {
		return received;
	}
	
	public int getSent() {
		return sent;
	}
}

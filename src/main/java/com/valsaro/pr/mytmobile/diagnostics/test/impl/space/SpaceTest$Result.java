/*
 * Immutable, serializable pair of storage readings that the space test hands to its result, with a
 * getter for each.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import java.io.Serializable;

public final class SpaceTest$Result implements Serializable {
	private static final long serialVersionUID = -8560346519996414134L;
	
	private final SpaceInfo internalStorage;
	/**
	 * Null when no SD card was found or mounted.
	 */
	private final SpaceInfo externalStorage;
	
	SpaceTest$Result(final SpaceInfo internalStorage, final SpaceInfo externalStorage) {
		this.internalStorage = internalStorage;
		this.externalStorage = externalStorage;
	}
	
	public SpaceInfo getExternalStorage() {
		return externalStorage;
	}
	
	public SpaceInfo getInternalStorage() {
		return internalStorage;
	}
}

/*
 * Serializable settings for the space test: minimum internal free percentage, minimum SD-card free
 * space and SD-card paths to search.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import java.io.Serializable;

class SpaceTest$Parameters implements Serializable {
	private static final long serialVersionUID = -4709280531495728982L;
	
	int minInternalFreeSpace; // in percents
	long minExternalFreeSpace;
    String[] sdCardPaths;
    
    private SpaceTest$Parameters() {}
}

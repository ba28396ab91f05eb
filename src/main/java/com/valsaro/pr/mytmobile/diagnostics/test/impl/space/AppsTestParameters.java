/*
 * Holds the one limit on non-system installed apps that AppsInfoTest enforces.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import java.io.Serializable;

public final class AppsTestParameters implements Serializable {
	private static final long serialVersionUID = 8171808745653553211L;

	int maxInstalledApps;
}

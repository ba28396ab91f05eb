/*
 * An immutable, serializable pair of free and total space values. It offers helpers that format
 * each value through SizeFormatter and give the free share as a percentage through MathUtils.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import android.content.Context;

import java.io.Serializable;

import unnamed.MathUtils;
import unnamed.SizeFormatter;

public class SpaceInfo implements Serializable {
    private static final long serialVersionUID = -5898936962976592003L;
    private final long freeSpace;
    private final long totalSpace;

    public SpaceInfo(final long freeSpace, final long totalSpace) {
        this.freeSpace = freeSpace;
        this.totalSpace = totalSpace;
    }

    public long getFreeSpace() {
        return this.freeSpace;
    }

    public long getTotalSpace() {
        return this.totalSpace;
    }

    public String getFormattedFreeSpace(final Context context) {
        return SizeFormatter.formatSize(context, getFreeSpace());
    }

    public String getFormattedTotalSpace(final Context context) {
        return SizeFormatter.formatSize(context, getTotalSpace());
    }

    /**
     * Passes free space as the first argument and total space as the second to
     * MathUtils.calculatePercent, so the figure is the free share of the total.
     */
    public int getFreeSpacePercents() {
        return MathUtils.calculatePercent(getFreeSpace(), getTotalSpace());
    }
}

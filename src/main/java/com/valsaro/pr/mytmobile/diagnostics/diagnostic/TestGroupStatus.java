/*
 * Grades a test group's percentage score into five ordered statuses, each holding a caption string
 * resource, a threshold and a percentage to show. forPercent maps a score to a status. getMax and
 * getMin compare statuses by declaration order, so the order UNKNOWN, POOR, AVERAGE, GOOD,
 * EXCELLENT must be kept.
 */
package com.valsaro.pr.mytmobile.diagnostics.diagnostic;

import com.valsaro.selfhelp.R;

public enum TestGroupStatus {

    UNKNOWN(R.string.group_status_unknown, 0, 0),
    POOR(R.string.group_status_poor, 0, 20),
    AVERAGE(R.string.group_status_average, 50, 50),
    GOOD(R.string.group_status_good, 80, 75),
    EXCELLENT(R.string.group_status_excellent, 100, 100);

    private final int captionResId;
    private final int percentThreshold;
    private final int percentsToShow;

    TestGroupStatus(int captionResId, int percentThreshold, int percentsToShow) {
        this.captionResId = captionResId;
        this.percentThreshold = percentThreshold;
        this.percentsToShow = percentsToShow;
    }

    /**
     * Only exactly 100 gives EXCELLENT; 81 to 99 and anything above 100 give GOOD, 51 to 80
     * AVERAGE, 0 to 50 POOR and negatives UNKNOWN. For example, 80 is not above GOOD's threshold
     * of 80, so it falls to AVERAGE.
     */
    public static TestGroupStatus forPercent(int percent) {
        TestGroupStatus res;

        if (percent < 0) {
            res = UNKNOWN;
        } else if (percent == EXCELLENT.getPercentThreshold()) {
            res = EXCELLENT;
        } else if (percent > GOOD.getPercentThreshold()) {
            res = GOOD;
        } else if (percent > AVERAGE.getPercentThreshold()) {
            res = AVERAGE;
        } else {
            res = POOR;
        }

        return res;
    }

    public static TestGroupStatus getMax(TestGroupStatus status1, TestGroupStatus status2) {
        int index = Math.max(status1.ordinal(), status2.ordinal());

        return values()[index];
    }

    public static TestGroupStatus getMin(TestGroupStatus status1, TestGroupStatus status2) {
        int index = Math.min(status1.ordinal(), status2.ordinal());

        return values()[index];
    }

    public int getCaptionResId() {
        return captionResId;
    }

    public int getPercentThreshold() {
        return percentThreshold;
    }

    public int getPercentToShow() {
        return percentsToShow;
    }
}

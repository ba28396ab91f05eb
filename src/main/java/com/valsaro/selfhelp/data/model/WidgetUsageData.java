/*
 * Holds minute and message usage as raw strings and turns them into integers with
 * Utils.parseNumberValue. Each derived value is parsed again on every call rather than cached.
 * Overage, total and unlimited checks are built on those parsed values.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

public class WidgetUsageData extends DataObject {

    private String usedMinutes;
    private String remainingMinutes;
    private String usedMessages;
    private String remainingMessages;

    public WidgetUsageData() {
        super(DataObjectType.WIDGET_USAGE_DATA);
    }

    public void setUsedMinutes(String minutes) {
        usedMinutes = minutes;
    }

    public String getUsedMinutes() {
        return usedMinutes;
    }

    public int getUsedMinutesInt() {
        return Utils.parseNumberValue(getUsedMinutes());
    }

    public void setRemainingMinutes(String minutes) {
        remainingMinutes = minutes;
    }

    public String getRemainingMinutes() {
        return remainingMinutes;
    }

    public int getRemainingMinutesInt() {
        return Utils.parseNumberValue(getRemainingMinutes());
    }

    /**
     * A negative remaining count is treated as overage. For example, a parsed remaining of -15
     * returns 15, while 20 returns 0.
     */
    public int getMinutesOverageInt() {
        int remaining = getRemainingMinutesInt();
        if(remaining >= 0) {
            return 0;
        }
        else {
            return -remaining;
        }
    }

    /**
     * Sums the parsed values. For example, 120 used plus 380 remaining gives 500, and 550 used
     * plus -50 remaining also gives 500.
     */
    public int getTotalMinutesInt() {
        return getUsedMinutesInt() + getRemainingMinutesInt();
    }

    /**
     * The check is on the summed total: 99999 or more counts as unlimited, so 100000 does and
     * 99998 does not.
     */
    public boolean isMinutesUnlimited() {
        return getTotalMinutesInt() >= 99999;
    }

    public void setUsedMessages(String messages) {
        usedMessages = messages;
    }

    /**
     * Messages have no string getter; this parses the stored field directly.
     */
    public int getUsedMessagesInt() {
        return Utils.parseNumberValue(usedMessages);
    }

    public void setRemainingMessages(String messages) {
        remainingMessages = messages;
    }

    public int getRemainingMessagesInt() {
        return Utils.parseNumberValue(remainingMessages);
    }

    public int getMessagesOverageInt() {
        int remaining = getRemainingMessagesInt();
        if(remaining >= 0) {
            return 0;
        }
        else {
            return -remaining;
        }
    }

    public int getTotalMessagesInt() {
        return getUsedMessagesInt() + getRemainingMessagesInt();
    }

    /**
     * Uses the same 99999 threshold on the message total as the minute check.
     */
    public boolean isMessgaesUnlimited() {
        return getTotalMessagesInt() >= 99999;
    }
}

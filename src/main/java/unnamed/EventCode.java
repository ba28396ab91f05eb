package unnamed;

import com.valsaro.pr.mytmobile.data.ReportIssueData;

/**
 * A network event Issue Assist records, by the issue type code of {@link ReportIssueData}.
 */
public enum EventCode {
    DROPPED_CALL(ReportIssueData.ERROR_TYPE_DROPPED_CALL),
    CALL_SETUP_FAILURE(ReportIssueData.ERROR_TYPE_CALL_SETUP_FAILURE),
    DATA_SESSION_SETUP_FAILURE(ReportIssueData.ERROR_TYPE_DATA_SESSION_SETUP_FAILURE),
    DROPPED_DATA_SESSION(ReportIssueData.ERROR_TYPE_DROPPED_DATA_SESSION),
    NO_COVERAGE(ReportIssueData.ERROR_TYPE_NO_COVERAGE),
    WIFI_CALL_DROP(ReportIssueData.ERROR_TYPE_WIFI_CALL_DROP),
    WIFI_CALL_SETUP_FAILURE(ReportIssueData.ERROR_TYPE_WIFI_CALL_SETUP_FAILURE),
    ENTER_ROAMING(ReportIssueData.ERROR_TYPE_ENTER_ROAMING),
    AIRPLANE_MODE_ON(ReportIssueData.ERROR_TYPE_AIRPLANE_MODE_ON),
    AIRPLANE_MODE_OFF(ReportIssueData.ERROR_TYPE_AIRPLANE_MODE_OFF);

    private final int code;

    EventCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The event with the given code, or null for an unknown code.
     */
    public static EventCode fromCode(int code) {
        for (EventCode eventCode : values()) {
            if (eventCode.code == code) {
                return eventCode;
            }
        }
        return null;
    }
}

package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

public class PaperlessStatusData extends DataObject {
    // Internal representation of the paperless billing status code returned by the backend
    public final static int PBSTATUS_REGISTER = 0;
    public final static int PBSTATUS_UPDATE = 1;
    public final static int PBSTATUS_PENDING = 2;

    private boolean textReminderEnabled;
    private String email;
    private String pbStatus;

    public PaperlessStatusData() {
        super(DataObjectType.GET_PAPERLESS_STATUS_DATA);
    }

    public void setPbStatus(String pbStatus) {
        this.pbStatus = pbStatus;
    }

    /**
     * The raw status letter as set. getPbStatus maps it to one of the PBSTATUS constants.
     */
    public String getPbStatusCode() {
        return pbStatus;
    }

    public int getPbStatus() {
        // The PBStatus code is converted to
        // R, B, C, E fields must have value of 2
        // P, A fields must have value of 1
        // blank or F fields must have value of 0


        int status = PBSTATUS_REGISTER;
        // Any code not listed below, such as "X" or a lowercase "r", keeps the starting value
        // PBSTATUS_REGISTER.
        String s = getPbStatusCode();

        // The blank test comes first. All the letter matches that follow are exact and
        // case-sensitive.
        if (Utils.isBlank(s) ||
                s.equals("F")) {

            status = PBSTATUS_REGISTER;

        } else if (
                s.equals("R") ||
                        s.equals("B") ||
                        s.equals("C") ||
                        s.equals("E")
                ) {

            status = PBSTATUS_PENDING;

        } else if (
                s.equals("P") ||
                        s.equals("A")
                ) {

            status = PBSTATUS_UPDATE;
        }
        return status;
    }

    public void setTextReminderEnabled(boolean textReminderEnabled) {
        this.textReminderEnabled = textReminderEnabled;
    }

    public boolean isTextReminderEnabled() {
        return textReminderEnabled;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

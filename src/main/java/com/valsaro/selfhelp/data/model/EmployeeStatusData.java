/*
 * Holds a user's employee status as one of three int codes, starting at 0 (UNKNOWN) until
 * setEmployeeStatus is called. isEmployee is true only for the value 1; UNKNOWN, NOT_EMPLOYEE and
 * any other number read as not an employee.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

/**
 * Data object to store a user's employee status
 */
public class EmployeeStatusData extends DataObject {
    public static final int UNKNOWN = 0;
    public static final int EMPLOYEE = 1;
    public static final int NOT_EMPLOYEE = 2;

    private int employeeStatus;

    public EmployeeStatusData() {
        super(DataObjectType.EMPLOYEE_STATUS_DATA);
    }

    public void setEmployeeStatus(int aStatus) {
        employeeStatus = aStatus;
    }

    public int getEmployeeStatus() {
        return employeeStatus;
    }

    public boolean isEmployee() {
        return employeeStatus == EMPLOYEE;
    }
}

/*
 * Plain holder for a payment summary: current balance, due date, account type, flex balance,
 * past-due flag, next bill cycle start date and an as-of time. Every value is set through its own
 * setter and stored without parsing or checking. Strings start null and the flag starts false
 * until set.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

public class WidgetPaymentData extends DataObject {

    private String currentBalance;
    private String paymentDueDate;
    private AccountType accountType;
    private String flexAccountBalance;
    /**
     * Written by setIsAccountOverdue and read by getIsAccountOverdue; the overdue and past-due
     * names refer to this one flag.
     */
    private boolean isAccountPastDue;
    private String nextBillCycleStartDate;
    private String asOfTime;

    public WidgetPaymentData() {
        super(DataObjectType.WIDGET_PAYMENT_DATA);
    }

    public void setCurrentBalance(String balance) {
        currentBalance = balance;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setPaymentDueDate(String date) {
        paymentDueDate = date;
    }

    public String getPaymentDueDate() {
        return paymentDueDate;
    }

    public void setAccountType(AccountType type) {
        accountType = type;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setFlexAccountBalance(String balance) {
        flexAccountBalance = balance;
    }

    public String getFlexAccountBalance() {
        return flexAccountBalance;
    }

    public void setIsAccountOverdue(boolean isPastDue) {
        isAccountPastDue = isPastDue;
    }

    public boolean getIsAccountOverdue() {
        return isAccountPastDue;
    }

    public void setNextBillCycleStartDate(String date) {
        nextBillCycleStartDate = date;
    }

    public String getNextBillCycleStartDate() {
        return nextBillCycleStartDate;
    }

    /**
     * Stores whatever string it is given; nothing here reads the clock.
     */
    public void setAsOfTime(String now) {
        asOfTime = now;
    }

    public String getAsOfTime() {
        return asOfTime;
    }
}

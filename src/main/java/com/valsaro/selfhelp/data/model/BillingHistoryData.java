/*
 * Keeps an ordered list of per-bill detail objects in insertion order. Callers add entries, may
 * replace one at an existing index, and read details or their end dates by index.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;
import java.util.Date;

public class BillingHistoryData extends DataObject {
    private final ArrayList<BillingHistoryDetailData> mBillingHistory;

    public BillingHistoryData() {
        super(DataObject.DataObjectType.BILLING_HISTORY_DATA);

        mBillingHistory = new ArrayList<BillingHistoryDetailData>();
    }

    public void addHistoryDetail(BillingHistoryDetailData b) {
        mBillingHistory.add(b);
    }

    /**
     * Replaces an entry and cannot append. The index must be in 0..getHistoryCount()-1, or
     * List.set throws IndexOutOfBoundsException.
     */
    public void setHistoryDetail(int index, BillingHistoryDetailData b) {
        mBillingHistory.set(index, b);
    }

    public int getHistoryCount() {
        return mBillingHistory.size();
    }

    /**
     * Same bounds as getDetail. Returns null if that detail's end date was never set.
     */
    public Date getHistoryEndDate(int index) {
        return mBillingHistory.get(index).getEndDate();
    }

    public BillingHistoryDetailData getDetail(int index) {
        return mBillingHistory.get(index);
    }

}

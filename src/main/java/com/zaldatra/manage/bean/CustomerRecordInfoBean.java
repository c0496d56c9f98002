/*
 * Holds one dated row of subscription counts for a business, read and written only through
 * accessors. CustomGetResultInfoBean carries a list of these rows as its data.
 */
package com.zaldatra.manage.bean;

public class CustomerRecordInfoBean {

    private int id;
    private int businessId;
    /**
     * date is a long with no unit or time zone fixed by this class, and it defaults to 0.
     */
    private long date;
    private int newsubCnt;
    private int unsubCnt;
    /**
     * No arithmetic ties the four count fields together here. Each one holds exactly what its
     * setter was given, and nothing stops a count from being negative.
     */
    private int reallySubCnt;
    private int totSubCnt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getNewsubCnt() {
        return newsubCnt;
    }

    public void setNewsubCnt(int newsubCnt) {
        this.newsubCnt = newsubCnt;
    }

    public int getUnsubCnt() {
        return unsubCnt;
    }

    public void setUnsubCnt(int unsubCnt) {
        this.unsubCnt = unsubCnt;
    }

    public int getReallySubCnt() {
        return reallySubCnt;
    }

    public void setReallySubCnt(int reallySubCnt) {
        this.reallySubCnt = reallySubCnt;
    }

    public int getTotSubCnt() {
        return totSubCnt;
    }

    public void setTotSubCnt(int totSubCnt) {
        this.totSubCnt = totSubCnt;
    }
}

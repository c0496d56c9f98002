/*
 * Holds three independent int counts, each defaulting to 0 and read and written through plain
 * accessors. Nothing totals or validates them.
 */
package com.zaldatra.manage.bean;

public class OrderCountInfoBean {

    /**
     * No setter keeps these counts consistent with each other or non-negative. Each one stores
     * exactly the int it is given.
     */
    private int vipCount;
    private int outsellCount;
    private int reserveCount;

    public int getVipCount() {
        return vipCount;
    }

    public void setVipCount(int vipCount) {
        this.vipCount = vipCount;
    }

    public int getOutsellCount() {
        return outsellCount;
    }

    public void setOutsellCount(int outsellCount) {
        this.outsellCount = outsellCount;
    }

    public int getReserveCount() {
        return reserveCount;
    }

    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }
}

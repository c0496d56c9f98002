/*
 * Bundles a list of OrderPaymentInfoBean with a double sum and an int count, each set
 * independently through its own setter.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class GetPaymentMoneyOrdersBean {
    private List<OrderPaymentInfoBean> orderList;
    /**
     * moneySum is stored separately from orderList and is never recomputed from it. Like any
     * double, it holds most decimal amounts only approximately.
     */
    private double moneySum;
    private int orderCount;

    public GetPaymentMoneyOrdersBean(){}

    public List<OrderPaymentInfoBean> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderPaymentInfoBean> orderList) {
        this.orderList = orderList;
    }

    public double getMoneySum() {
        return moneySum;
    }

    public void setMoneySum(double moneySum) {
        this.moneySum = moneySum;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}

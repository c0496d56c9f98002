/*
 * Carries a customer statistics result: three int totals next to a list of CustomerRecordInfoBean
 * rows, all set and read through plain accessors.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class CustomGetResultInfoBean {

    private int allCustomer;
    private int wxCustomer;
    /**
     * count is stored separately from data, so nothing keeps it equal to data.size(). A null or
     * empty list can sit beside any count.
     */
    private int count;
    private List<CustomerRecordInfoBean> data;

    public int getAllCustomer() {
        return allCustomer;
    }

    public void setAllCustomer(int allCustomer) {
        this.allCustomer = allCustomer;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<CustomerRecordInfoBean> getData() {
        return data;
    }

    public void setData(List<CustomerRecordInfoBean> data) {
        this.data = data;
    }

    public int getWxCustomer() {
        return wxCustomer;
    }

    public void setWxCustomer(int wxCustomer) {
        this.wxCustomer = wxCustomer;
    }
}

/*
 * Carries the three parts of a login result: one BusinessInfoBean, one UserInfoBean and a list of
 * StoreInfoBean. Each is null until its setter runs.
 */
package com.zaldatra.manage.bean;

import java.util.List;

/**
 * 登录后返回结果
 */
public class LoginResultInfoBean {
    /**
     * The field name is all lower case after the first word, so its accessors are getBusinessinfo
     * and setBusinessinfo. Name-based mapping therefore sees the property as businessinfo.
     */
    private BusinessInfoBean businessinfo;
    private UserInfoBean clerk;
    private List<StoreInfoBean> stores;

    public List<StoreInfoBean> getStores() {
        return stores;
    }

    public void setStores(List<StoreInfoBean> stores) {
        this.stores = stores;
    }

    public BusinessInfoBean getBusinessinfo() {
        return businessinfo;
    }

    public void setBusinessinfo(BusinessInfoBean businessinfo) {
        this.businessinfo = businessinfo;
    }

    public UserInfoBean getClerk() {
        return clerk;
    }

    public void setClerk(UserInfoBean clerk) {
        this.clerk = clerk;
    }
}

/*
 * Carries one push message as a plain bean: a type string, an operate string, an untyped info
 * payload, and numeric id, status, businessId, storeId and day fields. The String constants list
 * the type and operate values defined alongside these fields. The class never compares against
 * them itself, so any dispatch on type and operate happens in calling code.
 */
package com.zaldatra.manage.bean;

public class PushMessageInfoBean {

    /**
     * Type values are case-sensitive strings mixing snake_case, camelCase and single words, so any
     * comparison must match them exactly.
     */
    public static final String TYPE_ORDER_VIP = "vip_order";
    @SuppressWarnings("unused")
    public static final String TYPE_ORDER_OUTSELL = "outsell_order";
    public static final String TYPE_PRODUCT = "produce";
    public static final String TYPE_CATEGORY = "produce_category";
    public static final String TYPE_STOREROOM = "room";
    public static final String TYPE_SEAT = "seat";
    public static final String TYPE_SEAT_CATEGORY = "seat_category";
    public static final String TYPE_STORE = "store";
    public static final String TYPE_STORE_ACCOUNT = "storeAccount";
    public static final String TYPE_CUSTOMER = "customer";
    public static final String TYPE_RESERVE = "reserve";
    public static final String TYPE_WX_AUTH_SERVICE = "wxAuthService";
    public static final String TYPE_WEB_MSG = "web";
    public static final String TYPE_WX_VALIDITY = "wxValidity";
    public static final String TYPE_PRINT = "print";
    public static final String TYPE_DAILY_SUGGESTION = "dailySuggestion"; // 每日菜品推荐
    /**
     * Operate values are also exact strings, so case and hyphens matter; for example,
     * "update-item" is a different operate from "update".
     */
    public static final String OPERATE_NEW = "new";
    public static final String OPERATE_UPDATE = "update";
    public static final String OPERATE_ITEM = "update-item";
    public static final String OPERATE_DELETE = "delete";

    // 订单状态改变
    public static final String OPERATE_PAY = "pay";
    public static final String OPERATE_ACCEPT = "accept";
    public static final String OPERATE_DINNER = "dinner";
    public static final String OPERATE_CHECKOUT = "checkout";
    public static final String OPERATE_REFUSE = "refuse";
    public static final String OPERATE_DELIVERY = "delivery";
    public static final String PRINT_OPERATE_SUCCESS = "print-success";
    public static final String PRINT_OPERATE_ERROR = "print-error";
    public static final String PRINT_OPERATE_UNBIND = "print-unbind"; // 没有绑定打印机

    private int id;
    private String type;
    private String operate;
    /**
     * Declared as Object, so readers must check or cast its runtime type before use; nothing here
     * fixes what it holds for a given type.
     */
    private Object info;
    private int status;
    private int businessId;
    private int storeId;
    private int day;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}

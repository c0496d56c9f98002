/*
 * Mutable holder for one pushed order message: the business, store, order and seats it concerns,
 * the order kind in type, the operation in operateType, who started it in operatePerson, and the
 * order details in info. The public string constants are named for those three text fields, but no
 * setter checks its argument against them.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class PushOrderInfoBean {
	
	/**
	 * Several of these values are the same strings as in PushReserveInfoBean ("update", "accept",
	 * "refuse" and both person values), so a string test written against one class also matches
	 * the other.
	 */
	public static final String OPERATE_NEW = "new";
	public static final String OPERATE_UPDATE = "update";
	public static final String OPERATE_DELETE = "delete";
	public static final String OPERATE_ACCEPT = "accept";
	public static final String OPERATE_PAY = "pay";
	public static final String OPERATE_DINNER = "dinner";
	/**
	 * The constant is named ITEM but its value is "update-item", so compare against the constant
	 * rather than a literal built from the name.
	 */
	public static final String OPERATE_ITEM = "update-item";
	public static final String OPERATE_CHECKOUT = "checkout";
	public static final String OPERATE_REFUSE = "refuse";
	public static final String OPERATE_PERSON_USER = "user-operation";
	public static final String OPERATE_PERSON_STORE = "store-operation";
	public static final String OPERATE_DELIVERY = "delivery";
	
	public static final String TYPE_NORMAL = "normal-order";
	public static final String TYPE_VIP_ORDER = "vip-order";
	public static final String TYPE_OUTSELL = "outsell-order";
	
	private String type;
	private OrderBaseInfoBean info;
	/**
	 * The ids are primitives, so an id that was never set reads 0 rather than null.
	 */
	private int businessId;
	private int storeId;
	private int orderId;
	/**
	 * Null until set, and getSeats returns this same list, so changes made through the returned
	 * list change the message.
	 */
	private List<Integer> seats;
	private String operateType;
	
	/**
	 *推送的消息 是谁发起的操作
	 */
	private String operatePerson;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOperatePerson() {
		return operatePerson;
	}
	public void setOperatePerson(String operatePerson) {
		this.operatePerson = operatePerson;
	}
	public OrderBaseInfoBean getInfo() {
		return info;
	}
	public void setInfo(OrderBaseInfoBean info) {
		this.info = info;
	}
	public int getBusinessId() {
		return businessId;
	}
	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public List<Integer> getSeats() {
		return seats;
	}
	public void setSeats(List<Integer> seats) {
		this.seats = seats;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
}

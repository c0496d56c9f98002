/*
 * Mutable holder for one pushed reservation message: business and store ids, the reservation order
 * id, a single seat number, a time value, the operation in operateType, who started it in
 * operatePerson, and details in info. Unlike the order message it keeps one int seat rather than a
 * list, and nothing checks assigned strings against the constants.
 */
package com.zaldatra.manage.bean;

public class PushReserveInfoBean {
	
	public static final String OPERATE_UPDATE = "update";
	public static final String OPERATE_ACCEPT = "accept";
	public static final String OPERATE_CANCEL = "cancel";
	public static final String OPERATE_REFUSE = "refuse";
	public static final String OPERATE_PERSON_STORE = "store-operation";
	public static final String OPERATE_PERSON_USER = "user-operation";
	
	private int businessId;
	private int storeId;
	
	/**
	 *推送的消息 是谁发起的操作
	 */
	private String operatePerson;
	
	/**
	 * A single int, so an unset seat reads 0.
	 */
	private int seat;
	/**
	 * A primitive long with no unit stated in this class; it is 0 until set.
	 */
	private long time;
	private ReserveBaseInfoBean info;
	private String operateType;
	private int reserveOrderId;
	
	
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
	public String getOperatePerson() {
		return operatePerson;
	}
	public void setOperatePerson(String operatePerson) {
		this.operatePerson = operatePerson;
	}
	public int getSeat() {
		return seat;
	}
	public void setSeat(int seat) {
		this.seat = seat;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public ReserveBaseInfoBean getInfo() {
		return info;
	}
	public void setInfo(ReserveBaseInfoBean info) {
		this.info = info;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	public int getReserveOrderId() {
		return reserveOrderId;
	}
	public void setReserveOrderId(int reserveOrderId) {
		this.reserveOrderId = reserveOrderId;
	}
	
}

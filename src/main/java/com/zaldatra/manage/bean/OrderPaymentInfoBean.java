package com.zaldatra.manage.bean;

public class OrderPaymentInfoBean {
	private int id;
	private int bizOrderId;
	private int orderType;
	private int storeInnerOrder;
	private int serialNumber;
	private int orderStatus;
	private int status;
	private int money;
	private String moneyStr;
	private long createTime;

	public int getId() {
		return id;
	}
	public int getBizOrderId() {
		return bizOrderId;
	}
	public int getOrderType() {
		return orderType;
	}
	public int getStoreInnerOrder() {
		return storeInnerOrder;
	}
	public int getSerialNumber() {
		return serialNumber;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public int getStatus() {
		return status;
	}
	public int getMoney() {
		return money;
	}
	public String getMoneyStr() {
		return moneyStr;
	}
	public long getCreateTime() {
		return createTime;
	}
}

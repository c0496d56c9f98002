package com.zaldatra.manage.bean;

public class OrderBaseInfoBean {
	private int orderId;
	private long createTime;
	private String dinnerTime;
	private String takeOutTime;
	private String phone;
	private String addr;
	private String orderDetail;

	public int getOrderId() {
		return orderId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getDinnerTime() {
		return dinnerTime;
	}
	public String getTakeOutTime() {
		return takeOutTime;
	}
	public String getPhone() {
		return phone;
	}
	public String getAddr() {
		return addr;
	}
	public String getOrderDetail() {
		return orderDetail;
	}
}

package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.util.List;

public class ReservationInfoBean implements Serializable {
	private int id;
	private String clientName;
	private String clientPhone;
	private int clientSex;
	private int peopleNumber;
	private long reserveTime;
	private long createTime;
	private long orderTime;
	private long handleTime;
	private long finishTime;
	private int status;
	private String describe;
	private List<OrderItemBean> itemList;

	public int getId() {
		return id;
	}
	public String getClientName() {
		return clientName;
	}
	public String getClientPhone() {
		return clientPhone;
	}
	public int getClientSex() {
		return clientSex;
	}
	public int getPeopleNumber() {
		return peopleNumber;
	}
	public long getReserveTime() {
		return reserveTime;
	}
	public long getCreateTime() {
		return createTime;
	}
	public long getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}
	public long getHandleTime() {
		return handleTime;
	}
	public void setHandleTime(long handleTime) {
		this.handleTime = handleTime;
	}
	public long getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDescribe() {
		return describe;
	}
	public List<OrderItemBean> getItemList() {
		return itemList;
	}
}

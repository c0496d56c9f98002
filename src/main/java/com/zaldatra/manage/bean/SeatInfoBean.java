package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SeatInfoBean implements Serializable {
	private int id;
	private int businessId;
	private int storeId;
	private int categoryId;
	private String categoryName;
	private String name;
	private int order;
	private int maxPeopleCount;
	private BigDecimal minConsume;
	private BigDecimal addConsume;
	private BigDecimal addConsume100 = BigDecimal.ZERO;
	private boolean status;
	private int orderStatus;
	private int seat_use_statu;
	private int environmentType;
	private String describe;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getMaxPeopleCount() {
		return maxPeopleCount;
	}
	public void setMaxPeopleCount(int maxPeopleCount) {
		this.maxPeopleCount = maxPeopleCount;
	}
	public BigDecimal getMinConsume() {
		return minConsume;
	}
	public void setMinConsume(BigDecimal minConsume) {
		this.minConsume = minConsume;
	}
	public BigDecimal getAddConsume() {
		return addConsume;
	}
	public void setAddConsume(BigDecimal addConsume) {
		this.addConsume = addConsume;
	}
	public BigDecimal getAddConsume100() {
		return addConsume100;
	}
	public void setAddConsume100(BigDecimal addConsume100) {
		this.addConsume100 = addConsume100;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getSeat_use_statu() {
		return seat_use_statu;
	}
	public void setSeat_use_statu(int seat_use_statu) {
		this.seat_use_statu = seat_use_statu;
	}
	public int getEnvironmentType() {
		return environmentType;
	}
	public void setEnvironmentType(int environmentType) {
		this.environmentType = environmentType;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
}

/*
 * Mutable row of a VIP order report for one business, store and date. It holds counts as int and
 * money totals as BigDecimal, both for all VIP orders and for paid ones. The same type also serves
 * as the summary row in ReportVipOrderResultInfo.
 */
package com.zaldatra.manage.bean;

import java.math.BigDecimal;

public class ReportVipOrderItemInfoBean {
	private int id;
	private int businessId;
	private int storeId;
	private long date;
	
	/**
	 * Count fields are int and default to 0, while the matching Sum fields are BigDecimal and
	 * default to null, so adding to a sum that was never set throws NullPointerException.
	 */
	private int vipOrderAmount;
	private BigDecimal vipOrderSum;
	private int vipOrderPayAmount;
	private BigDecimal vipOrderPaySum;
	private int check;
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
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public int getVipOrderAmount() {
		return vipOrderAmount;
	}
	public void setVipOrderAmount(int vipOrderAmount) {
		this.vipOrderAmount = vipOrderAmount;
	}
	public BigDecimal getVipOrderSum() {
		return vipOrderSum;
	}
	public void setVipOrderSum(BigDecimal vipOrderSum) {
		this.vipOrderSum = vipOrderSum;
	}
	public int getVipOrderPayAmount() {
		return vipOrderPayAmount;
	}
	public void setVipOrderPayAmount(int vipOrderPayAmount) {
		this.vipOrderPayAmount = vipOrderPayAmount;
	}
	public BigDecimal getVipOrderPaySum() {
		return vipOrderPaySum;
	}
	public void setVipOrderPaySum(BigDecimal vipOrderPaySum) {
		this.vipOrderPaySum = vipOrderPaySum;
	}
	public int getCheck() {
		return check;
	}
	public void setCheck(int check) {
		this.check = check;
	}
	
}

package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class DailySuggestBean implements Serializable {
	private int businessId;
	private int storeId;
	private long date;
	private String title;
	private String abstractStr;
	private String content;
	private int readCnt;
	private int pv;
	private int orderCnt;
	private BigDecimal orderTotalMoney;
	private BigDecimal orderMoney;
	private BigDecimal accountMoney;

	public int getBusinessId() {
		return businessId;
	}
	public int getStoreId() {
		return storeId;
	}
	public long getDate() {
		return date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAbstractStr() {
		return abstractStr;
	}
	public void setAbstractStr(String abstractStr) {
		this.abstractStr = abstractStr;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getReadCnt() {
		return readCnt;
	}
	public void setReadCnt(int readCnt) {
		this.readCnt = readCnt;
	}
	public int getPv() {
		return pv;
	}
	public int getOrderCnt() {
		return orderCnt;
	}
	public BigDecimal getOrderTotalMoney() {
		return orderTotalMoney;
	}
	public BigDecimal getOrderMoney() {
		return orderMoney;
	}
	public BigDecimal getAccountMoney() {
		return accountMoney;
	}
}

package com.zaldatra.manage.bean;

import java.math.BigDecimal;

public class ReportOutSellItemInfoBean {
	private long date;
	private int takeoutOrderAmount;
	private BigDecimal takeoutOrderSum;
	private int takeoutOrderPayAmount;
	private BigDecimal takeoutOrderPaySum;
	private int check;

	public long getDate() {
		return date;
	}
	public int getTakeoutOrderAmount() {
		return takeoutOrderAmount;
	}
	public BigDecimal getTakeoutOrderSum() {
		return takeoutOrderSum;
	}
	public int getTakeoutOrderPayAmount() {
		return takeoutOrderPayAmount;
	}
	public BigDecimal getTakeoutOrderPaySum() {
		return takeoutOrderPaySum;
	}
	public int getCheck() {
		return check;
	}
}

package com.zaldatra.manage.bean;

import java.io.Serializable;

public class WdrPaymentMoneyBean implements Serializable {
	private int type;
	private String time;
	private long startTime;
	private long endTime;
	private long money;
	private String moneyStr;

	public int getType() {
		return type;
	}
	public String getTime() {
		return time;
	}
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public long getMoney() {
		return money;
	}
	public String getMoneyStr() {
		return moneyStr;
	}
}

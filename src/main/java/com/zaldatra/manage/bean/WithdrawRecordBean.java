package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class WithdrawRecordBean implements Serializable {
	private int id;
	private int storeAccountId;
	private String bank;
	private String payAccount;
	private String payAccountName;
	private String collBank;
	private String collPayAccount;
	private String collPayAccountName;
	private BigDecimal withdrawMoney;
	private BigDecimal poundage;
	private BigDecimal payment;
	private int orderCount;
	private long orderStatrtTime;
	private long orderEndTime;
	private String orderTime;
	private String describe;
	private int status;
	private long createTime;
	private long finishTime;

	public int getId() {
		return id;
	}
	public int getStoreAccountId() {
		return storeAccountId;
	}
	public String getBank() {
		return bank;
	}
	public String getPayAccount() {
		return payAccount;
	}
	public String getPayAccountName() {
		return payAccountName;
	}
	public String getCollBank() {
		return collBank;
	}
	public String getCollPayAccount() {
		return collPayAccount;
	}
	public String getCollPayAccountName() {
		return collPayAccountName;
	}
	public BigDecimal getWithdrawMoney() {
		return withdrawMoney;
	}
	public BigDecimal getPoundage() {
		return poundage;
	}
	public BigDecimal getPayment() {
		return payment;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public long getOrderStatrtTime() {
		return orderStatrtTime;
	}
	public long getOrderEndTime() {
		return orderEndTime;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public int getStatus() {
		return status;
	}
	public long getCreateTime() {
		return createTime;
	}
	public long getFinishTime() {
		return finishTime;
	}
}

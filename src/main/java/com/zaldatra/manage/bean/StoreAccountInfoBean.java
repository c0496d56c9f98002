package com.zaldatra.manage.bean;

public class StoreAccountInfoBean {
	private int id;
	private String bank;
	private String payAccount;
	private String payAccountName;
	private String password;
	private int status;
	private String checkDescribe;

	public int getId() {
		return id;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getPayAccount() {
		return payAccount;
	}
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}
	public String getPayAccountName() {
		return payAccountName;
	}
	public void setPayAccountName(String payAccountName) {
		this.payAccountName = payAccountName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getStatus() {
		return status;
	}
	public String getCheckDescribe() {
		return checkDescribe;
	}
}

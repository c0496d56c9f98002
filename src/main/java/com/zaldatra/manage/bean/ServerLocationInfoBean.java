package com.zaldatra.manage.bean;

public class ServerLocationInfoBean {
	private int bizid;
	private String email;
	private String server;
	private String loginId;

	public int getBizid() {
		return bizid;
	}
	public void setBizid(int bizid) {
		this.bizid = bizid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
}

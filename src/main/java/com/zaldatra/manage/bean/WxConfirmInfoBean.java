package com.zaldatra.manage.bean;

public class WxConfirmInfoBean {
	private int status;

	public int getStatus() {
		return status;
	}
}

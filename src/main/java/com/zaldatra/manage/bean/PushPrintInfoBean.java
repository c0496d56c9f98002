package com.zaldatra.manage.bean;

import java.io.Serializable;

public class PushPrintInfoBean implements Serializable {
	private String operateType;
	private String message;

	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}

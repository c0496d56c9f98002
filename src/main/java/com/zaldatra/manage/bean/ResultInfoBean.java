package com.zaldatra.manage.bean;

public class ResultInfoBean {
	private int code;
	private String value;
	private String message;

	public ResultInfoBean() {}
	public ResultInfoBean(int code, String message) {
		this.code = code;
		this.message = message;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isSuccess() {
		return code == 200;
	}
}

package com.zaldatra.manage.bean;

public class DataInfoBean {
	private int sid;
	private String dataType;
	private String data;
	private long updateTime;

	public DataInfoBean(int sid, String dataType) {
		this.sid = sid;
		this.dataType = dataType;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}

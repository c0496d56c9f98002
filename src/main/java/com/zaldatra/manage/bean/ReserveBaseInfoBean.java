package com.zaldatra.manage.bean;

public class ReserveBaseInfoBean {
	private int id;
	private String name;
	private String phone;
	private int peopleNumber;
	private long time;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public int getPeopleNumber() {
		return peopleNumber;
	}
	public long getTime() {
		return time;
	}
}

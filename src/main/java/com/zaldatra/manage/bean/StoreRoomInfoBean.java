package com.zaldatra.manage.bean;

public class StoreRoomInfoBean {
	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	@Override
	public String toString() {
		return name;
	}
}

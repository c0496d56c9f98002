package com.zaldatra.manage.bean;

public class SeatCategoryBean {
	private int id;
	private String name;
	private int order;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	@Override
	public String toString() {
		return name;
	}
}

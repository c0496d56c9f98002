package com.zaldatra.manage.bean;

public class CategoryInfoBean implements Comparable<CategoryInfoBean> {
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
	public int compareTo(CategoryInfoBean another) {
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}
}

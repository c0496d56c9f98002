package com.zaldatra.manage.bean;

import java.util.List;

public class OrderGetResultInfoBean {
	private List<OrderInfoBean> data;

	public List<OrderInfoBean> getData() {
		return data;
	}
}

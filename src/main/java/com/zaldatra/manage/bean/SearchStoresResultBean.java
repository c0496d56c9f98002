package com.zaldatra.manage.bean;

import java.util.List;

public class SearchStoresResultBean {
	private List<StoreInfoBean> data;

	public List<StoreInfoBean> getData() {
		return data;
	}
}

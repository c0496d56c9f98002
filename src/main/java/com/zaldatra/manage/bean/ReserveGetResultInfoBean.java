package com.zaldatra.manage.bean;

import java.util.List;

public class ReserveGetResultInfoBean {
	private List<ReservationInfoBean> data;

	public List<ReservationInfoBean> getData() {
		return data;
	}
}

/*
 * Pairs the list of VIP order report rows with one summary row of the same item type; both fields
 * are null until set and no total is derived here.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class ReportVipOrderResultInfo {
	private List<ReportVipOrderItemInfoBean> vipOrder;
	private ReportVipOrderItemInfoBean vipSum;
	public List<ReportVipOrderItemInfoBean> getVipOrder() {
		return vipOrder;
	}
	public void setVipOrder(List<ReportVipOrderItemInfoBean> vipOrder) {
		this.vipOrder = vipOrder;
	}
	public ReportVipOrderItemInfoBean getVipSum() {
		return vipSum;
	}
	public void setVipSum(ReportVipOrderItemInfoBean vipSum) {
		this.vipSum = vipSum;
	}
}

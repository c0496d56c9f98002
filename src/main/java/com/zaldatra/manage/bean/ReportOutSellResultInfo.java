/*
 * Pairs a list of outsell report rows with one summary row of the same item type; both stay null
 * until set, and nothing here computes the summary from the rows.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class ReportOutSellResultInfo {
	private List<ReportOutSellItemInfoBean> outsellOrder;
	private ReportOutSellItemInfoBean outsellSum;
	public List<ReportOutSellItemInfoBean> getOutsellOrder() {
		return outsellOrder;
	}
	public void setOutsellOrder(List<ReportOutSellItemInfoBean> outsellOrder) {
		this.outsellOrder = outsellOrder;
	}
	public ReportOutSellItemInfoBean getOutsellSum() {
		return outsellSum;
	}
	public void setOutsellSum(ReportOutSellItemInfoBean outsellSum) {
		this.outsellSum = outsellSum;
	}
}

/*
 * Lets a host screen read and set an order list's status filter, mark it stale, reload it and
 * search it.
 */
package com.zaldatra.manage.widget;

import android.os.Handler;

import java.util.List;

public interface ListOrderFragmentImp {
	List<String> getStatusItem();
	void setNeedUpdateFlag();
	String getStatusValue();
	void changeStatusValue(String status);
	void loadData(boolean refresh);
	void searchOrder(Handler doneHandler,String value);
}

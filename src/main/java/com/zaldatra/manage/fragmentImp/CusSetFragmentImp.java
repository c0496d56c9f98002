/*
 * Page contract covering loading with an optional refresh, an add action and submit.
 */
package com.zaldatra.manage.fragmentImp;

public interface CusSetFragmentImp {

	public void loadData(boolean isRefresh);

	public void onAddClick();
	
	public void onSubmit();
	
}

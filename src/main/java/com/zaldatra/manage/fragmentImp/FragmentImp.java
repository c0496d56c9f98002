/*
 * Minimal page contract: load data, optionally refreshing, and handle the title's right-side
 * click.
 */
package com.zaldatra.manage.fragmentImp;

public interface FragmentImp {

	public void loadData(boolean isRefresh);
	
	public void onTitleRightClick();
	
}

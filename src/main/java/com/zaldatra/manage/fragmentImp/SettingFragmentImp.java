/*
 * Settings page contract, implemented by WebSetHomeFragment: load, an add action and submit.
 */
package com.zaldatra.manage.fragmentImp;

public interface SettingFragmentImp {

	public void loadData();
	
	public void addClick();
	
	public void onSubmit();
	
}

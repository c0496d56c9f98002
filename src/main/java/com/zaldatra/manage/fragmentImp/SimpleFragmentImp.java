/*
 * Smallest page contract, made up of a single parameterless loadData call.
 */
package com.zaldatra.manage.fragmentImp;

public interface SimpleFragmentImp {

	public void loadData();
	
}

/*
 * Article-edit page contract: show loaded article data, submit with an ArticleInfoBean, and reset
 * the view.
 */
package com.zaldatra.manage.fragmentImp;

import com.zaldatra.manage.bean.ArticleInfoBean;

public interface ArticleEditFragmentImp {

	public void loadDataSuccess(ArticleInfoBean aInfo);
	
	public boolean onSubmit(ArticleInfoBean aInfo);
	
	public void resetView();
	
}

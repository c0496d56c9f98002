/*
 * Wraps a list of ArticleInfoBean under the field name data and offers only a getter.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class ArticleGetResultBean {
	private List<ArticleInfoBean> data;

	public List<ArticleInfoBean> getData() {
		return data;
	}
}

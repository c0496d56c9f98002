package com.zaldatra.manage.fragment;

import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.bean.ProductInfoBean;

import java.util.List;

class ProductInfoListType extends TypeToken<List<ProductInfoBean>> {

	ProductInfoListType() {
		super();
	}
}

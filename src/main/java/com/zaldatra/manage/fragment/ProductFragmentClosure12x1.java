package com.zaldatra.manage.fragment;

import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.bean.ProductInfoBean;

import java.util.List;

class ProductFragmentClosure12x1 extends TypeToken<List<ProductInfoBean>> {

	ProductFragmentClosure12x1() {
		super();
	}
}

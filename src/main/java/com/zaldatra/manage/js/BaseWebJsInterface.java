package com.zaldatra.manage.js;

import android.content.Context;

/**
 * WebView 中供 js 调用的接口对象(注册名 "jsObj")的基类
 */
public class BaseWebJsInterface {

	public BaseWebJsInterface(Context context) {
	}
}

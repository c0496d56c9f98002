// Stand-in for the WeChat SDK's WXAPIFactory: creates the link to the WeChat client (see WXApiImplV10).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImplV10(context, appId, checkSignature);
	}
}

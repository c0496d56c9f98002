// Stand-in for the WeChat SDK's WXApiImplV10: the link to the WeChat client, which can't be had here. There
// is no WeChat client to pair with, so it answers as an unpaired one: registerApp() and sendReq() record what
// the app asked for and return false (nothing was delivered). The last request the app sent, and the app id
// it was sent under, stay readable through getLastReq() and getLastAppId(), so that a share can be seen to
// have been sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXApiImplV10 implements IWXAPI {

	private static BaseReq lastReq;
	private static String lastAppId;

	private final Context context;
	private String appId;
	private final boolean checkSignature;

	WXApiImplV10(Context context, String appId, boolean checkSignature) {
		this.context = context;
		this.appId = appId;
		this.checkSignature = checkSignature;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return false;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		synchronized (WXApiImplV10.class) {
			lastReq = req;
			lastAppId = appId;
		}
		return false;
	}

	/** The last request sent through any IWXAPI of this process, or null. */
	public static synchronized BaseReq getLastReq() {
		return lastReq;
	}

	/** The app id the last request was sent under, or null. */
	public static synchronized String getLastAppId() {
		return lastAppId;
	}
}

/*
 * Shares web pages to WeChat. The AppID comes from the application's meta-data, and createWXAPI
 * builds and registers the API object with that ID. shareWebPage wraps a URL, a title, a
 * description and an optional thumbnail into a send request for the chosen scene.
 */
package com.zaldatra.manage.wxapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享工具
 */
public class WxApiUtil {

	// 微信 AppID 在 AndroidManifest.xml 的 application meta-data 中配置
	private static final String META_WX_APP_ID = "WX_APP_ID";

	// 缩略图边长(微信要求缩略图小于32K)
	private static final int THUMB_SIZE = 100;

	private static String getAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object appId = info.metaData.get(META_WX_APP_ID);
				// A Bundle value may not be a String, so it is converted with String.valueOf. A
				// missing key, missing meta-data or an unknown package all end in null.
				return appId == null ? null : String.valueOf(appId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 创建并注册微信接口
	 */
	public static IWXAPI createWXAPI(Context context) {
		String appId = getAppId(context);
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		return api;
	}

	/**
	 * 分享网页
	 *
	 * @param scene 0 微信好友, 1 朋友圈
	 * @param thumb 缩略图, 可为 null
	 */
	public static void shareWebPage(IWXAPI api, int scene, String url, String title,
			String description, Bitmap thumb) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			// Scales to a 100 by 100 square whatever the source's aspect ratio.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			msg.setThumbImage(thumbBmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction tag, unless two
		// requests are sent in the same millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only 1 selects the timeline, so any other value, not just 0, sends the page to a chat.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}

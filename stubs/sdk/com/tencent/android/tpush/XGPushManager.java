// Stand-in for the XG push SDK's XGPushManager: the push service's registration and tags, which can't be had
// here. Each call is answered as the service does: by a broadcast to the app's package
// (XGPushBaseReceiver.ACTION_*_RESULT), which the app's XGPushBaseReceiver subclass declared in the manifest
// receives. The token is this stand-in's own registration id (random, kept until unregisterPush).
package com.tencent.android.tpush;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	private static String token;

	private XGPushManager() {
	}

	public static void registerPush(Context context) {
		String current;
		synchronized (XGPushManager.class) {
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
			}
			current = token;
		}
		Intent intent = result(context, XGPushBaseReceiver.ACTION_REGISTER_RESULT, 0);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, current);
		context.sendBroadcast(intent);
	}

	public static void unregisterPush(Context context) {
		synchronized (XGPushManager.class) {
			token = null;
		}
		context.sendBroadcast(result(context, XGPushBaseReceiver.ACTION_UNREGISTER_RESULT, 0));
	}

	/** Error code -1 for an empty tag, else 0. */
	public static void setTag(Context context, String tagName) {
		int errorCode = tagName != null && tagName.length() > 0 ? 0 : -1;
		Intent intent = result(context, XGPushBaseReceiver.ACTION_SET_TAG_RESULT, errorCode);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tagName);
		context.sendBroadcast(intent);
	}

	/** Error code -1 for an empty tag, else 0. */
	public static void deleteTag(Context context, String tagName) {
		int errorCode = tagName != null && tagName.length() > 0 ? 0 : -1;
		Intent intent = result(context, XGPushBaseReceiver.ACTION_DELETE_TAG_RESULT, errorCode);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tagName);
		context.sendBroadcast(intent);
	}

	private static Intent result(Context context, String action, int errorCode) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode);
		return intent;
	}
}

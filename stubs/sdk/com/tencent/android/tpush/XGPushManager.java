// Stand-in for the XG push SDK's XGPushManager: the push service's registration and tags, which can't be had
// here. They are kept in memory for this process. Each call is answered as the service does: by a broadcast
// to the app's package (XGPushBaseReceiver.ACTION_*_RESULT), which the app's XGPushBaseReceiver subclass
// declared in the manifest receives. The token is this stand-in's own registration id (random, kept until
// unregisterPush). No messages are ever pushed from outside.
package com.tencent.android.tpush;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	private static String token;
	private static final Set<String> tags = new LinkedHashSet<String>();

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
			tags.clear();
		}
		context.sendBroadcast(result(context, XGPushBaseReceiver.ACTION_UNREGISTER_RESULT, 0));
	}

	/** Error code -1 for an empty tag, else 0. */
	public static void setTag(Context context, String tagName) {
		int errorCode = -1;
		if (tagName != null && tagName.length() > 0) {
			synchronized (XGPushManager.class) {
				tags.add(tagName);
			}
			errorCode = 0;
		}
		Intent intent = result(context, XGPushBaseReceiver.ACTION_SET_TAG_RESULT, errorCode);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tagName);
		context.sendBroadcast(intent);
	}

	/** Error code -1 for an empty tag, else 0. */
	public static void deleteTag(Context context, String tagName) {
		int errorCode = -1;
		if (tagName != null && tagName.length() > 0) {
			synchronized (XGPushManager.class) {
				tags.remove(tagName);
			}
			errorCode = 0;
		}
		Intent intent = result(context, XGPushBaseReceiver.ACTION_DELETE_TAG_RESULT, errorCode);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tagName);
		context.sendBroadcast(intent);
	}

	/** The tags set for this process's registration (read-only copy), for checking what the app set. */
	public static synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}

	private static Intent result(Context context, String action, int errorCode) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode);
		return intent;
	}
}

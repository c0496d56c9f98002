// Stand-in for the XG push SDK's XGPushBaseReceiver: the app's end of the push service, which can't be had
// here. onReceive() turns the broadcasts the push service sends (the ACTION_* below, addressed to the app's
// package; XGPushManager sends the result ones) into the matching callback. Extras:
//   ACTION_PUSH_MESSAGE:        String "title", "content", "custom_content" -> onTextMessage
//   ACTION_REGISTER_RESULT:     int "error_code" (0 = success), String "token" -> onRegisterResult
//   ACTION_UNREGISTER_RESULT:   int "error_code" -> onUnregisterResult
//   ACTION_SET_TAG_RESULT:      int "error_code", String "tag_name" -> onSetTagResult
//   ACTION_DELETE_TAG_RESULT:   int "error_code", String "tag_name" -> onDeleteTagResult
//   ACTION_NOTIFACTION_CLICKED: String "title", "content", "custom_content", long "action_type" (0 opened,
//                               2 cleared) -> onNotifactionClickedResult
//   ACTION_NOTIFACTION_SHOWED:  String "title", "content", "custom_content" -> onNotifactionShowedResult
// A missing "error_code" counts as 0.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
	public static final String ACTION_UNREGISTER_RESULT = "com.tencent.android.tpush.action.UNREGISTER_RESULT";
	public static final String ACTION_SET_TAG_RESULT = "com.tencent.android.tpush.action.SET_TAG_RESULT";
	public static final String ACTION_DELETE_TAG_RESULT = "com.tencent.android.tpush.action.DELETE_TAG_RESULT";
	public static final String ACTION_NOTIFACTION_CLICKED = "com.tencent.android.tpush.action.NOTIFACTION_CLICKED";
	public static final String ACTION_NOTIFACTION_SHOWED = "com.tencent.android.tpush.action.NOTIFACTION_SHOWED";

	static final String EXTRA_TITLE = "title";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_TOKEN = "token";
	static final String EXTRA_TAG_NAME = "tag_name";
	static final String EXTRA_ACTION_TYPE = "action_type";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		} else if (ACTION_REGISTER_RESULT.equals(action)) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
		} else if (ACTION_UNREGISTER_RESULT.equals(action)) {
			onUnregisterResult(context, errorCode);
		} else if (ACTION_SET_TAG_RESULT.equals(action)) {
			onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
		} else if (ACTION_DELETE_TAG_RESULT.equals(action)) {
			onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
		} else if (ACTION_NOTIFACTION_CLICKED.equals(action)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT),
					intent.getLongExtra(EXTRA_ACTION_TYPE, 0L)));
		} else if (ACTION_NOTIFACTION_SHOWED.equals(action)) {
			onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}

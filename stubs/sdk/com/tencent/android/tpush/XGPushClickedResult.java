// Stand-in for the XG push SDK's XGPushClickedResult: a push notification the user opened (action type 0)
// or cleared (action type 2).
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String title;
	private final String content;
	private final String customContent;
	private final long actionType;

	XGPushClickedResult(String title, String content, String customContent, long actionType) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.actionType = actionType;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [title=" + title + ", content=" + content + ", customContent=" + customContent
				+ ", actionType=" + actionType + "]";
	}
}

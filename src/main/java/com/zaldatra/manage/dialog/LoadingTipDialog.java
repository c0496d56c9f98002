/*
 * Loading message with a loading icon and dark style; it has no buttons and stays open on outside
 * touches.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;

public class LoadingTipDialog extends MyDialog {

	public LoadingTipDialog(Context context, String text) {
		super(context, text);
		hiddenButtonView();
		showLoadingIcon();
		setCanceledOnTouchOutside(false);
		showBlackStyle(true);
	}
}

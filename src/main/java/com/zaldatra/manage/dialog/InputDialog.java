/*
 * Single-field text input dialog with an optional hint and an optional prefilled value. Confirm
 * passes the current text to the listener and then dismisses.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;

public class InputDialog extends MyDialog {

	private EditText  inputEdit;
	private OnInputConfirmListener onInputConfirmListener;
	public InputDialog(Context context, String title) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.input_dialog_view, null), title);
		inputEdit = (EditText) findViewById(R.id.input_edit);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss. A confirm with no listener only closes the
				// dialog.
				if(onInputConfirmListener != null) {
					onInputConfirmListener.onInputConfirm(inputEdit.getText().toString());
				}
				dismiss();
			}
		});
	}

	public InputDialog(Context context, String title, String hint) {
		this(context, title);
		if(!StringUtils.isEmpty(hint)) {
			inputEdit.setHint(hint);
		}
	}

	public InputDialog(Context context, String title, String hint, String defaultValue) {
		this(context, title);
		if(!StringUtils.isEmpty(hint)) {
			inputEdit.setHint(hint);
		}
		if(!StringUtils.isEmpty(defaultValue)) {
			inputEdit.setText(defaultValue);
			// Places the cursor after the prefilled text so that typing appends to it.
			inputEdit.setSelection(defaultValue.length());
		}
	}

	public void setOnInputConfirmListener(OnInputConfirmListener onInputConfirmListener) {
		this.onInputConfirmListener = onInputConfirmListener;
	}

	public static interface OnInputConfirmListener {
		public void onInputConfirm(String text);
	}
}

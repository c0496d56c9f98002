/*
 * Shows two password fields inside the shared dialog frame and passes the old and new values to a
 * listener when confirm is pressed.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

/**
 * 修改商家密码
 * 
 * 
 */
public class ModifyPasswordDialog extends MyDialog {
	private EditText oldPass;
	private EditText newPass;
	private OnModifyListener onModifyListener;

	public interface OnModifyListener {
		void onModifyPassWord(String oldPass, String newPass);
	}

	public ModifyPasswordDialog(Context context) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.modify_password_layout, null), "修改密码");
		oldPass = (EditText) findViewById(R.id.update_passwd_old_pass);
		newPass = (EditText) findViewById(R.id.update_passwd_new_pass);

		// Replaces the base confirm handler. The dialog closes only when both fields hold text,
		// and the listener is called before it closes; otherwise it stays open and shows a toast.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed on exactly as typed, with no trimming and no comparison of
				// the two fields.
				String oldPasswson = oldPass.getText().toString();
				String newPasswson = newPass.getText().toString();
				if (!StringUtils.isEmpty(oldPasswson)
						&& !StringUtils.isEmpty(newPasswson)) {
					if (onModifyListener != null) {
						onModifyListener.onModifyPassWord(oldPasswson,
								newPasswson);
					}
					dismiss();
				} else {
					UIHelper.ToastMessageCenter(context, "密码不能为空");
				}
			}
		});
	}

	public void setOnModifyListener(OnModifyListener onModifyListener) {
		this.onModifyListener = onModifyListener;
	}
}

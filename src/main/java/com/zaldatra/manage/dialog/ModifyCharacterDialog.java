/*
 * Edits four "character" text values of the current business. The fields are prefilled from the
 * business info held by the application AppContext. Confirm dismisses and hands the four texts to
 * the listener, and nothing is stored back here.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;

public class ModifyCharacterDialog extends MyDialog {
	
	private EditText character1, character2, character3, character4;
	private OnInputConfirmListener onInputConfirmListener;
	private AppContext ac;
	
	public ModifyCharacterDialog(Context context) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.modify_character_view, null), "配置特性");
		// The cast requires the application object to be an AppContext.
		ac = (AppContext) context.getApplicationContext();
		initView();
		// initData must follow initView because it writes into the EditTexts found there.
		initData();
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(onInputConfirmListener != null) {
					onInputConfirmListener.onConfirm(character1.getText().toString(), 
							character2.getText().toString(), 
							character3.getText().toString(), 
							character4.getText().toString());
				}
			}
		});
	}

	private void initData() {
		// Requires a logged-in user whose business info is present. Each field is shown as
		// currently stored.
		BusinessInfoBean busInfo = ac.getUserinfo().getBib();
		character1.setText(busInfo.getCharacterOne());
		character2.setText(busInfo.getCharacterTwo());
		character3.setText(busInfo.getCharacterThr());
		character4.setText(busInfo.getCharacterFou());
	}

	private void initView() {
		character1 = (EditText) findViewById(R.id.product_feature1);
		character2 = (EditText) findViewById(R.id.product_feature2);
		character3 = (EditText) findViewById(R.id.product_feature3);
		character4 = (EditText) findViewById(R.id.product_feature4);
	}

	public void setOnInputConfirmListener(OnInputConfirmListener onInputConfirmListener) {
		this.onInputConfirmListener = onInputConfirmListener;
	}

	public static interface OnInputConfirmListener {
		public void onConfirm(String character1, String character2, String character3, String character4);
	}
}

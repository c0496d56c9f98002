/*
 * Displays a static help page about the smart printer, with a title and a back button.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldatra.manage.R;

/**
 * 打印机设置说明帮助
 */
public class PrintSettingHelpActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_setting_help_view);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the title arrow behaves like the system back
				// key.
				onBackPressed();
			}
		});
		TextView titleName = (TextView)findViewById(R.id.common_title_name);
		titleName.setText("智能打印机有什么用?");
	}

}

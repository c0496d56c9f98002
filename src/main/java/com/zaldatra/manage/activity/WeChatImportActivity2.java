/*
 * Lets the user view and change the settings for importing members from a WeChat official account.
 * initData fetches the current settings. It fills the server-setting tip with the returned URL and
 * token, selects the account type and fills AppID and AppSecret. onSubmit checks the two trimmed
 * fields, builds a WeChatImportInfoBean, sends it as JSON and closes the screen on success. A
 * single LoadingTipDialog is shared by the load and the submit.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.WeChatImportInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

/**
 * 微信公众号(会员)导入
 */
public class WeChatImportActivity2 extends BaseActivity {

	private View back;
	private TextView title;
	private TextView serverSetting;
	private RadioGroup typeGroup;
	private EditText appId;
	private EditText appSecret;
	private View registerHelp;
	private View submit;

	private LoadingTipDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_import_view2);
		dialog = new LoadingTipDialog(this, "加载中...");
		initView();
		initListener();
		initData();
	}

	private void initView() {
		back = findViewById(R.id.common_title_back);
		title = (TextView) findViewById(R.id.common_title_name);
		title.setText("微信会员导入");
		serverSetting = (TextView) findViewById(R.id.weChat_import_server_setting);
		typeGroup = (RadioGroup) findViewById(R.id.weChat_import_type_group);
		appId = (EditText) findViewById(R.id.weChat_import_appID);
		appSecret = (EditText) findViewById(R.id.weChat_import_appSecret);
		registerHelp = findViewById(R.id.weChat_import_register_weChat_help);
		submit = findViewById(R.id.weChat_import_submit);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		registerHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog helpDialog = new MyDialog(WeChatImportActivity2.this,
						LayoutInflater.from(WeChatImportActivity2.this).inflate(R.layout.wechat_register_help_view, null), "注册公众号");
				helpDialog.showConfirmButtonOnly();
				helpDialog.show();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	private void initData() {
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					WeChatImportInfoBean info = new Gson().fromJson(result.getValue(), WeChatImportInfoBean.class);
					// The tip string resource is formatted with the URL as the first argument and
					// the token as the second.
					serverSetting.setText(getString(R.string.weChat_import_setting_tip, info.getUrl(), info.getToken()));
					// Type 2 selects the subscribe option. Any other value leaves the radio group
					// in the state set by the layout.
					if (info.getType() == 2) {
						typeGroup.check(R.id.weChat_import_type_subscribe);
					}
					appId.setText(info.getAppId());
					appSecret.setText(info.getAppSecret());
				} else {
					UIHelper.ToastMessageCenter(WeChatImportActivity2.this, result.getMessage());
				}
			}
		};
		DataUtil.getWeChatImportInfo(ac, handler);
	}

	private void onSubmit() {
		String id = appId.getText().toString().trim();
		String secret = appSecret.getText().toString().trim();
		// The AppID is checked before the AppSecret, so only one toast shows even if both are
		// empty.
		if (id.equals("")) {
			UIHelper.ToastMessage(this, "AppID不能为空");
		} else if (secret.equals("")) {
			UIHelper.ToastMessage(this, "AppSecret不能为空");
		} else {
			WeChatImportInfoBean info = new WeChatImportInfoBean();
			// This reverses the mapping used in initData: the subscribe option gives 2, and any
			// other checked state, including none, gives 1.
			info.setType(typeGroup.getCheckedRadioButtonId() == R.id.weChat_import_type_subscribe ? 2 : 1);
			info.setAppId(id);
			info.setAppSecret(secret);
			// The shared dialog's text is switched to the submitting message and is not reset
			// afterwards.
			dialog.setContentText("数据提交中...");
			dialog.show();
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						UIHelper.ToastMessageCenter(WeChatImportActivity2.this, "微信导入设置成功");
						// On success the activity finishes; on failure it stays open with the
						// user's entries so they can try again.
						finish();
					} else {
						UIHelper.ToastMessageCenter(WeChatImportActivity2.this, result.getMessage());
					}
				}
			};
			DataUtil.weChatImport(ac, handler, new Gson().toJson(info));
		}
	}
}

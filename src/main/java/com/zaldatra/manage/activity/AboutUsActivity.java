/*
 * Shows the about screen with the installed version name and routes taps on its rows to an update
 * check, sharing the download link, a suggestion dialog, a phone call or going back. A suggestion
 * goes from SuggestDialog's listener into suggestSubmit. That method shows a loading dialog and
 * hands a Handler to DataUtil.submitSuggest. The handler closes the dialog and toasts either a
 * thank-you text or the message carried in the ResultInfoBean.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.SuggestDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.util.UpdateManager;

public class AboutUsActivity extends BaseActivity {

	private TextView versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_us_view);
		TextView title = (TextView) findViewById(R.id.common_title_name);
		title.setText("关于");
		// initView has to run before the next line, because it is what assigns versionName.
		initView();

		// The text is built from the package info, so a versionName of "1.2" is shown as
		// "当前版本：V1.2".
		versionName.setText("当前版本：V" + ac.getPackageInfo().versionName);
	}

	private void initView() {
		versionName = (TextView) findViewById(R.id.setting_about_us_application_version_name);
		findViewById(R.id.setting_check_update).setOnClickListener(
				onClickListener);
		findViewById(R.id.setting_share).setOnClickListener(onClickListener);
		findViewById(R.id.setting_suggest).setOnClickListener(onClickListener);
		findViewById(R.id.setting_phone_us).setOnClickListener(onClickListener);
		findViewById(R.id.common_title_back).setOnClickListener(
				onClickListener);
	}

	/**
	 * A single listener serves every row and the back button by switching on the view id; an id
	 * without a case does nothing.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_check_update:
				UpdateManager.getUpdateManager().checkAppUpdate(
						AboutUsActivity.this, true);
				break;
			case R.id.setting_share:
				UIHelper.shareText(AboutUsActivity.this, "分享",
						getString(R.string.url_manager_app_download));
				break;
			case R.id.setting_suggest:

				SuggestDialog suggestDialog = new SuggestDialog(
						AboutUsActivity.this);
				suggestDialog.show();
				// The listener is attached after show(), and its callback only forwards the
				// entered text and phone number to suggestSubmit.
				suggestDialog
						.setSuggestResultListener(new SuggestDialog.SuggestResultListener() {
							@Override
							public void suggest(final String content,
									final String phone) {
								suggestSubmit(content, phone);
							}
						});
				break;
			case R.id.setting_phone_us:
				UIHelper.tel(AboutUsActivity.this,
						getString(R.string.tel_us_number));
				break;
			case R.id.common_title_back:
				onBackPressed();
				break;
			}
		}
	};

	private void suggestSubmit(final String content,
			final String phone) {
		final LoadingTipDialog tipDialog = new LoadingTipDialog(this, "反馈建议提交中...");
		tipDialog.show();
		// A Handler built without a Looper argument binds to the thread that creates it, here the
		// UI thread of the click, so handleMessage can dismiss the dialog and show toasts; the
		// isShowing check skips the dismiss if the dialog is already gone.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				// msg.obj is cast straight to ResultInfoBean, so the sender must always put one
				// there.
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					UIHelper.ToastMessageCenter(ac,
							"提交成功！感谢您的反馈,我们会尽快给您答复！", Toast.LENGTH_LONG);
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		DataUtil.submitSuggest(ac, handler, content, phone);
	}
}

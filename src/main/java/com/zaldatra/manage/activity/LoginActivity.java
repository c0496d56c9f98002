/*
 * Signs a user in with a business ID, login name and password, or with a fixed test account taken
 * from string resources. initData fills the fields from the last cached login, and fills the
 * password only when it was remembered. login shows a dialog and calls DataUtil.verifyLogin. On
 * success, the handler saves the parsed user together with the typed password and the remember
 * flag, marks the app online, opens the main screen and finishes. onActivityResult fills in the
 * business ID when the store-search screen or another screen returns one.
 */
package com.zaldatra.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class LoginActivity extends BaseActivity {

	/**
	 * The business ID, login name and password inputs, in that order.
	 */
	private EditText userid, username, password;
	private CheckBox rememberPass;
	private View searchBusiness, resetPwd, login, register, testUse;
	private LoadingTipDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		userid = (EditText) findViewById(R.id.userid);
		searchBusiness = findViewById(R.id.login_search_business);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		rememberPass = (CheckBox) findViewById(R.id.rememberPass);
		resetPwd = findViewById(R.id.login_reset_pwd_btn);
		login = findViewById(R.id.login);
		register = findViewById(R.id.login_link_register);
		testUse = findViewById(R.id.login_link_testUse);
		// One dialog is made here and reused for every login attempt.
		tipDialog = new LoadingTipDialog(this, getString(R.string.logining));
	}

	private void initListener() {
		searchBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startSearchStoresActivity(LoginActivity.this);
			}
		});
		resetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset screen receives whatever business ID is typed at the moment, which may
				// be empty.
				UIHelper.startResetPwdActivity(LoginActivity.this, userid.getText().toString());
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startRegisterActivity(LoginActivity.this);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String bizId = userid.getText().toString();
				String name = username.getText().toString();
				String pwd = password.getText().toString();
				// All three fields are required. If any is empty, only a toast is shown and no
				// request is sent.
				if (StringUtils.isEmpty(bizId) || StringUtils.isEmpty(name) || StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(LoginActivity.this, R.string.msg_input_empty);
				} else {
					login(bizId, name, pwd, rememberPass.isChecked());
				}
			}
		});
		testUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A test login always passes false, so its password is never remembered.
				login(getString(R.string.test_account_id), getString(R.string.test_account_name),
						getString(R.string.test_account_password), false);
			}
		});
	}

	/**
	 * 填入上次登录的账号
	 */
	private void initData() {
		UserInfoBean user = ac.getLastLoginUserInfoCache();
		if (user != null) {
			// The business ID is stored as a number and converted back to text for the field.
			userid.setText(String.valueOf(user.getBusinessId()));
			username.setText(user.getLoginName());
			rememberPass.setChecked(user.isRemember());
			// The remember checkbox is restored either way, but the password is filled only when
			// remember was on.
			if (user.isRemember()) {
				password.setText(user.getPassword());
			}
		}
	}

	private void login(String bizId, String name, final String pwd, final boolean isRemember) {
		tipDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					UserInfoBean user = DataUtil.parseLoginInfo(result.getValue());
					// The user parsed from the response is given the password typed here and the
					// remember flag, so the next initData can fill the form from the saved user.
					user.setPassword(pwd);
					user.setRemember(isRemember);
					ac.saveLoginInfo(user);
					ac.setOnline(true);
					UIHelper.startMainActivity(LoginActivity.this);
					// Finishing removes the login screen, so Back from the main screen does not
					// return here.
					finish();
				} else {
					UIHelper.ToastMessageCenter(LoginActivity.this, result.getMessage());
				}
			}
		};
		DataUtil.verifyLogin(ac, handler, bizId, name, pwd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == UIHelper.REQUEST_SEARCH_STORE) {
				StoreInfoBean store = (StoreInfoBean) data.getSerializableExtra("choose_store_info");
				userid.setText(String.valueOf(store.getBusinessId()));
			} else if (requestCode == UIHelper.REQUEST_BIZ_ID) {
				// Falls back to 0 when the returned intent has no biz_id extra.
				userid.setText(String.valueOf(data.getIntExtra("biz_id", 0)));
			}
		}
	}
}

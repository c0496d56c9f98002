/*
 * Shows a screen for creating a withdrawal account or editing an existing one, depending on the
 * account id passed in the intent, where 0 selects a new account. onCreate binds the views, wires
 * the listeners, then initData either shows the new-account layout or loads the existing account
 * and fills the fields. A new account is validated locally, including its password and SMS code,
 * then sent to the server. An edit first asks for the withdrawal password in a dialog and sends
 * the update only after the server accepts that password. Every server reply arrives through a
 * Handler whose msg.obj is a ResultInfoBean, and onBackPressed reports the account id back to the
 * caller.
 */
package com.zaldatra.manage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreAccountInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.PasswordCheckingDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.MyVerificaionCode;

//提现模块
//新建或编辑提现账户信息
public class WithdrawalsNewAccountActivity extends BaseActivity {

	/**
	 * Zero means new-account mode; it comes from the intent and is replaced by the server-issued
	 * id after a successful create.
	 */
	private int accountId;
	/**
	 * Stays null until the account is loaded in edit mode or the first valid submit creates it;
	 * later submits reuse the same instance.
	 */
	private StoreAccountInfoBean accountInfoBean;
	
	private EditText verifiactionCode;
	private TextView verifiactionCodeTip;
	private EditText accountName;
	private EditText blankCardNumber;
	private EditText blankName;
	private EditText setPassword;
	private MyVerificaionCode verificaionCodeBtn;
	//设置密码框是否以明文显示的复选框
	private CheckBox inputTypeCbox;
	
	private View newAccountLay;
	private View editAccountLay;
	private View submit;
	private TextView title;
	private View back;
	
	/**
	 * Shared loading dialog for load, password check and update, separate from the
	 * PasswordCheckingDialog built in inputPassword.
	 */
	private LoadingTipDialog dialog;
	/**
	 * Set only after a successful create or update, and it decides the result code in
	 * onBackPressed.
	 */
	private boolean operated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawals_new_account_view);
		// A missing extra gives 0, which selects new-account mode.
		accountId = getIntent().getIntExtra("withdrawals_account_id", 0);
		dialog = new LoadingTipDialog(this, "");
		// initView must run first because initListener and initData use the views it looks up.
		initView ();
		initListener();
		initData();
	}

	private void initView () {
		accountName = (EditText) findViewById(R.id.withdrawals_new_account_name);
		blankCardNumber = (EditText) findViewById(R.id.withdrawals_new_account_blank_card);
		blankName = (EditText) findViewById(R.id.withdrawals_new_account_bank);
		setPassword = (EditText) findViewById(R.id.withdrawals_new_account_password);
		inputTypeCbox = (CheckBox) findViewById(R.id.withdrawals_new_account_password_show_type);
		
		verifiactionCode = (EditText) findViewById(R.id.withdrawals_new_account_verificationCode);
		verificaionCodeBtn = (MyVerificaionCode) findViewById(R.id.withdrawals_new_account_verificationCode_btn);
		verifiactionCodeTip = (TextView) findViewById(R.id.withdrawals_new_account_verificationCode_tip);
		verifiactionCodeTip.setVisibility(View.GONE);
		
		newAccountLay = findViewById(R.id.withdrawals_new_account_lay);
		editAccountLay = findViewById(R.id.withdrawals_edit_account_tip);
		
		submit = findViewById(R.id.main_submit);
		title = (TextView) findViewById(R.id.common_title_name);
		back = findViewById(R.id.common_title_back);
	}
	
	private void initListener () {
		if (accountId > 0)
			title.setText("修改账户信息");
		else
			title.setText("新增账户信息");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		verificaionCodeBtn.setOnClickListener(new MyVerificaionCode.OnClickListener() {
			
			@Override
			public void OnClick(View view) {
				sendVerificationCode();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		inputTypeCbox.setOnCheckedChangeListener(checkBox_Listener);
		// The listener is registered first, so this call applies the visible-password input type
		// whenever it changes the checked state.
		inputTypeCbox.setChecked(true);
	}
	
	//提交数据
	private void onSubmit () {
		String name = accountName.getText().toString();
		String blankCard = blankCardNumber.getText().toString();
		String blankName = this.blankName.getText().toString();
		if (name.equals("")) {
			UIHelper.ToastMessage(this, "收款户名不能为空");
		} else if (blankCard.equals("")) {
			UIHelper.ToastMessage(this, "收款账号不能为空");
		} else if (blankName.equals("")) {
			UIHelper.ToastMessage(this, "开户行不能为空");
		} else {
			// In edit mode the bean already holds the loaded id, so only the three edited fields
			// are overwritten.
			if (accountInfoBean == null)
				accountInfoBean = new StoreAccountInfoBean();
			accountInfoBean.setPayAccountName(name);
			accountInfoBean.setPayAccount(blankCard);
			accountInfoBean.setBank(blankName);
			// Only a new account sends its password and SMS code directly; an edit goes through
			// the password dialog instead.
			if (accountId == 0) {
				String verifiactionCode = this.verifiactionCode.getText().toString();
				String password  = setPassword.getText().toString();
				// Needs at least 6 characters, so "12345" is rejected. Only the first failing
				// check is shown, so the code is checked only after the password passes.
				if (password.length() < 6) {
					UIHelper.ToastMessage(this, "提款密码长度不能小于6位数");
				} else if (verifiactionCode.equals("")) {
					UIHelper.ToastMessage(this, "手机校验码不能为空");
				} else {
					accountInfoBean.setPassword(password);
					Handler handler = new Handler () {
						public void handleMessage(Message msg) {
							ResultInfoBean result = (ResultInfoBean) msg.obj;
							if (result.isSuccess()) {
								// The new id comes back as text in the result value; for example
								// "57" becomes accountId 57. A value of 0 or below is reported as
								// a failed create.
								accountId = Integer.parseInt(result.getValue());
								if (accountId > 0) {
									UIHelper.ToastMessageCenter(WithdrawalsNewAccountActivity.this, "新建账户信息成功");
									// Also stores the new id on the logged-in user's cached store
									// info.
									ac.getUserinfo().getStoreInfo().setStoreAccountId(accountId);
									operated = true;
									onBackPressed();
								} else {
									UIHelper.ToastMessageCenter(WithdrawalsNewAccountActivity.this, "新建账户信息失败");
								}
							} else {
								UIHelper.ToastMessageCenter(WithdrawalsNewAccountActivity.this, result.getMessage());
							}
						}
					};
					DataUtil.withdrawalsNewAccount(ac, handler, accountInfoBean, verifiactionCode);
				}
			} else {
				inputPassword();
			}
		}
	}
	
	//编辑账户信息
	private void updateAccount () {
		// Reached only from checkPassword after the server has accepted the password.
		dialog.setContentText("数据提交中");
		if (!dialog.isShowing())
			dialog.show();
		Handler handler = new Handler () {
			public void handleMessage(Message msg) {
				if (dialog.isShowing())
					dialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					UIHelper.ToastMessageCenter(WithdrawalsNewAccountActivity.this, "修改账户信息成功");
					operated = true;
					onBackPressed();
				} else {
					UIHelper.ToastMessageCenter(WithdrawalsNewAccountActivity.this, result.getMessage());
				}
			}
		};
		DataUtil.withdrawalsUpdateAccount(ac, handler,accountInfoBean);
	}
	
	private CompoundButton.OnCheckedChangeListener checkBox_Listener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Checked shows the password as plain text and unchecked masks it.
				setPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				setPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			Editable etable = setPassword.getText();
			// Puts the caret back at the end so typing continues after the existing text once the
			// input type changes.
			Selection.setSelection(etable, etable.length());
		}
	};
	
	private void sendVerificationCode () {
		// The user's business phone is both where the SMS goes and the number shown in the tip.
		BusinessInfoBean bInfo = ac.getUserinfo().getBib();
		Handler handler = new Handler () {
			public void handleMessage(Message msg) {
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					// The button countdown starts only after the server confirms the code was
					// sent.
					verificaionCodeBtn.start();
					verifiactionCodeTip.setText(String.format(getString(R.string.withdrawals_phone_verificationCode_tip), bInfo.getPhone()));
					verifiactionCodeTip.setVisibility(View.VISIBLE);
				} else {
					UIHelper.ToastMessage(WithdrawalsNewAccountActivity.this, result.getMessage());
				}
			}
		};
		DataUtil.sendAccountMSGCheckCode(((AppContext) getApplication()), handler, bInfo.getPhone());
	}
	
	private void inputPassword () {
		// This local dialog hides the field of the same name only inside this method;
		// checkPassword still uses the shared loading dialog.
		final PasswordCheckingDialog dialog = new PasswordCheckingDialog(this, "提款密码");
		dialog.setOnSubmitClickListener(new PasswordCheckingDialog.OnSubmitClickListener() {
			
			@Override
			public void OnSubmit(String text) {
				checkPassword(text, true);
			}
		});
		dialog.setOnForgotPwdClickListener(new PasswordCheckingDialog.OnForgotPwdClickListener() {
			
			@Override
			public void Onclick() {
				BusinessInfoBean bif = ac.getUserinfo().getBib();
				// Hands the phone number and current account id to the password-retrieval screen.
				UIHelper.startRetrievePasswordActivity(WithdrawalsNewAccountActivity.this, bif.getPhone(), accountId);
			}
		});
		dialog.show();
	}
	
	//检查密码是否正确
	private boolean checkPassword (String password,final boolean isSubmitEdit) {
		// An empty password is rejected without a request. A true return means only that a request
		// was sent, not that the password is correct.
		if (password.equals("")) {
			UIHelper.ToastMessageCenter(this, "密码不能为空");
			return false;
		} else {
			dialog.setContentText("数据提交中...");
			dialog.show();
			Handler handler = new Handler () {
				public void handleMessage(Message msg) {
					if (dialog.isShowing())
						dialog.dismiss();
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						if (isSubmitEdit) {
							updateAccount ();
						}
					} else {
						UIHelper.ToastMessageCenter(WithdrawalsNewAccountActivity.this, result.getMessage());
					}
				}
			};
			// Uses the id of the loaded bean, which exists in edit mode because submit stays
			// disabled until loading succeeds.
			DataUtil.getAccountCheckPassword(ac, handler, accountInfoBean.getId(), password);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent ();
		it.putExtra("withdrawals_account_id", accountId);
		// The intent always carries accountId; RESULT_OK is set only if a create or update
		// succeeded here.
		setResult(operated ? Activity.RESULT_OK : Activity.RESULT_CANCELED, it);
		finish();
	}
	
	private void initData() {
		// Submit stays disabled until the mode is known. New mode enables it at once, and edit
		// mode enables it only in loadDataSuccess, so an unloaded account cannot be submitted.
		submit.setEnabled(false);
		if (accountId == 0) {
			submit.setEnabled(true);
			editAccountLay.setVisibility(View.GONE);
			newAccountLay.setVisibility(View.VISIBLE);
			return;
		} else {
			if (accountInfoBean != null) {
				loadDataSuccess ();
			} else {
				dialog.setContentText("数据加载中...");
				dialog.show();
				Handler handler = new Handler () {
					public void handleMessage(Message msg) {
						if (dialog.isShowing())
							dialog.dismiss();
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if (result.isSuccess()) {
							// The result value is account JSON that Gson maps onto
							// StoreAccountInfoBean.
							accountInfoBean = new Gson ().fromJson(result.getValue(), StoreAccountInfoBean.class);
							loadDataSuccess();
						} else {
							// On failure submit stays disabled and the fields stay empty.
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				};
				DataUtil.getWithdrawalsAccount(ac, handler, accountId);
			}
		}
	}

	private void loadDataSuccess () {
		// Guards against a null bean, since Gson can return null for some inputs, such as an empty
		// string.
		if (accountInfoBean != null) {
			newAccountLay.setVisibility(View.GONE);
			editAccountLay.setVisibility(View.VISIBLE);
			submit.setEnabled(true);
			accountName.setText(accountInfoBean.getPayAccountName());
			blankCardNumber.setText(accountInfoBean.getPayAccount());
			blankName.setText(accountInfoBean.getBank());
		}
	}
}

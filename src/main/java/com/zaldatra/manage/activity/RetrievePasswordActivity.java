/*
 * Resets an account password with a phone verification code. The user requests a code for a phone
 * number, enters it with a new password, and submits both with the account ID. The phone comes
 * from an intent extra and falls back to the logged-in user's business phone when empty. Both
 * requests go through DataUtil with Handlers that read a ResultInfoBean from msg.obj, and a
 * successful submit closes the screen.
 */
package com.zaldatra.manage.activity;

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

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.MyVerificaionCode;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends BaseActivity{
	private AppContext ac ;
	private TextView title,checkCodeTip ;
	private EditText newPassword , checkCode;
	private CheckBox passwordShowCBox ;
	private MyVerificaionCode verificaionCode ;
	private View back ,submit ;
	private LoadingTipDialog dialog ;
	private String phone ;
	/**
	 * Read from the "withdrawals_account_id" extra, or 0 when the extra is missing. It is sent
	 * with the new password on submit.
	 */
	private int accountId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserieve_password_view);
		ac = (AppContext)getApplication();
		phone = getIntent().getStringExtra("retrieve_password_phone");
		accountId = getIntent().getIntExtra("withdrawals_account_id", 0);
		// The fallback applies only when the extra is empty and the user info and its business
		// info are both present.
		if(StringUtils.isEmpty(phone)&& ac.getUserinfo()!=null&&ac.getUserinfo().getBib()!=null){
			phone = ac.getUserinfo().getBib().getPhone();
		}
		// A single dialog is reused, and its text is set just before each show.
		dialog = new LoadingTipDialog(this, "");
		initView();
		initListener();
	}
	
	private void initView(){
		newPassword = (EditText)findViewById(R.id.new_password);
		passwordShowCBox = (CheckBox)findViewById(R.id.new_password_show_type);
		checkCode = (EditText)findViewById(R.id.phone_verificationCode);
		verificaionCode = (MyVerificaionCode)findViewById(R.id.phone_verificationCode_btn);
		checkCodeTip = (TextView)findViewById(R.id.phone_verificationCode_tip);
		submit = findViewById(R.id.main_submit);
		title = (TextView)findViewById(R.id.common_title_name);
		back = findViewById(R.id.common_title_back);
	}
	
	private void initListener(){
		title.setText("找回密码");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		verificaionCode.setOnClickListener(new MyVerificaionCode.OnClickListener() {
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
		passwordShowCBox.setOnCheckedChangeListener(checkBox_Listener);
		// The listener is attached first, so that checking the box here can switch the field to
		// visible text.
		passwordShowCBox.setChecked(true);
		checkCodeTip.setVisibility(View.GONE);
	}
	
	private CompoundButton.OnCheckedChangeListener checkBox_Listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				newPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);	
			}else{
				newPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);				
			}
			// Changing the input type can move the cursor, so this puts it back at the end of the
			// text.
			Editable etable = newPassword.getText();   
			Selection.setSelection(etable, etable.length());
		}
	};
	
	private void onSubmit(){
		String password = newPassword.getText().toString();
		String checkCodeStr = checkCode.getText().toString();
		// Only emptiness is checked here. Unlike ResetPwdActivity, this screen sets no minimum
		// password length.
		if(password.equals("")){
			UIHelper.ToastMessage(this, "新密码不能为空");
		}else if(checkCodeStr.equals("")){
			UIHelper.ToastMessage(this, "手机校验码不能为空");
		}else {
			dialog.setContentText("数据提交中...");
			dialog.show();
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(dialog.isShowing())dialog.dismiss();
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if(result.isSuccess()){
						UIHelper.ToastMessage(RetrievePasswordActivity.this, "密码修改成功，请牢记新密码");
						// On success the activity finishes and returns to the previous screen.
						finish();
					}else {
						UIHelper.ToastMessageCenter(RetrievePasswordActivity.this, result.getMessage());
					}
				}
			};
			DataUtil.accountForgotPassword(ac, handler, accountId, password, checkCodeStr);
		}
	}
	
	private void sendVerificationCode(){
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if(result.isSuccess()){
					// The countdown starts only after the server reports success. The tip then
					// shows the phone the code was sent to.
					verificaionCode.start();
					checkCodeTip.setText(String.format(getString(R.string.withdrawals_phone_verificationCode_tip), phone));	
					checkCodeTip.setVisibility(View.VISIBLE);
				}else {
					UIHelper.ToastMessage(RetrievePasswordActivity.this, result.getMessage());
				}
			}
		};
		DataUtil.sendAccountMSGCheckCode(ac, handler, phone);
	}
	
}

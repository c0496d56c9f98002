/*
 * Lets a merchant reset a password in three steps: identify the business, request a verification
 * code, then submit. A six-character business ID triggers a lookup, and the ID can be typed,
 * filled from a store-search result or preset by the "biz_id" intent extra. The loaded business is
 * kept in businessInfoBean, which gates both later steps: sending a code and submitting each
 * require it, and each requires the typed registered phone to equal its phone. Each network call
 * goes through DataUtil with its own Handler, which reads a ResultInfoBean from msg.obj.
 */
package com.zaldatra.manage.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.MyVerificaionCode;

public class ResetPwdActivity extends BaseActivity {

	private EditText businessId_et;
	private EditText newPwd ;
	private EditText registerPhone ;
	private EditText checkCode ;
	private MyVerificaionCode checkCodeBtn ;
	private Button submit ,call_us;
	private TextView businessName ;
	private TextView businessPhone ;
	private TextView businessInfo_tip ;
	private TextView searchBusiness ;
	private ImageView business_loading_icon ;
	private LinearLayout telephone_lay,mobilePhone_lay ,businessInfo_lay;
	private LoadingTipDialog tipDialog ;
	/**
	 * Business from the last ID lookup. It is null until a lookup succeeds and is set back to null
	 * when one fails. The text watcher, the code button and checkSubmit all read it.
	 */
	private BusinessInfoBean businessInfoBean ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd);
		// Views must be bound before listeners attach. initData runs last so that setting a preset
		// ID fires the already-registered text watcher, which starts a lookup.
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		businessId_et = (EditText)findViewById(R.id.reser_pwd_userid);
		businessName = (TextView)findViewById(R.id.reset_pwd_business_name);
		businessPhone = (TextView)findViewById(R.id.reset_pwd_business_phone);
		newPwd = (EditText)findViewById(R.id.reset_pwd_new_pwd);
		registerPhone = (EditText)findViewById(R.id.reset_pwd_register_phone);
		checkCode = (EditText)findViewById(R.id.reset_pwd_check_code);
		checkCodeBtn = (MyVerificaionCode)findViewById(R.id.reset_pwd_check_code_btn);
		submit = (Button)findViewById(R.id.reset_pwd_submit_btn);
		call_us = (Button)findViewById(R.id.reser_pwd_consulting_telephone_btn);
		searchBusiness = (TextView)findViewById(R.id.reset_pwd_search_business);
		businessInfo_lay = (LinearLayout)findViewById(R.id.reset_pwd_business_info_lay);
		business_loading_icon = (ImageView)findViewById(R.id.reset_pwd_business_loading_icon);
		businessInfo_tip = (TextView)findViewById(R.id.reset_pwd_business_tip);
		telephone_lay = (LinearLayout)findViewById(R.id.reset_pwd_by_telephone_lay);
		mobilePhone_lay = (LinearLayout)findViewById(R.id.reset_pwd_by_mobile_phone_lay);
		// All business-dependent sections start hidden until updateBusinessInfo or
		// nullBusinessInfo decides what to show.
		telephone_lay.setVisibility(View.GONE);
		mobilePhone_lay.setVisibility(View.GONE);
		businessInfo_lay.setVisibility(View.GONE);
		businessInfo_tip.setVisibility(View.GONE);
	}
	
	private void initListener(){
		// The dismiss listener is the only place that re-enables submit after submit() disables
		// it. Any dismissal, after success or failure, unlocks the button.
		tipDialog = new LoadingTipDialog(this, getString(R.string.operationing));
		tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				submit.setEnabled(true);
			}
		});
		businessId_et.addTextChangedListener(textWatcher);
		searchBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen returns its choice through onActivityResult below.
				UIHelper.startSearchStoresActivity(ResetPwdActivity.this);
			}
		});
		
		checkCodeBtn.setOnClickListener(new MyVerificaionCode.OnClickListener() {
			@Override
			public void OnClick(View view) {
				String registerPhoneStr = registerPhone.getText().toString();
				// A code is requested only when a business is loaded and the typed phone matches
				// its phone exactly. For example, a loaded phone "13800000000" with "1380000000"
				// typed shows the mismatch toast instead.
				if(businessInfoBean != null && !registerPhoneStr.equals(businessInfoBean.getPhone())){
					UIHelper.ToastMessage(ResetPwdActivity.this, getString(R.string.check_business_phone));
				}else if(businessInfoBean != null){
					businessResetPwdByPhone();
				}else {
					UIHelper.ToastMessage(ResetPwdActivity.this, "请选择商家");
				}
			}
		});
		call_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.tel(ResetPwdActivity.this, getString(R.string.tel_us_number));
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	
	private void initData(){
		// Optional preset ID. Setting it goes through the text watcher just like user input.
		String businessId = getIntent().getStringExtra("biz_id");
		if(!StringUtils.isEmpty(businessId))businessId_et.setText(String.valueOf(businessId));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful store-search result is used. Its business ID is written into the ID
		// field, which again routes through the text watcher.
		if(requestCode==UIHelper.REQUEST_SEARCH_STORE&&resultCode==RESULT_OK){
			StoreInfoBean sib = (StoreInfoBean)data.getSerializableExtra("choose_store_info");
			if(sib!=null)businessId_et.setText(String.valueOf(sib.getBusinessId()));
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			String str = businessId_et.getText().toString();
			// Only a six-character ID is looked up, and any other length shows the no-business
			// tip. For example, "12345" shows the tip; adding a sixth digit parses the ID, then
			// reuses the cached bean if its ID matches or fetches from the server.
			if(str.length()==6){
				int bid = Integer.parseInt(businessId_et.getText().toString());
				if(businessInfoBean != null && businessInfoBean.getId() == bid){
					if(businessInfoBean.getId() == bid){
						updateBusinessInfo();
					}
				}else {
					getBusinessInfoById(bid);
				}
			}else {
				nullBusinessInfo();
			}
		}
	};
	
	
	private void businessResetPwdByPhone(){
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				ResultInfoBean result = (ResultInfoBean)msg.obj;
				// Only failures are reported here; on success the countdown already running is the
				// feedback.
				if(!result.isSuccess())UIHelper.ToastMessage(ResetPwdActivity.this, result.getMessage());
			};
		};
		// The countdown starts before the request is sent, whatever its outcome.
		checkCodeBtn.start();
		DataUtil.getBusinessResetPwdByPhone((AppContext)getApplication(), handler, businessInfoBean.getId(), businessInfoBean.getPhone());
	}

	
	
	
	/**
	 * 根据商家id获取商家信息
	 * @param businessId
	 */
	private void getBusinessInfoById(final int businessId ){
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				ResultInfoBean result = (ResultInfoBean)msg.obj;
				business_loading_icon.setVisibility(View.GONE);
				if(result.isSuccess()){
					// The JSON value is parsed into the bean, and updateBusinessInfo then fills
					// the views from it.
					businessInfoBean = new Gson().fromJson(result.getValue(), BusinessInfoBean.class);
					updateBusinessInfo();
				}else {
					businessInfoBean = null;
					UIHelper.ToastMessage(ResetPwdActivity.this, result.getMessage());
				}
			}
		};
		// While the lookup runs, only the loading icon is visible.
		businessInfo_lay.setVisibility(View.GONE);
		business_loading_icon.setVisibility(View.VISIBLE);
		businessInfo_tip.setVisibility(View.GONE);
		DataUtil.loadBusinessInfoById(ac, handler, businessId);
	}
	
	/**
	 * Hides the contact sections and the info panel, then shows the no-business tip.
	 * businessInfoBean itself is left unchanged.
	 */
	private void nullBusinessInfo(){
		telephone_lay.setVisibility(View.GONE);
		mobilePhone_lay.setVisibility(View.GONE);
		businessInfo_lay.setVisibility(View.GONE);
		businessInfo_tip.setText(getString(R.string.null_business_info));
		businessInfo_tip.setVisibility(View.VISIBLE);
	}
	
	private void updateBusinessInfo(){
		if(businessInfoBean==null){
			nullBusinessInfo();
		}else {
			// Clears any code entered for a previously shown business.
			checkCode.setText("");
			businessName.setText(businessInfoBean.getName());
			businessPhone.setText(businessInfoBean.getPhone());
			business_loading_icon.setVisibility(View.GONE);
			businessInfo_lay.setVisibility(View.VISIBLE);
			businessInfo_tip.setVisibility(View.GONE);
			// A phone that passes the mobile check shows the mobile-phone section; any other
			// number shows the telephone section.
			if(StringUtils.checkMobilePhone(businessInfoBean.getPhone())){
				telephone_lay.setVisibility(View.GONE);
				mobilePhone_lay.setVisibility(View.VISIBLE);
			}else {
				mobilePhone_lay.setVisibility(View.GONE);
				telephone_lay.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, each with its own toast. The order is: a
	 * loaded business with a positive ID, the typed phone equal to the business phone, a non-empty
	 * check code, then a new password of at least six characters. For example, a five-character
	 * password fails only at the last step.
	 */
	private boolean checkSubmit(){
		boolean ret = false ;
		if(businessInfoBean !=null&&businessInfoBean.getId()>0){
			String registerPhoneStr = registerPhone.getText().toString();
			if(!registerPhoneStr.equals(businessInfoBean.getPhone())){
				UIHelper.ToastMessage(this, getString(R.string.check_business_phone));
			}else if(checkCode.getText().toString().equals("")){
				UIHelper.ToastMessage(this, getString(R.string.null_check_code));
			}else {
				String newPwdStr = newPwd.getText().toString();
				if(newPwdStr.length()<6){
					UIHelper.ToastMessage(this, getString(R.string.check_pwd));
				}else {
					ret = true ;
				}
			}
		}else {
			UIHelper.ToastMessage(this, getString(R.string.null_business_info));
		}
		return ret;
	}
	
	/**
	 * 提交更改
	 */
	private void submit(){
		if(checkSubmit()){
			Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					// Dismissing the dialog here also re-enables submit through the listener set
					// in initListener.
					if(tipDialog.isShowing())tipDialog.dismiss();
					ResultInfoBean result = (ResultInfoBean)msg.obj;
					if(result.isSuccess()){
						// On success a confirmation dialog is shown rather than leaving the screen
						// at once.
						resetSuccess(businessInfoBean.getId());
					}else {
						UIHelper.ToastMessage(ResetPwdActivity.this, result.getMessage());
					}
				}
			};
			// The button stays disabled while the request is in flight, so a second tap cannot
			// resubmit.
			submit.setEnabled(false);
			tipDialog.setTitle(getString(R.string.reset_submit_tip));
			tipDialog.show();
			String checkCodeStr = checkCode.getText().toString();
			String pwd = newPwd.getText().toString();
			DataUtil.businessSubmitResetPwd((AppContext)getApplication(), handler, businessInfoBean.getId(), businessInfoBean.getPhone(), checkCodeStr, pwd);
		}
	}
	
	private void resetSuccess(final int bid){
		MyDialog dialog = new MyDialog(this ,R.string.reset_pass_success_tip,getString(R.string.tip));
		dialog.showButtonView();
		// The dialog cannot be closed by touching outside it. Its confirm action passes the
		// business ID to UIHelper.resetPwdSuccess.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirm(View contentView) {
				UIHelper.resetPwdSuccess(ResetPwdActivity.this, bid);
			}
		});
		dialog.show();
	}
	
	
}

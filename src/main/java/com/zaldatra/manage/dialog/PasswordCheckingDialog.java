/*
 * Asks for a password in a dialog whose content view is inflated after the base constructor runs
 * and is sized to the display width less 50 pixels. Confirm rejects an empty entry with a toast
 * and otherwise passes the text to the submit listener. The forgot-password view forwards its
 * click to a separate listener. Both listeners are optional and are read at click time, so they
 * can be set after construction.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.UIHelper;

public class PasswordCheckingDialog extends MyDialog {

	public PasswordCheckingDialog(Context context,String title) {
		super(context, "",title);
		View view=LayoutInflater.from(context).inflate(R.layout.password_checking_view, null);
		//设置dialog宽度
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		// The width is a fixed 50 raw pixels narrower than the display, not a density-scaled
		// margin.
		android.view.ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				d.getWidth()-50, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(p);
		setContentView(view);
		
		setCanceledOnTouchOutside(false);
		showTitle();
		showButtonView();
		// initView must follow setContentView so that findViewById searches the layout that was
		// just set.
		initView();
	}
	
	public void initView(){
		input=(EditText) findViewById(R.id.input_password);
		forgotPwd=findViewById(R.id.forgot_password);
		forgotPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(onForgotPwdClickListener!=null){
					onForgotPwdClickListener.Onclick();
				}
			}
		});
		setOnConfirmListener(new OnConfirmListener() {
			
			@Override
			public void onConfirm(View view) {
				String pwd=input.getText().toString();
				// Only an exactly empty string is rejected; input made only of spaces is passed on
				// unchanged, and this listener does not dismiss the dialog.
				if(pwd.equals("")){
					UIHelper.ToastMessage(getContext(), "密码不能为空");
				}else{
					if(onSubmitClickListener!=null){
						onSubmitClickListener.OnSubmit(pwd);
					}
				}
			}
		});
	}
	
	/**
	 * Relies on input, which initView assigns during construction.
	 */
	public void setHintText(String hint){
		input.setHint(hint);
	}
	
	public OnSubmitClickListener getOnSubmitClickListener() {
		return onSubmitClickListener;
	}
	public void setOnSubmitClickListener(
			OnSubmitClickListener onSubmitClickListener) {
		this.onSubmitClickListener = onSubmitClickListener;
	}
	public OnForgotPwdClickListener getOnForgotPwdClickListener() {
		return onForgotPwdClickListener;
	}
	public void setOnForgotPwdClickListener(
			OnForgotPwdClickListener onForgotPwdClickListener) {
		this.onForgotPwdClickListener = onForgotPwdClickListener;
	}
	private EditText input;
	private View forgotPwd;
	private OnSubmitClickListener onSubmitClickListener;
	private OnForgotPwdClickListener onForgotPwdClickListener;
	
	public interface OnSubmitClickListener{
		public void OnSubmit(String pwd);
	}
	
	public interface OnForgotPwdClickListener{
		public void Onclick();
	}

}

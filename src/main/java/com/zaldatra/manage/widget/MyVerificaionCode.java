/*
 * Wraps a button that asks for a verification code and hands its clicks to the caller's listener.
 * Once a code has been sent, the caller calls start. start disables the button and shows the
 * seconds left on a 60-second CountDownTimer. When the timer finishes, reset restores the original
 * label and enables the button again.
 */
package com.zaldatra.manage.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;

/**
 * 获取验证码按钮: 点击通知监听器, start() 后倒计时60秒内不可再点击
 */
public class MyVerificaionCode extends LinearLayout {

	private static final long COUNT_DOWN_MILLIS = 60 * 1000;

	private TextView codeBtn;
	private CountDownTimer timer;
	private OnClickListener onClickListener;

	public MyVerificaionCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.verificaion_code_view, this, true);
		codeBtn = (TextView) findViewById(R.id.verification_code_btn);
		codeBtn.setText(R.string.get_verification_code);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.OnClick(MyVerificaionCode.this);
				}
			}
		});
	}

	/**
	 * 开始倒计时(验证码已请求发送)
	 */
	public void start() {
		// Cancelling the running timer first keeps two countdowns from writing the label at once
		// when start is called again.
		if (timer != null) {
			timer.cancel();
		}
		codeBtn.setEnabled(false);
		codeBtn.setText(getContext().getString(R.string.verification_code_retry, (int) (COUNT_DOWN_MILLIS / 1000)));
		timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				codeBtn.setText(getContext().getString(R.string.verification_code_retry,
						(int) ((millisUntilFinished + 999) / 1000)));
			}

			@Override
			public void onFinish() {
				reset();
			}
		};
		timer.start();
	}

	private void reset() {
		// A null timer means no countdown is running, so the next start has nothing to cancel.
		timer = null;
		codeBtn.setEnabled(true);
		codeBtn.setText(R.string.get_verification_code);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface OnClickListener {
		void OnClick(View view);
	}
}

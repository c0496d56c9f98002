/*
 * Shows a waiting state after a confirmation has been sent to a customer's WeChat, then asks the
 * server again three seconds after each pending reply until the customer confirms, the check fails
 * or the user cancels. startCheckConfirmTask sets the wait texts and image by operation and
 * schedules dealTask. dealTask's getDeal calls DataUtil.checkConfirm and handles the reply on a
 * Handler. Status 1 switches to the success layout, other statuses reschedule, and errors or an
 * empty reply switch to the failure layout. isCheckConfirm is the shared flag that cancel, success
 * and failure clear, and OnFinishListener receives true only from the success confirm.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.WxConfirmInfoBean;
import com.zaldatra.manage.util.DataUtil;

public class CheckConfirmDilaog extends MyDialog {
	/**
	 * Operation codes passed to the constructor. They pick the texts and success image in
	 * startCheckConfirmTask; any other value keeps what the layout already shows.
	 */
	public static final int COMSUME = 2;// 消费
	public static final int FMONEY = 3;
	public static final int FGIFT = 4;// 积分
	private String wxConfirmId;
	private OnFinishListener onFinishListener;
	private CustomInfoBean info;
	private int operation;
	private AppContext ac;
	/**
	 * True only while checking should go on; getDeal does nothing once it is false.
	 */
	private boolean isCheckConfirm = false;
	private LinearLayout waitConfirmLay;// 等待用户确认
	private LinearLayout successConfirmLay;// 用户已确认
	private TextView waitTip1;
	private TextView waitTip2;
	private LinearLayout failureConfirmLay;// 用户未在规定时间内确认
	private ImageView successImg;
	private TextView failureTip;
	private Handler dealTaskHandler;
	private Runnable dealTask;

	public CheckConfirmDilaog(Context context, AppContext ac, String title,
			int operation) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.wxconfirm_dialog, null), title);
		this.ac = ac;
		this.operation = operation;
		this.setCanceledOnTouchOutside(false);

		waitConfirmLay = (LinearLayout) this
				.findViewById(R.id.wxconfirm_dialog_wait_lay);
		successConfirmLay = (LinearLayout) this
				.findViewById(R.id.wxconfirm_dialog_success_lay);
		waitTip1 = (TextView) this.findViewById(R.id.wxconfirm_dialog_wait_tip1);
		waitTip2 = (TextView) this.findViewById(R.id.wxconfirm_dialog_wait_tip2);
		failureConfirmLay = (LinearLayout) this
				.findViewById(R.id.wxconfirm_dialog_failure_lay);
		successImg = (ImageView) this
				.findViewById(R.id.wxconfirm_dialog_success_img);
		failureTip = (TextView) this
				.findViewById(R.id.wxconfirm_dialog_failure_tip);
		successImg = (ImageView) this
				.findViewById(R.id.wxconfirm_dialog_success_img);

		// Used only to post dealTask with a delay; no messages are sent to it.
		dealTaskHandler = new Handler() {
			public void handleMessage(Message msg) {

			}
		};
		dealTask = new Runnable() {
			public void run() {
				getDeal();
			}
		};
	}

	public void setSuccessImg(int id) {
		successImg.setImageResource(id);
	}

	public void startCheckConfirmTask(CustomInfoBean info, String confirmId) {
		this.wxConfirmId = confirmId;
		this.info = info;

		// COMSUME gets the payment texts and image; FMONEY and FGIFT share the exchange ones.
		switch (operation) {
		case CheckConfirmDilaog.COMSUME:
			waitTip1.setText("付款信息已发送至顾客微信，请提醒顾客通过以下方式确认付款：");
			waitTip2.setText("微信公众号->会员->我的余额->确认付款");
			successImg.setImageResource(R.drawable.pay_success_bg);
			break;
		case CheckConfirmDilaog.FMONEY:
		case CheckConfirmDilaog.FGIFT:
			waitTip1.setText("兑换信息已发送至顾客微信，请提醒顾客通过以下方式确认兑换：");
			waitTip2.setText("微信公众号->会员->我的积分->确认兑换");
			successImg.setImageResource(R.drawable.conver_success_bg);
			break;
		}
		// Resets to the waiting layout, so a repeated call starts from the wait state even after a
		// success or failure.
		successConfirmLay.setVisibility(View.GONE);
		failureConfirmLay.setVisibility(View.GONE);
		waitConfirmLay.setVisibility(View.VISIBLE);

		this.showCancelButtonOnly();
		this.showLoadingIcon();
		// Cancelling clears the flag so that the next scheduled getDeal stops, then reports false.
		this.setOnCancelListener(new MyDialog.OnCancelListener() {

			@Override
			public void onCancel(View v) {
				isCheckConfirm = false;
				if (onFinishListener != null) {
					onFinishListener.OnFinish(false);
				}
				CheckConfirmDilaog.this.dismiss();
			}

		});
		isCheckConfirm = true;
		// The first check runs 3000 ms after starting, and each pending reply schedules the next
		// one 3000 ms later.
		dealTaskHandler.postDelayed(dealTask, 3000);
	}

	public void getDeal() {
		if (isCheckConfirm) {
			// Created inside getDeal, so replies are handled on the looper of the thread running
			// dealTask. msg.obj is expected to be a ResultInfoBean.
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						WxConfirmInfoBean bean = new Gson().fromJson(
								result.getValue(), WxConfirmInfoBean.class);
						// Gson returns null for an empty reply value, which is treated as expired.
						if (bean == null) {
							checkConfirmFailure("超时未处理，操作已失效");
						} else {
							// Any status other than 1 means the customer has not confirmed yet;
							// for example, 0 reschedules another check.
							if (bean.getStatus() == 1) {
								checkConfirmSuccess();
							} else {
								dealTaskHandler.postDelayed(dealTask, 3000);
							}
						}
					} else {
						checkConfirmFailure(result.getMessage());
					}
				}

			};
			DataUtil.checkConfirm(ac, handler, info.getId(), wxConfirmId);
		}
	}

	public void checkConfirmSuccess() {
		hiddenLoadingIcon();
		isCheckConfirm = false;
		waitConfirmLay.setVisibility(View.GONE);
		failureConfirmLay.setVisibility(View.GONE);
		successConfirmLay.setVisibility(View.VISIBLE);
		showConfirmButtonOnly();
		// Replaces the confirm action so that closing now reports success.
		setOnConfirmListener(new MyDialog.OnConfirmListener() {

			@Override
			public void onConfirm(View v) {
				CheckConfirmDilaog.this.dismiss();
				if (onFinishListener != null) {
					onFinishListener.OnFinish(true);
				}
			}
		});
	}

	public void checkConfirmFailure(String tipStr) {
		hiddenLoadingIcon();
		isCheckConfirm = false;
		failureTip.setText(tipStr);
		successConfirmLay.setVisibility(View.GONE);
		waitConfirmLay.setVisibility(View.GONE);
		failureConfirmLay.setVisibility(View.VISIBLE);
		showConfirmButtonOnly();
		setOnConfirmListener(new MyDialog.OnConfirmListener() {

			@Override
			public void onConfirm(View v) {
				CheckConfirmDilaog.this.dismiss();
				if (onFinishListener != null) {
					onFinishListener.OnFinish(false);
				}
			}

		});
	}

	public OnFinishListener getOnFinishListener() {
		return onFinishListener;
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	public interface OnFinishListener {
		public void OnFinish(boolean isSuccess);
	}
}

/*
 * Shows a full-screen alert for one pending online order or reservation and lets the user accept,
 * reject or refund it. The record to show is named by the DealTipInfoBean in the launching intent.
 * onCreate wakes the screen, wires the footer buttons and a push receiver, then initData fetches
 * the record through DataUtil. The result handler either finishes the activity or installs a
 * detail fragment in currentFragment and starts sound and vibration. Button clicks check the
 * user's authority and delegate accept, refuse or refund to that fragment. isComplete records
 * whether details were shown and is broadcast when the activity is destroyed.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.DealTipInfoBean;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.ReasonOperationDialog;
import com.zaldatra.manage.fragment.TipOrderInfoFragment;
import com.zaldatra.manage.fragment.TipOutSellInfoFragment;
import com.zaldatra.manage.fragment.TipReservationInfoFragment;
import com.zaldatra.manage.fragmentImp.DealTipFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.SoundPlayManager;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class OrderDealTipActivity extends BaseActivity {

	/**
	 * 操作等待窗口
	 */
	private LoadingTipDialog operationTipDialog;

	/**
	 * Single reason picker shared by rejectReasonDialog and refundReasonDialog, which reset its
	 * values and submit listener before each show.
	 */
	private ReasonOperationDialog reasonDialog;

	/**
	 * Fetched lazily on the first startSoundAndVibrator call and stays null until then, which
	 * stopSoundAndVibrator checks for.
	 */
	private Vibrator vibrator;

	// 刷新UI广播接收类
	private MyBroadCastReceiver receiver;

	/**
	 * Read from the "deal_tip_info" extra; its type selects order or reservation loading, and its
	 * id is matched against push broadcasts.
	 */
	private DealTipInfoBean dealTipInfo;

	// 是否已成功展示待处理信息
	private boolean isComplete = false;
	
	/**
	 * Set only after a record loads and passes its status checks; the broadcast receiver treats
	 * null as nothing being dealt with.
	 */
	private DealTipFragmentImp currentFragment;

	/**
	 * Left footer button; getOrderInfo switches its label between refund and refuse text, and the
	 * click listener branches on that label.
	 */
	private TextView refund_btn_btn;
	
	private TextView submit_btn_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the alert appear over the lock screen, turn the display on and keep it
		// on while waiting.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.order_dealtip_view);
		initView();
		initDialogView();
		initListener();

		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaldatra.manage.push.update.order.by.action");
		filter.addAction("com.zaldatra.manage.push.reservation.update.action");
		registerReceiver(receiver, filter);
		// A missing bean or an id of zero or less closes the activity at once, before any request
		// is made.
		dealTipInfo = getIntent().getParcelableExtra("deal_tip_info");
		if (dealTipInfo != null && dealTipInfo.getId() > 0) {
			initData();
		} else {
			finish();
		}
	}


	@Override
	protected void onLineStatusChange(boolean isOnline) {
		// Refetches the record whenever the base class reports an online status change.
		initData();
	}

	// 101: 订单提醒, 102: 预订提醒
	private void initData() {
		// Any type other than order or reservation closes the screen.
		if (dealTipInfo.getType() == DealTipInfoBean.DEAL_TYPE_ORDER) {
			getOrderInfo(dealTipInfo.getId());
		} else if (dealTipInfo.getType() == DealTipInfoBean.DEAL_TYPE_RESERVE) {
			getReservationInfo(dealTipInfo.getId());
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// Stopping here means every exit path, including back press and the result handlers,
		// silences the alert before closing.
		stopSoundAndVibrator();
		super.finish();
	}

	/**
	 * 启动声音和震动
	 */
	protected void startSoundAndVibrator() {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Pattern in milliseconds: wait 50, vibrate 1000, pause 100, vibrate 2000; repeat index 0
		// loops the whole pattern until cancel is called.
		vibrator.vibrate(new long[] { 50, 1000, 100, 2000 }, 0);
		// Sound is skipped when ac reports a test version; vibration still runs.
		if (!ac.isTestVersion())
			SoundPlayManager.playOrderDealTipSound(ac, 0);

	}

	/**
	 * 关闭声音和震动
	 */
	protected void stopSoundAndVibrator() {
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.cancel();
		}
		SoundPlayManager.stopOrderDealTipSound();
	}

	@Override
	protected void onDestroy() {
		if (operationTipDialog.isShowing()) {
			operationTipDialog.dismiss();
		}
		// Tells listeners whether this tip's details were successfully presented.
		UIHelper.sendTipInfoDealCompleteBroad(this, isComplete);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}


	private View.OnClickListener footBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_deal_footer_refuse_tv:
				// Silences the alert as soon as the user taps, even if the authority check below
				// then fails.
				stopSoundAndVibrator();
				// The label set in getOrderInfo picks the action: refund text opens the refund
				// dialog under the refund-before-accept authority, any other text the reject
				// dialog under the reject authority.
				String btnText = ((TextView)v).getText().toString();
				if(btnText.equals(getString(R.string.order_refund))){
					if (ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_BEFORE_ACCEPT_APPLY_REFUND))
						refundReasonDialog();
					else
						UIHelper.ToastMessage(OrderDealTipActivity.this, getString(R.string.user_not_authority_tip));
				}else{
					if (ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_REJECT))
						rejectReasonDialog();
					else
						UIHelper.ToastMessage(OrderDealTipActivity.this, getString(R.string.user_not_authority_tip));
				}
				
				break;
			case R.id.order_deal_footer_submit_tv:
				stopSoundAndVibrator();
				if (ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_ACCEPT))
					currentFragment.onAccept();
				else
					UIHelper.ToastMessage(OrderDealTipActivity.this, getString(R.string.user_not_authority_tip));
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 拒绝原因对话框
	 */
	protected void rejectReasonDialog() {
		final String[] reasons = getResources().getStringArray(R.array.order_reject_reasons);
		String reason = String.format(getString(R.string.reason_select_tip), getString(R.string.reject));
		String title = getString(R.string.reason_order_reject_tip);
		reasonDialog.initValues(title, reasons, reason, false, true);
		// On submit the picker closes, a progress dialog shows and the fragment performs the
		// refusal asynchronously; the handler gets a ResultInfoBean, closing the screen on success
		// or showing the server message and staying open on failure.
		reasonDialog.setOnSubmitListener(new ReasonOperationDialog.OnSubmitListener() {
			@Override
			public void OnSubmit(int nPos, String resonance, String other, boolean isPrint) {
				if (reasonDialog.isShowing()) {
					reasonDialog.dismiss();
				}

				operationTipDialog.setContentText("操作中...");
				operationTipDialog.show();

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Ignores results that arrive after the activity has started finishing.
						if (isFinishing()) {
							return;
						}
						if (operationTipDialog.isShowing()) {
							operationTipDialog.dismiss();
						}
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if (result.isSuccess()) {
							UIHelper.ToastMessage(ac, "拒绝成功");
							finish();
						} else {
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				};
				// The reason text is built by StringUtils.getFromReason from the reject label, the
				// chosen reason and any free text.
				currentFragment.onRefuse(StringUtils.getFromReason(getString(R.string.reject),resonance,other), handler);
			}
		});
		reasonDialog.show();
	}
	
	/**
	 * 退款原因对话框
	 */
	protected void refundReasonDialog() {
		// Uses the same reason list as rejection; only the prompt, title and the fragment call
		// differ.
		final String[] reasons = getResources().getStringArray(R.array.order_reject_reasons);
		String reason = String.format(getString(R.string.reason_select_tip), getString(R.string.order_refund));
		String title = getString(R.string.reason_order_refund_tip);
		reasonDialog.initValues(title, reasons, reason, false, true);
		reasonDialog.setOnSubmitListener(new ReasonOperationDialog.OnSubmitListener() {
			@Override
			public void OnSubmit(int nPos, String resonance, String other, boolean isPrint) {
				if (reasonDialog.isShowing()) {
					reasonDialog.dismiss();
				}

				operationTipDialog.setContentText("操作中...");
				operationTipDialog.show();

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (isFinishing()) {
							return;
						}
						if (operationTipDialog.isShowing()) {
							operationTipDialog.dismiss();
						}
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if (result.isSuccess()) {
							UIHelper.ToastMessage(ac, "申请退款成功");
							finish();
						} else {
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				};
				// Mirrors the rejection flow but calls the fragment's onRefund with the refund
				// label.
				currentFragment.onRefund(StringUtils.getFromReason(getString(R.string.order_refund),resonance,other), handler);
			}
		});
		reasonDialog.show();
	}

	private void initView() {
		refund_btn_btn = (TextView) findViewById(R.id.order_deal_footer_refuse_tv);
		submit_btn_btn = (TextView) findViewById(R.id.order_deal_footer_submit_tv);
	}

	private void initDialogView() {
		operationTipDialog = new LoadingTipDialog(this, getString(R.string.loading));
		reasonDialog = new ReasonOperationDialog(this);
	}

	private void initListener() {
		// Both footer buttons share one listener that switches on the view id.
		refund_btn_btn.setOnClickListener(footBtnOnClickListener);
		submit_btn_btn.setOnClickListener(footBtnOnClickListener);
	}

	/**
	 * 获取在线订单详情
	 */
	private void getOrderInfo(int orderId) {

		operationTipDialog.setContentText(getString(R.string.loading));

		// Guarded so a repeat load, for example from onLineStatusChange, does not show the dialog
		// again while it is up.
		if (!operationTipDialog.isShowing())
			operationTipDialog.show();

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}

				if (operationTipDialog.isShowing()) {
					operationTipDialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					OrderInfoBean orderInfo = DataUtil.parseOrderInfo(result.getValue());
					// Unparseable data or a missing product list closes the tip.
					if (orderInfo == null || orderInfo.getProducts() == null) {
						finish();
						return;
					}
					// Only orders whose status equals VIP_WAITING_CONFIRM are presented; any other
					// status closes the screen silently.
					if (orderInfo.getStatus() != OrderInfoBean.OrderStatus.VIP_WAITING_CONFIRM.value) {
						finish();
					} else {
						if (orderInfo.isWaitPay()) {
							UIHelper.ToastMessageCenter(OrderDealTipActivity.this, "该订单未支付");
							finish();
						} else {
							isComplete = true;
							// Paid orders get the refund label and others the refuse label, which
							// drives the branch in the click listener.
							if(orderInfo.isHadPay()){
								refund_btn_btn.setText(getString(R.string.order_refund));
							}else{
								refund_btn_btn.setText(getString(R.string.order_refuse));
							}
							
							startSoundAndVibrator();
							// The fragment is chosen by order kind and placed in
							// content_head_info; commitAllowingStateLoss lets the commit run even
							// after the activity state has been saved.
							if(orderInfo.isVipOrder()){
								currentFragment = TipOrderInfoFragment.getInstance(orderInfo);
							}else if(orderInfo.isOutShell()){
								currentFragment = TipOutSellInfoFragment.getInstance(orderInfo);
							}
							getFragmentManager().beginTransaction().replace(R.id.content_head_info, (Fragment) currentFragment).commitAllowingStateLoss();
						}
					}
				} else {
					UIHelper.ToastMessage(ac, result.getMessage());
					finish();
				}
			}
		};
		DataUtil.loadOrderInfoByid(ac, handler, orderId);
	}

	private void getReservationInfo(int orderId) {

		operationTipDialog.setContentText(getString(R.string.loading));

		operationTipDialog.show();

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}

				if (operationTipDialog.isShowing()) {
					operationTipDialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					ReservationInfoBean reservationInfoBean = DataUtil.parseReservationInfo(result.getValue());
					if (reservationInfoBean == null) {
						finish();
						return;
					}
					// Only reservations with status 99 are presented; any other status closes the
					// screen.
					if (reservationInfoBean.getStatus() != 99) {
						finish();
					} else {
						isComplete = true;
						startSoundAndVibrator();
						currentFragment = TipReservationInfoFragment.getInstance(reservationInfoBean);
						getFragmentManager().beginTransaction().replace(R.id.content_head_info, (Fragment) currentFragment).commitAllowingStateLoss();
					}
				} else {
					UIHelper.ToastMessage(ac, result.getMessage());
					finish();
				}
			}
		};
		DataUtil.loadReserveInfoById(ac, handler, orderId);
	}

	/**
	 * Closes the tip when a push names the same order or reservation id, unless the current
	 * fragment reports it is mid-operation. The default of -1 cannot match, because onCreate
	 * accepts only positive ids.
	 */
	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {
				return;
			}
			String action = intent.getAction();
			if ("com.zaldatra.manage.push.update.order.by.action".equals(action)) {
				int orderId = intent.getIntExtra("order_id", -1);
				if (orderId == dealTipInfo.getId() && (currentFragment == null || !currentFragment.isDealing())) {
					finish();
					return;
				}
			} else if ("com.zaldatra.manage.push.reservation.update.action".equals(action)) {
				int orderId = intent.getIntExtra("order_id", -1);
				if (orderId == dealTipInfo.getId() && (currentFragment == null || !currentFragment.isDealing())) {
					finish();
					return;
				}
			}
		}
	}

}

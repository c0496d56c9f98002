package com.zaldatra.manage.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.AppManager;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.DealInfoResultBean;
import com.zaldatra.manage.bean.DealTipInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;
import com.tencent.android.tpush.XGPushManager;

import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * 后台服务: 订单提示与定时提醒的排队, 保持登录, 自动/重新登录
 */
public class AppService extends Service {

	// 保持登录的间隔(登录超时为30分钟)
	private static final long KEEP_ALIVE_TIME = 1000 * 60 * 10;

	private AppContext ac;

	private MyBroadCastReceiver receiver;

	private Handler handler = new Handler();

	// 待显示的新订单/预约提示
	private Queue<DealTipInfoBean> dealTipQueue = new LinkedList<DealTipInfoBean>();
	// 定时提醒, 按提醒时间排序
	private PriorityQueue<DealTipInfoBean> remindQueue = new PriorityQueue<DealTipInfoBean>();

	private boolean isDealTipShowing = false;
	private boolean isRemindShowing = false;
	private boolean isAutoLogin = false;

	private MyDialog reLoginDialog;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ac = (AppContext) getApplication();
		XGPushManager.registerPush(this);

		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UIHelper.ACTION_ORDER_DEAL_TIP);
		filter.addAction(UIHelper.ACTION_TIP_INFO_DEAL_COMPLETE);
		filter.addAction(UIHelper.ACTION_REMIND_INFO);
		filter.addAction(UIHelper.ACTION_REMIND_INFO_COMPLETE);
		filter.addAction(UIHelper.ACTION_AUTO_LOGIN);
		filter.addAction(UIHelper.ACTION_RE_LOGIN);
		filter.addAction(UIHelper.ACTION_DEL_STORE_SUCCESS);
		registerReceiver(receiver, filter, "com.zaldatra.manage.permission.BROADCAST", null);

		handler.postDelayed(keepAliveRunnable, KEEP_ALIVE_TIME);
		if (ac.isOnline()) {
			loadDealInfo();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private Runnable keepAliveRunnable = new Runnable() {
		@Override
		public void run() {
			if (ac.isOnline()) {
				DataUtil.keepAlive(ac);
			}
			handler.postDelayed(this, KEEP_ALIVE_TIME);
		}
	};

	private Runnable remindRunnable = new Runnable() {
		@Override
		public void run() {
			showRemindTip();
		}
	};

	private void addDealTip(DealTipInfoBean dealTipInfo) {
		if (ac.isShowOrderDealTip()) {
			dealTipQueue.add(dealTipInfo);
			showDealTip();
		}
	}

	private void showDealTip() {
		if (!isDealTipShowing && !dealTipQueue.isEmpty()) {
			isDealTipShowing = true;
			UIHelper.startOrderDealTipActivity(this, dealTipQueue.poll());
		}
	}

	/**
	 * 到时间的提醒立即显示, 否则等到最早的提醒时间
	 */
	private void showRemindTip() {
		handler.removeCallbacks(remindRunnable);
		if (!isRemindShowing && !remindQueue.isEmpty()) {
			long delay = remindQueue.peek().getRemindTimestamp() - System.currentTimeMillis();
			if (delay > 0) {
				handler.postDelayed(remindRunnable, delay);
			} else {
				isRemindShowing = true;
				UIHelper.startRemindTipActivity(this, remindQueue.poll());
			}
		}
	}

	/**
	 * 加载待处理的订单和预约
	 */
	private void loadDealInfo() {
		Handler dealHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					DealInfoResultBean dealInfo = new Gson().fromJson(result.getValue(), DealInfoResultBean.class);
					for (int id : dealInfo.getVip()) {
						addDealTip(new DealTipInfoBean(id, DealTipInfoBean.DEAL_TYPE_ORDER));
					}
					for (int id : dealInfo.getOutsell()) {
						addDealTip(new DealTipInfoBean(id, DealTipInfoBean.DEAL_TYPE_ORDER));
					}
					for (int id : dealInfo.getReserve()) {
						addDealTip(new DealTipInfoBean(id, DealTipInfoBean.DEAL_TYPE_RESERVE));
					}
				}
			}
		};
		DataUtil.loadDealInfo(ac, dealHandler);
	}

	/**
	 * 连接超时后用当前账号重新登录, 并恢复所选店铺
	 */
	private void autoLogin() {
		if (isAutoLogin) {
			return;
		}
		isAutoLogin = true;
		final UserInfoBean user = ac.getUserinfo();
		final Handler storeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isAutoLogin = false;
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					ac.setOnline(true);
					loadDealInfo();
				}
			}
		};
		Handler loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					UserInfoBean userInfo = DataUtil.parseLoginInfo(result.getValue());
					userInfo.setPassword(user.getPassword());
					userInfo.setRemember(user.isRemember());
					for (StoreInfoBean store : userInfo.getStoreList()) {
						if (user.getStoreInfo() != null && store.getId() == user.getStoreInfo().getId()) {
							userInfo.setStoreInfo(store);
						}
					}
					ac.saveLoginInfo(userInfo);
					if (userInfo.getStoreInfo() != null) {
						DataUtil.setStore(ac, storeHandler, userInfo.getStoreInfo().getId());
					} else {
						storeHandler.obtainMessage(0, result).sendToTarget();
					}
				} else {
					isAutoLogin = false;
				}
			}
		};
		DataUtil.verifyLogin(ac, loginHandler, String.valueOf(user.getBusinessId()), user.getLoginName(),
				user.getPassword());
	}

	/**
	 * 账号在别处登录: 提示后回到登录界面
	 */
	private void reLogin() {
		if (reLoginDialog != null && reLoginDialog.isShowing()) {
			return;
		}
		reLoginDialog = new MyDialog(AppManager.getAppManager().currentActivity(), "您的账号已在别处登录,请重新登录",
				getString(R.string.tip));
		reLoginDialog.showConfirmButtonOnly();
		reLoginDialog.setCancelable(false);
		reLoginDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirm(View contentView) {
				AppManager.getAppManager().finishAllActivity();
				UIHelper.startLoginActivity(ac);
			}
		});
		reLoginDialog.show();
	}

	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UIHelper.ACTION_ORDER_DEAL_TIP.equals(action)) {
				addDealTip((DealTipInfoBean) intent.getParcelableExtra("deal_tip_info"));
			} else if (UIHelper.ACTION_TIP_INFO_DEAL_COMPLETE.equals(action)) {
				isDealTipShowing = false;
				showDealTip();
			} else if (UIHelper.ACTION_REMIND_INFO.equals(action)) {
				remindQueue.add((DealTipInfoBean) intent.getParcelableExtra("deal_tip_info"));
				showRemindTip();
			} else if (UIHelper.ACTION_REMIND_INFO_COMPLETE.equals(action)) {
				isRemindShowing = false;
				showRemindTip();
			} else if (UIHelper.ACTION_AUTO_LOGIN.equals(action)) {
				autoLogin();
			} else if (UIHelper.ACTION_RE_LOGIN.equals(action)) {
				reLogin();
			} else if (UIHelper.ACTION_DEL_STORE_SUCCESS.equals(action)) {
				// 店铺已删除, 其待处理的提示不再显示
				dealTipQueue.clear();
				remindQueue.clear();
				handler.removeCallbacks(remindRunnable);
			}
		}
	}
}

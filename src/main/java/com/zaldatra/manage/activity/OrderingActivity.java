/*
 * Shows one order, either a member order (dine-in or order-ahead) or a takeout order, and drives
 * its state changes. The order ID comes from the intent. Every successful fetch replaces
 * orderInfo, and updateView then rebuilds the status, header, product list, process timeline and
 * footer buttons. updateFootBtn sets the footer labels from the order state, and footer clicks are
 * dispatched by comparing the clicked label's text after a permission check. Operations report to
 * operateHandler or to a handler of their own, and on success refetch the order with isUpdated
 * true, which sends a local broadcast with the new data. A receiver registered in onCreate and
 * removed in onDestroy refetches when a push names this order.
 */
package com.zaldatra.manage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.CompleteOrderItemListAdapter;
import com.zaldatra.manage.adapter.FilterDialogListAdapter;
import com.zaldatra.manage.bean.ClerkInfoBean;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.DealTipInfoBean;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.DeliveryOrderDialog;
import com.zaldatra.manage.dialog.InputDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.OrderRemindSettingDialog;
import com.zaldatra.manage.dialog.ReasonOperationDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.OrderListSubPackageUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情(点餐、外卖)
 */
public class OrderingActivity extends BaseActivity
{
	// 头部视图
	private LinearLayout		back;				// 返回
	private TextView			title_tv;			// 标题
	private TextView			status_tv;			// 状态

	/**
	 * Both heads use the same holder type, but only some fields are set for each. Seat and dish
	 * fields belong to orderHead; delivery time and address belong to outsellHead.
	 */
	private OrderHead			orderHead;			// 点餐订单信息头部
	private OrderHead			outsellHead;		// 外卖订单信息头部
	private LinearLayout		orderListHead;
	private TextView			orderNum;			// 产品数量

	private TextView			orderMoney;			// 支付金额
	private ListView			orderListview;		// 产品列表

	private ListView			processInfoListView;

	/**
	 * A plain holder for header views, filled in initView. Fields that are not assigned for a
	 * given head stay null, and updateOrderHead reads only the ones set for that kind of order.
	 */
	class OrderHead
	{
		View		lay;
		TextView	prepayment_tv;		// 支付状态
		TextView	username_tv;		// 联系人
		TextView	phone_tv;			// 联系电话
		TextView	phone_img;
		TextView	remark_tv;			// 备注
		View		remark_lay;

		View		seat_lay;			// 座位(店内点餐)
		TextView	seat_tv;
		View		dishtime_lay;		// 就餐时间(提前点餐)
		TextView	dishtime_tv;
		TextView	dishtype_tv;

		TextView	delivery_time_tv;	// 送达时间(外卖)
		TextView	address_tv;
	}

	// 底部视图
	private LinearLayout			footer_lay;
	private TextView				refund_btn_btn;
	private TextView				submit_btn_btn;

	// 数据
	private OrderInfoBean			orderInfo;						// 订单
	/**
	 * Created on the first updateView and reused by later loads.
	 */
	private OrderListSubPackageUtil	subPackageUtil;					// 分单相关;

	private LoadingTipDialog		operationTipDialog;

	private ReasonOperationDialog	reasonDialog;

	private DeliveryOrderDialog		deliveryDialog;

	/**
	 * The list behind processAdapter. updateProcessView clears and refills it in place, so the
	 * adapter sees the changes.
	 */
	private List<String>			processData;
	private FilterDialogListAdapter	processAdapter;

	private MyBroadCastReceiver		receiver;						// 接收订单更新消息

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordering_layout);

		// Registered before the first load starts. Pushes that arrive while orderInfo is still
		// null are ignored by the receiver.
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaldatra.manage.push.update.order.by.action");
		registerReceiver(receiver, filter);

		initView();
		initDialogView();
		initListener();
		initData();
	}

	private void initData()
	{
		int orderId = getIntent().getIntExtra("order_id", 0);
		// With no order_id extra the ID is 0: nothing is loaded, and footer clicks are ignored
		// because orderInfo stays null.
		if (orderId != 0) getOrderInfo(orderId, false);
	}

	private void initView()
	{
		back = (LinearLayout) findViewById(R.id.ordering_back);
		title_tv = (TextView) findViewById(R.id.ordering_title_tv);
		status_tv = (TextView) findViewById(R.id.ordering_status);

		orderHead = new OrderHead();
		orderHead.lay = findViewById(R.id.ordering_head_order);
		orderHead.prepayment_tv = (TextView) findViewById(R.id.ordering_head_order_prepayment);
		orderHead.seat_lay = findViewById(R.id.ordering_head_order_seat_lay);
		orderHead.seat_tv = (TextView) findViewById(R.id.ordering_head_order_seat);
		orderHead.dishtime_lay = findViewById(R.id.ordering_head_order_dishtime_lay);
		orderHead.dishtime_tv = (TextView) findViewById(R.id.ordering_head_order_dishtime);
		orderHead.dishtype_tv = (TextView) findViewById(R.id.ordering_head_order_dish_type);
		orderHead.username_tv = (TextView) findViewById(R.id.ordering_head_order_username);
		orderHead.phone_tv = (TextView) findViewById(R.id.ordering_head_order_phone);
		orderHead.phone_img = (TextView) findViewById(R.id.ordering_head_order_phone_img);
		orderHead.remark_lay = findViewById(R.id.ordering_head_order_remark_lay);
		orderHead.remark_tv = (TextView) findViewById(R.id.ordering_head_order_remark);

		outsellHead = new OrderHead();
		outsellHead.lay = findViewById(R.id.ordering_head_outsell);
		outsellHead.prepayment_tv = (TextView) findViewById(R.id.ordering_head_outsell_prepayment);
		outsellHead.delivery_time_tv = (TextView) findViewById(R.id.ordering_head_outsell_delivery_time);
		outsellHead.address_tv = (TextView) findViewById(R.id.ordering_head_outsell_address);
		outsellHead.username_tv = (TextView) findViewById(R.id.ordering_head_outsell_username);
		outsellHead.phone_tv = (TextView) findViewById(R.id.ordering_head_outsell_phone);
		outsellHead.phone_img = (TextView) findViewById(R.id.ordering_head_outsell_phone_img);
		outsellHead.remark_lay = findViewById(R.id.ordering_head_outsell_remark_lay);
		outsellHead.remark_tv = (TextView) findViewById(R.id.ordering_head_outsell_remark);

		orderListHead = (LinearLayout) findViewById(R.id.ordering_order_list_head);
		orderNum = (TextView) findViewById(R.id.ordering_order_num);
		orderMoney = (TextView) findViewById(R.id.ordering_order_money);
		orderListview = (ListView) findViewById(R.id.ordering_order_list_view);

		processInfoListView = (ListView) findViewById(R.id.ordering_order_processinfo_list);

		footer_lay = (LinearLayout) findViewById(R.id.ordering_footer);
		refund_btn_btn = (TextView) findViewById(R.id.ordering_footer_refund_tv);
		submit_btn_btn = (TextView) findViewById(R.id.ordering_footer_submit_tv);
	}

	private void initDialogView()
	{
		operationTipDialog = new LoadingTipDialog(this, getString(R.string.loading));
		reasonDialog = new ReasonOperationDialog(this);
	}

	/**
	 * 监听按钮事件
	 */
	private void initListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		refund_btn_btn.setOnClickListener(footBtnOnClickListener);
		submit_btn_btn.setOnClickListener(footBtnOnClickListener);

		processData = new ArrayList<String>();
		processAdapter = new FilterDialogListAdapter(this, processData, R.layout.process_list_item);
		processInfoListView.setAdapter(processAdapter);
	}

	/**
	 * 按订单状态设置底部按钮
	 */
	private void updateFootBtn()
	{
		// An empty label means that button is hidden.
		String left = "";
		String right = "";
		int statu = orderInfo.getStatus();
		boolean isPay = orderInfo.isHadPay();

		// The waiting-for-payment and waiting-for-acceptance states are checked before the member
		// and takeout branches, so they take precedence for either type.
		if (orderInfo.isWaitPay())
			left = getString(R.string.order_cancel);
		else if (orderInfo.isWaitAccept())
		{
			// A paid order offers refund in place of refuse.
			left = getString(isPay ? R.string.order_refund : R.string.order_refuse);
			right = getString(R.string.order_accept);
		} else if (orderInfo.isVipOrder())
		{
			if (statu == OrderInfoBean.OrderStatus.VIP_CONFIRMED.value)
			{
				left = getString(isPay ? R.string.order_refund : R.string.order_cancel);
				right = getString(R.string.order_dinner);
			} else if (statu == OrderInfoBean.OrderStatus.VIP_WAITING_DINNER.value
					|| statu == OrderInfoBean.OrderStatus.ANTI_PAYMENT.value)
			{
				// An unpaid member order that is waiting for dinner or in anti-payment offers
				// member-balance payment on the left, and checkout on the right.
				left = getString(isPay ? R.string.order_refund : R.string.customer_money_pay);
				right = getString(R.string.order_checkout);
			}
		} else
		{
			if (statu == OrderInfoBean.OrderStatus.OUTSELL_CONFIRMED.value
					|| statu == OrderInfoBean.OrderStatus.OUTSELL_ORDERING.value)
			{
				left = getString(isPay ? R.string.order_refund : R.string.order_cancel);
				right = getString(R.string.order_delivery);
			} else if (statu == OrderInfoBean.OrderStatus.OUTSELL_DELIVERY.value
					|| statu == OrderInfoBean.OrderStatus.ANTI_PAYMENT.value)
				right = getString(R.string.order_checkout);
		}

		refund_btn_btn.setText(left);
		submit_btn_btn.setText(right);
		// Each button shows only if it has a label, and the whole footer hides when both labels
		// are empty.
		refund_btn_btn.setVisibility(left.length() > 0 ? View.VISIBLE : View.GONE);
		submit_btn_btn.setVisibility(right.length() > 0 ? View.VISIBLE : View.GONE);
		footer_lay.setVisibility(left.length() + right.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private boolean checkAuthority(UserInfoBean.UserAuthority authority)
	{
		// Returns false after showing a toast when the user lacks the permission, so callers
		// simply skip the action.
		if (ac.getUserinfo().isHadAuthority(authority)) return true;
		UIHelper.ToastMessage(this, getString(R.string.user_not_authority_tip));
		return false;
	}

	/**
	 * 操作结果: 成功后刷新订单
	 */
	private Handler operateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
			ResultInfoBean result = (ResultInfoBean) msg.obj;
			if (result.isSuccess())
			{
				UIHelper.ToastMessage(ac, R.string.operate_succes);
				getOrderInfo(orderInfo.getId(), true);
			} else
				UIHelper.ToastMessageCenter(OrderingActivity.this, result.getMessage());
		}
	};

	private void showOperationTip()
	{
		operationTipDialog.setContentText(getString(R.string.operationing));
		operationTipDialog.show();
	}

	/**
	 * 订单受理
	 */
	private void orderAccept()
	{
		Handler acceptHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess())
				{
					UIHelper.ToastMessage(OrderingActivity.this, getString(R.string.accept_success_tip));
					// The reminder dialog is opened from the orderInfo held before the refetch.
					remindSettingDialog();
					getOrderInfo(orderInfo.getId(), true);
				} else
					UIHelper.ToastMessageCenter(OrderingActivity.this, result.getMessage());
			}
		};
		showOperationTip();
		// Member orders and takeout orders are accepted through different DataUtil calls.
		if (orderInfo.isVipOrder())
			DataUtil.VIPOrderAcceptById(ac, acceptHandler, orderInfo.getId());
		else
			DataUtil.takeOutAcceptById(ac, acceptHandler, orderInfo.getId());
	}

	/**
	 * 受理后设置提醒(提前点餐、外卖)
	 */
	private void remindSettingDialog()
	{
		// Since && binds tighter than ||, this returns when the dinner time has already passed, or
		// when the order is an in-store member order. An order-ahead member order with a future
		// time goes on to the dialog.
		if (orderInfo.getDinnerTimeStamp() <= System.currentTimeMillis()
				|| orderInfo.isVipOrder() && orderInfo.getStoreInnerOrder() == 1) return;
		final int orderId = orderInfo.getId();
		final int remindType = orderInfo.isVipOrder() ? DealTipInfoBean.REMIND_TYPE_ORDER_VIP
				: DealTipInfoBean.REMIND_TYPE_ORDER_OUTSELL;
		OrderRemindSettingDialog remindDialog = new OrderRemindSettingDialog(this, orderInfo.getDinnerTimeStamp());
		// Takeout orders do not offer the arrive-at-shop reminder.
		if (orderInfo.isOutShell()) remindDialog.hiddenArriveShopRemindSetting();
		remindDialog.setOnConfirmRemindListener(new OrderRemindSettingDialog.OnConfirmRemindListener()
		{
			@Override
			public void onRemind(long orderRemindStamp, long arriveShopRemindStamp)
			{
				// A stamp of 0 or less means that reminder was not chosen. Each positive stamp is
				// sent as its own reminder broadcast.
				if (orderRemindStamp > 0)
					UIHelper.sendRemindInfoBroad(ac, new DealTipInfoBean(orderId, remindType, orderRemindStamp));
				if (arriveShopRemindStamp > 0)
					UIHelper.sendRemindInfoBroad(ac, new DealTipInfoBean(orderId,
							DealTipInfoBean.REMIND_TYPE_ARRIVE_SHOP_VIP, arriveShopRemindStamp));
			}
		});
		remindDialog.show();
	}

	/**
	 * 拒绝、退款、取消原因对话框
	 * 
	 * @param operateRes 操作名称: R.string.reject / R.string.order_refund / R.string.cancel
	 */
	private void reasonOperationDialog(final int operateRes, int titleRes)
	{
		// Cancel gets no preset reasons. Reject and refund both use the order_reject_reasons
		// array, and the last initValues argument is true only when that list is present.
		String[] reasons = operateRes == R.string.cancel ? null : getResources().getStringArray(
				R.array.order_reject_reasons);
		String reasonTip = String.format(getString(R.string.reason_select_tip), getString(operateRes));
		reasonDialog.initValues(getString(titleRes), reasons, reasonTip, false, reasons != null);

		reasonDialog.setOnSubmitListener(new ReasonOperationDialog.OnSubmitListener()
		{
			@Override
			public void OnSubmit(int exceptionType, String resonance, String other, boolean isprint)
			{
				if (reasonDialog.isShowing()) reasonDialog.dismiss();
				// Builds the reason text from the operation name, the chosen reason and any extra
				// text typed.
				String reason = StringUtils.getFromReason(getString(operateRes), resonance, other);
				showOperationTip();
				// Refund uses one call for both order types. Reject and cancel each pick a member
				// or takeout call by order type.
				if (operateRes == R.string.order_refund)
					DataUtil.VIPOrderRefundByIDReason(ac, operateHandler, orderInfo.getId(), reason);
				else if (operateRes == R.string.reject && orderInfo.isVipOrder())
					DataUtil.VIPOrderRejectByIDReason(ac, operateHandler, orderInfo.getId(), reason);
				else if (operateRes == R.string.reject)
					DataUtil.tackOutRejectById(ac, operateHandler, orderInfo.getId(), reason);
				else if (orderInfo.isVipOrder())
					DataUtil.cancelVipOrderByIDReason(ac, operateHandler, orderInfo.getId(), reason);
				else
					DataUtil.cancelOrderByIDReason(ac, operateHandler, orderInfo.getId(), reason);
			}
		});
		reasonDialog.show();
	}

	/**
	 * 就餐(在线全额支付且开启自动结账时就餐后结账)
	 */
	private void orderDinner()
	{
		Handler dinnerHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				// When dinner succeeds on a fully online-paid order with auto checkout on,
				// checkout is chained and the progress dialog stays up until operateHandler closes
				// it. In every other case the message goes straight to operateHandler.
				if (result.isSuccess() && orderInfo.isFullOnlinePay() && ac.isOrderAutoCheckOut())
					DataUtil.orderCheckOut(ac, operateHandler, orderInfo.getId(), orderInfo.getActivityId());
				else
					operateHandler.handleMessage(msg);
			}
		};
		showOperationTip();
		DataUtil.VIPOrderDinnerById(ac, dinnerHandler, orderInfo.getId());
	}

	/**
	 * 结账
	 */
	private void orderCheckOut()
	{
		showOperationTip();
		if (orderInfo.isVipOrder())
			DataUtil.orderCheckOut(ac, operateHandler, orderInfo.getId(), orderInfo.getActivityId());
		else
			DataUtil.takeOutFinishById(ac, operateHandler, orderInfo.getId());
	}

	/**
	 * 外卖配送
	 */
	private void orderDelivery()
	{
		// The dialog and its listener are built once. initData refreshes it with the current order
		// before each show.
		if (deliveryDialog == null)
		{
			deliveryDialog = new DeliveryOrderDialog(this, ac);
			deliveryDialog.setOnDeliveryPrintListener(new DeliveryOrderDialog.OnDeliveryPrintListener()
			{
				@Override
				public void OnDeliveryPrint(OrderInfoBean orderInfo, ClerkInfoBean clerkInfoBean)
				{
					deliveryDialog.dismiss();
					showOperationTip();
					DataUtil.saveTakeoutDelivery(ac, operateHandler, orderInfo.getId(), clerkInfoBean);
				}
			});
		}
		deliveryDialog.initData(orderInfo);
		deliveryDialog.show();
	}

	/**
	 * 会员卡支付: 按会员卡号或手机号查找会员, 用会员余额支付订单
	 */
	private void customerPay()
	{
		InputDialog inputDialog = new InputDialog(this, getString(R.string.search_custom_title),
				getString(R.string.search_custom_tip), orderInfo.getClientPhone());
		inputDialog.setOnInputConfirmListener(new InputDialog.OnInputConfirmListener()
		{
			@Override
			public void onInputConfirm(String text)
			{
				Handler customerHandler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						// A failed request leaves data null, which falls through to the error
						// branch.
						List<CustomInfoBean> data = result.isSuccess() ? DataUtil.parseCustomInfo(result.getValue()) : null;
						// The search asks for one row, and that first matched member pays the
						// order.
						if (data != null && data.size() > 0)
							DataUtil.addOrderPay(ac, operateHandler, data.get(0).getId(), orderInfo.getId());
						else
						{
							// Only this path closes the dialog here. On the success path it stays
							// open until operateHandler handles the payment result.
							if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
							UIHelper.ToastMessageCenter(OrderingActivity.this,
									result.isSuccess() ? getString(R.string.search_custom_empty_tip) : result.getMessage());
						}
					}
				};
				Map<String, Object> param = new HashMap<String, Object>();
				// Query for the first matching member by card number or phone, with surrounding
				// spaces removed.
				param.put("start", 0);
				param.put("limit", 1);
				param.put("memCardOrPhone", text.trim());
				showOperationTip();
				DataUtil.getCustomers(ac, customerHandler, param);
			}
		});
		inputDialog.show();
	}

	/**
	 * 底部按钮点击，按按钮文字分发操作
	 */
	private View.OnClickListener footBtnOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clicks are ignored until an order has loaded.
			if (orderInfo == null) return;
			// The label text is the dispatch key, so it must equal the strings set in
			// updateFootBtn. Both places read the same resources.
			String name = ((TextView) v).getText().toString().trim();

			if (name.equals(getString(R.string.order_accept)))
			{
				if (checkAuthority(UserInfoBean.UserAuthority.ORDER_ACCEPT))
					orderAccept();
			} else if (name.equals(getString(R.string.order_refuse)))
			{
				if (checkAuthority(UserInfoBean.UserAuthority.ORDER_REJECT))
					reasonOperationDialog(R.string.reject,
							R.string.reason_order_reject_tip);
			} else if (name.equals(getString(R.string.order_refund)))
			{
				// The refund permission needed depends on whether the order is still waiting for
				// acceptance.
				if (checkAuthority(orderInfo.isWaitAccept() ? UserInfoBean.UserAuthority.ORDER_BEFORE_ACCEPT_APPLY_REFUND
						: UserInfoBean.UserAuthority.ORDER_APPLY_REFUND))
					reasonOperationDialog(R.string.order_refund,
							R.string.reason_order_refund_tip);
			} else if (name.equals(getString(R.string.order_cancel)))
			{
				if (checkAuthority(UserInfoBean.UserAuthority.ORDER_CANCEL))
					reasonOperationDialog(R.string.cancel,
							R.string.reason_order_cancel_tip);
			} else if (name.equals(getString(R.string.order_dinner)))
				orderDinner();
			else if (name.equals(getString(R.string.order_checkout)))
			{
				// Paid orders need the online-checkout permission; unpaid orders need the offline
				// one.
				if (checkAuthority(orderInfo.isHadPay() ? UserInfoBean.UserAuthority.ORDER_ONLINE_CHECKOUT
						: UserInfoBean.UserAuthority.ORDER_OFFLINE_CHECKOUT))
					orderCheckOut();
			} else if (name.equals(getString(R.string.order_delivery)))
			{
				if (checkAuthority(UserInfoBean.UserAuthority.ORDER_DELIVERY))
					orderDelivery();
			} else if (name.equals(getString(R.string.customer_money_pay)))
			{
				if (checkAuthority(UserInfoBean.UserAuthority.ORDER_CUSTOMER_OPERATION))
					customerPay();
			}
		}
	};

	/**
	 * 获取订单信息 - 接口
	 * 
	 * @param isUpdated 订单已被修改, 通知列表更新
	 */
	private void getOrderInfo(int orderId, final boolean isUpdated)
	{
		Handler orderHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Also closes the dialog that the operation calls left open.
				if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess())
				{
					orderInfo = DataUtil.parseOrderInfo(result.getValue());
					updateView();
					// After a change, a local broadcast carries type 3 for a member order or 2 for
					// takeout, with the order as JSON.
					if (isUpdated)
						UIHelper.sendLocalUpdateOrderInfoBroad(getApplicationContext(),
								orderInfo.isVipOrder() ? 3 : 2, new Gson().toJson(orderInfo));
				} else
					UIHelper.ToastMessage(ac, result.getMessage());
			}
		};
		// getOrderInfo shows the dialog itself. After an operation the dialog is usually still
		// showing, with its operation text.
		operationTipDialog.show();
		DataUtil.loadOrderInfoByid(ac, orderHandler, orderId);
	}

	/**
	 * 更新界面
	 */
	private void updateView()
	{
		if (orderInfo == null) return;
		title_tv.setText(orderInfo.isVipOrder() ? orderInfo.getNormalNumber() : orderInfo.getTakeoutNumber());
		setOrderStatu();

		initSubpackageUtil();
		// A new adapter is created on each update.
		CompleteOrderItemListAdapter orderListAdapter = new CompleteOrderItemListAdapter(this,
				R.layout.order_list_item);
		orderListview.setAdapter(orderListAdapter);
		orderListAdapter.initData(orderInfo.getProducts());
		// The list's height is set from its children, so every row shows at full size.
		UIHelper.setListViewHeightBasedOnChildren(orderListview);

		if (orderInfo.getProducts().size() == 0)
			orderListHead.setVisibility(View.GONE);
		else
			orderListHead.setVisibility(View.VISIBLE);
		// The count is the number of product entries, and the money is their total computed by
		// DataUtil.
		orderNum.setText(getResources().getString(R.string.order_num, orderInfo.getProducts().size()));
		float momey = DataUtil.getTotalMoney(orderInfo.getProducts());
		orderMoney.setText(getResources().getString(R.string.order_money, "" + momey));

		updateOrderHead();
		updateProcessView();
		// Footer buttons are set last, from the order state loaded above.
		updateFootBtn();
	}

	private void initSubpackageUtil()
	{
		// On later loads the existing header view is given the new products and re-initialised.
		// The header is added to the list only on first creation, and only when initHeadView
		// returns true.
		if (subPackageUtil != null)
		{
			subPackageUtil.setOrderinfo(orderInfo.getProducts());
			subPackageUtil.initHeadView();
		} else
		{
			View v = LayoutInflater.from(this).inflate(R.layout.order_list_head_view, null);
			subPackageUtil = new OrderListSubPackageUtil(this, v, orderInfo.getProducts());
			// Product entries are shown read-only on this screen.
			subPackageUtil.setModifiable(false);
			if (subPackageUtil.initHeadView())
				orderListview.addHeaderView(v);
		}
	}

	/**
	 * 更新订单头部 - 界面
	 */
	private void updateOrderHead()
	{
		OrderHead head = orderInfo.isVipOrder() ? orderHead : outsellHead;
		// Only the header that matches the order type is visible.
		orderHead.lay.setVisibility(orderInfo.isVipOrder() ? View.VISIBLE : View.GONE);
		outsellHead.lay.setVisibility(orderInfo.isVipOrder() ? View.GONE : View.VISIBLE);

		// The pay text has three cases: waiting for payment; paid (member balance or online);
		// otherwise pay later, worded for member or takeout orders.
		if (orderInfo.isWaitPay())
			head.prepayment_tv.setText(getString(R.string.wait_pay));
		else if (orderInfo.isHadPay())
			head.prepayment_tv.setText(getString(orderInfo.isCustomerMoneyPay() ? R.string.customer_money_pay
					: R.string.had_pay));
		else
			head.prepayment_tv.setText(getString(orderInfo.isVipOrder() ? R.string.had_order_after_pay
					: R.string.had_delivery_after_pay));

		head.username_tv.setText(orderInfo.getClientName());
		if (StringUtils.isEmpty(orderInfo.getClientPhone()))
			head.phone_img.setVisibility(View.GONE);
		else
			head.phone_img.setVisibility(View.VISIBLE);
		head.phone_tv.setText(orderInfo.getClientPhone());

		// The phone number is stored as a tag so the shared telClickListener can read it from
		// either view.
		head.phone_tv.setTag(orderInfo.getClientPhone());
		head.phone_img.setTag(orderInfo.getClientPhone());
		head.phone_tv.setOnClickListener(telClickListener);
		head.phone_img.setOnClickListener(telClickListener);

		head.remark_tv.setText(orderInfo.getDescribe());
		if (StringUtils.isEmpty(orderInfo.getDescribe()))
			head.remark_lay.setVisibility(View.GONE);
		else
			head.remark_lay.setVisibility(View.VISIBLE);

		if (orderInfo.isVipOrder())
		{
			// 店内点餐显示座位, 提前点餐显示就餐时间
			boolean isStoreInner = orderInfo.getStoreInnerOrder() == 1;
			head.seat_lay.setVisibility(isStoreInner ? View.VISIBLE : View.GONE);
			head.dishtime_lay.setVisibility(isStoreInner ? View.GONE : View.VISIBLE);
			head.seat_tv.setText(orderInfo.getSeatName());
			head.dishtime_tv.setText(String.format(getString(R.string.dinner), orderInfo.getDinnerTime()));
			head.dishtype_tv.setText(StringUtils.formatDishType(orderInfo.getDinnerType()));
		} else
		{
			head.delivery_time_tv.setText(String.format(getString(R.string.delivery), orderInfo.getDinnerTime()));
			head.address_tv.setText(orderInfo.getOutsellAddress());
		}
	}

	/**
	 * 更新流程 - 界面
	 */
	private void updateProcessView()
	{
		processData.clear();
		// The first entry is always the creation time, with a text chosen by payment state.
		processData.add(StringUtils.getUpdateTime(new Date(orderInfo.getCreateTime())) + "  "
				+ getString(orderInfo.isWaitPay() ? R.string.had_order_wait_pay
						: orderInfo.isHadPay() ? R.string.had_pay_wait_accept : R.string.had_order_wait_accept));
		// Each later step is added only when its timestamp is above 0, always in this fixed order.
		if (orderInfo.getHandleTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(orderInfo
				.getHandleTime()))
				+ "  " + getString(R.string.had_accept));
		if (orderInfo.getDeliveryTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(orderInfo
				.getDeliveryTime()))
				+ "  " + getString(R.string.had_delivery));
		if (orderInfo.getEvaluateTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(orderInfo
				.getEvaluateTime()))
				+ "  " + getString(R.string.had_evaluation));
		if (orderInfo.getFinishTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(orderInfo
				.getFinishTime()))
				+ "  " + getFinishInfo());
		processAdapter.notifyDataSetChanged();
		UIHelper.setListViewHeightBasedOnChildren(processInfoListView);
	}

	/**
	 * 获取订单完成的状态
	 */
	private String getFinishInfo()
	{
		int statu = orderInfo.getStatus();
		// Checked in order: refused, cancelled, waiting for refund, refunded, and otherwise
		// complete.
		return statu == OrderInfoBean.OrderStatus.VIP_REFUSED.value ? getString(R.string.had_reject)
				: statu == OrderInfoBean.OrderStatus.CANCEL.value ? getString(R.string.had_cancel)
						: orderInfo.isWaitRefund() ? getString(R.string.wait_refund)
								: orderInfo.isHadRefund() ? getString(R.string.had_refund)
										: getString(R.string.order_list_complete);
	}

	/**
	 * 设置订单状态
	 */
	private void setOrderStatu()
	{
		int statu = orderInfo.getStatus();
		boolean isVip = orderInfo.isVipOrder();
		String string;
		// States without a colour of their own keep this default.
		int color = R.color.black_half;
		// The checks run from most to least pressing, and the first match sets both text and
		// colour.
		if (orderInfo.isWaitPay())
		{
			string = getString(R.string.wait_pay);
			color = R.color.blue_deep;
		} else if (orderInfo.isWaitAccept())
		{
			string = getString(R.string.wait_accept);
			color = R.color.red_deep;
		} else if (orderInfo.isWaitCheckOut())
		{
			string = getString(isVip ? R.string.wait_dinner : R.string.wait_checkOut);
			color = R.color.yellow_dark;
		} else if (isVip && statu == OrderInfoBean.OrderStatus.VIP_DINNER.value)
		{
			string = getString(R.string.had_dinner);
			color = R.color.green_deep;
		} else if (!isVip && statu == OrderInfoBean.OrderStatus.OUTSELL_DELIVERY.value)
		{
			string = getString(R.string.had_delivery);
			color = R.color.green_deep;
		} else if (!isVip && statu == OrderInfoBean.OrderStatus.OUTSELL_PAYMENT.value)
		{
			string = getString(R.string.order_list_complete);
			color = R.color.black_gray;
		} else if (orderInfo.isWaitRefund())
		{
			string = getString(R.string.wait_refund);
			color = R.color.red_deep;
		} else if (orderInfo.isHadRefund())
			string = getString(R.string.had_refund);
		else if (statu == OrderInfoBean.OrderStatus.VIP_REFUSED.value)
			string = getString(R.string.had_reject);
		else if (statu == OrderInfoBean.OrderStatus.CANCEL.value)
			string = getString(R.string.had_cancel);
		else if (statu == OrderInfoBean.OrderStatus.ANTI_PAYMENT.value)
		{
			string = getString(R.string.order_list_uncheckout);
			color = R.color.red_deep;
		} else
			string = getString(R.string.order_list_untreated);

		status_tv.setText(string);
		status_tv.setTextColor(getResources().getColor(color));
	}

	private View.OnClickListener	telClickListener	= new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														// A view with no tag or an empty number starts no
														// call.
														String phoneNum = v.getTag() == null ? "" : v.getTag().toString();
														if (!StringUtils.isEmpty(phoneNum))
															UIHelper.tel(OrderingActivity.this, phoneNum);
													}
												};

	@Override
	protected void onDestroy()
	{
		// The receiver registered in onCreate is removed before the activity is torn down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class MyBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Pushes are ignored until an order has loaded.
			if (orderInfo == null) return;
			if (intent.getAction().equals("com.zaldatra.manage.push.update.order.by.action"))
			{
				int orderId = intent.getIntExtra("order_id", -1);
				// Only a push for this order triggers a refetch. It uses isUpdated false, so no
				// update broadcast is sent back.
				if (orderId == orderInfo.getId()) getOrderInfo(orderInfo.getId(), false);
			}
		}
	}
}

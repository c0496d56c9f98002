/*
 * Loads one reservation by the id from the launching intent and shows its header, item list,
 * status, timeline and footer actions, and lets the user accept, reject, cancel or confirm
 * consumption of it. Loading goes through DataUtil with a Handler whose reply stores the parsed
 * bean in reservationInfoBean and calls updateView, which redraws every section. Each action
 * checks a user permission and posts a request. On success it changes the local status and
 * timestamps, redraws status, timeline and footer, and broadcasts the bean as JSON. The footer
 * buttons' text is the key the click listener dispatches on, so updateFootBtn must run after any
 * status change. When orderInfo is set, its data replaces the reservation's for the list, status
 * and contact fields.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.CompleteOrderItemListAdapter;
import com.zaldatra.manage.adapter.FilterDialogListAdapter;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.ReasonOperationDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.OrderListSubPackageUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约详情
 */
public class ReservationActivity extends BaseActivity
{
	// 头部视图
	private LinearLayout		back;				// 返回
	private TextView			title_tv;			// 标题
	private TextView			status_tv;			// 状态

	private FrameLayout			headFrameLay;		// 头部
	/**
	 * Stays null until updateOrderHead first runs; after that it holds the looked-up header views
	 * for reuse.
	 */
	private ReservationHead		reservationHead;	// 预约订单信息头部
	private LinearLayout		reservationHeadLay;
	/**
	 * Heading row above the item list; initView hides it and updateView shows it only when there
	 * are items.
	 */
	private LinearLayout		reservationListHead;
	private TextView			orderNum;			// 产品数量

	private TextView			orderMoney;			// 支付金额
	private ListView			orderListview;		// 产品列表

	/**
	 * Timeline of the reservation's steps, backed by processData through processAdapter.
	 */
	private ListView			processInfoListView;

	/**
	 * Plain holder for the header TextViews; updateOrderHead fills its fields once with
	 * findViewById.
	 */
	class ReservationHead
	{
		TextView	pre_date_tv;		// 预约日期
		TextView	pre_weeks_tv;
		TextView	pre_time_tv;		// 预约时间段
		TextView	username_tv;		// 联系人

		TextView	persentnum_tv;		// 预约人数
		TextView	phone_tv;			// 联系电话
		TextView	phone_img;
		TextView	remark_tv;			// 备注
		View		remark_lay;			// 备注
	}

	// 底部视图
	private LinearLayout			footer_lay;
	/**
	 * The text of these two buttons is also the action key: updateFootBtn sets it and
	 * footBtnOnClickListener compares it with string resources, so both must use the same
	 * resources.
	 */
	private TextView				refund_btn_btn;
	private TextView				submit_btn_btn;

	// 数据
	private OrderInfoBean			orderInfo;						// 订单
	/**
	 * Created once with an inflated header view; later redraws reuse it and only swap the item
	 * list.
	 */
	private OrderListSubPackageUtil	subPackageUtil;					// 分单相关;
	/**
	 * Null until the first successful load; several methods return early while it is null.
	 */
	private ReservationInfoBean		reservationInfoBean;			// 预定信息

	/**
	 * Shared loading indicator: shown before loads and before reject and cancel requests, and
	 * dismissed by their handlers.
	 */
	private LoadingTipDialog operationTipDialog;

	/**
	 * One dialog instance serves both reject and cancel; each opening re-initializes its values
	 * and sets a new submit listener.
	 */
	private ReasonOperationDialog	reasonDialog;

	/**
	 * updateProcessView clears and refills this same list instance, and processAdapter holds it,
	 * so the reference must not be replaced.
	 */
	private List<String>			processData;
	private FilterDialogListAdapter	processAdapter;

	private AppContext ac;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it triggers a reload when a push
	 * update names the reservation on screen.
	 */
	private MyBroadCastReceiver		receiver;						// 接收预约更新消息

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Application object cast to AppContext; it supplies the user's permissions and is passed
		// to every DataUtil call.
		ac = (AppContext) getApplication();
		setContentView(R.layout.reservation_layout);

		// The receiver is registered before any data loads; its onReceive ignores broadcasts until
		// reservationInfoBean exists.
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaldatra.manage.push.reservation.update.action");
		registerReceiver(receiver, filter);

		// Order matters: views and dialogs must exist before listeners attach, and before initData
		// shows the loading dialog.
		initView();
		initDialogView();
		initListener();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// The default is -1 here but 0 in initData. Once a reservation is shown, only a positive
		// id that differs from it reloads: showing 12 and receiving 12 keeps the screen, while
		// receiving 15 reloads.
		int orderId = intent.getIntExtra("order_id", -1);
		// With nothing loaded yet, the id is requested exactly as the intent gives it.
		if (this.reservationInfoBean == null)
			getReservationInfo(orderId);
		else if (orderId > 0)
		{
			if (this.reservationInfoBean.getId() != orderId) getReservationInfo(orderId);
		}

		super.onNewIntent(intent);
	}

	private void initData()
	{
		// An id of 0 (extra missing) skips the load, so the header, list heading and footer stay
		// hidden as initView left them.
		int orderId = getIntent().getIntExtra("order_id", 0);
		if (orderId != 0) getReservationInfo(orderId);
	}

	private void initView()
	{
		back = (LinearLayout) findViewById(R.id.ordering_back);
		title_tv = (TextView) findViewById(R.id.ordering_title_tv);
		status_tv = (TextView) findViewById(R.id.ordering_status);
		headFrameLay = (FrameLayout) findViewById(R.id.ordering_head);

		reservationHeadLay = (LinearLayout) findViewById(R.id.ordering_head_reservation);
		// Hidden until data arrives; updateOrderHead, updateView and updateFootBtn reveal these
		// sections.
		reservationHeadLay.setVisibility(View.GONE);

		reservationListHead = (LinearLayout) findViewById(R.id.ordering_order_list_head);
		reservationListHead.setVisibility(View.GONE);
		orderNum = (TextView) findViewById(R.id.ordering_order_num);
		orderMoney = (TextView) findViewById(R.id.ordering_order_money);
		orderListview = (ListView) findViewById(R.id.ordering_order_list_view);

		processInfoListView = (ListView) findViewById(R.id.ordering_reservation_processinfo_list);

		footer_lay = (LinearLayout) findViewById(R.id.ordering_footer);
		refund_btn_btn = (TextView) findViewById(R.id.ordering_footer_refund_tv);
		submit_btn_btn = (TextView) findViewById(R.id.ordering_footer_submit_tv);
		footer_lay.setVisibility(View.GONE);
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

		// processData is created here and not in initView, so updateProcessView must not run
		// before initListener.
		processData = new ArrayList<String>();
		processAdapter = new FilterDialogListAdapter(this, processData, R.layout.process_list_item);
		processInfoListView.setAdapter(processAdapter);
	}

	private void updateFootBtn()
	{
		// No buttons appear before data loads.
		if (this.reservationInfoBean == null) return;
		boolean isHidden = false;
		int statu = reservationInfoBean.getStatus();
		// An attached order's status overrides the reservation's, so the cancel and consume pair
		// below never appears while orderInfo is set.
		if (orderInfo != null) statu = orderInfo.getStatus();

		// Example: status 99 gives refuse and accept; status 1 with no order gives cancel and the
		// consume confirmation; 3, 4 or 5 fall to the hidden case.
		if (statu == 99)
		{
			refund_btn_btn.setText(getString(R.string.order_refuse));
			submit_btn_btn.setText(getString(R.string.order_accept));
		} else if (orderInfo == null && statu == 1)
		{
			refund_btn_btn.setText(getString(R.string.order_cancel));
			submit_btn_btn.setText(getString(R.string.order_order));
		} else
			isHidden = true;

		if (!isHidden)
			footer_lay.setVisibility(View.VISIBLE);
		else
		{
			// Clearing the text matters: the click listener matches on text, so an empty label
			// dispatches nothing.
			refund_btn_btn.setText("");
			submit_btn_btn.setText("");
			footer_lay.setVisibility(View.GONE);
		}
	}

	/**
	 * 确认预约已消费
	 */
	protected void resumeReservation()
	{
		// Requires the RESERVE_CONSUMPTION permission; without it only a toast is shown and no
		// request is sent.
		if (!ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.RESERVE_CONSUMPTION))
			UIHelper.ToastMessage(this, getString(R.string.user_not_authority_tip));
		else
		{
			// A Handler built on the UI thread runs handleMessage there, so it may touch views;
			// this request shows no loading dialog.
			Handler resumeHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					// DataUtil delivers its reply as a ResultInfoBean in msg.obj.
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess())
					{
						// setReserveStatu shows status 3 as consumed, and setting orderTime to now
						// adds the had_consumption line to the timeline.
						reservationInfoBean.setStatus(3);
						setReserveStatu(reservationInfoBean.getStatus());
						reservationInfoBean.setOrderTime(Calendar.getInstance().getTimeInMillis());
						updateFootBtn();
						updateProcessView();

						// Sends the updated bean, serialized with Gson, through UIHelper's update
						// broadcast.
						UIHelper.sendLocalUpdateOrderInfoBroad(getApplicationContext(),
								4, new Gson().toJson(reservationInfoBean));
						UIHelper.ToastMessage(ac, R.string.operate_succes);
					} else
					{
						UIHelper.ToastMessage(ac, result.getMessage());
					}
				}
			};
			DataUtil.reservationResumById(ac, resumeHandler, reservationInfoBean.getId());
		}
	}

	/**
	 * 拒绝对话框
	 */
	protected void rejectOrderDialog()
	{
		// Requires the ORDER_REJECT permission.
		if (!ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_REJECT))
			UIHelper.ToastMessage(this, getString(R.string.user_not_authority_tip));
		else
		{
			// Reject offers the preset reason list from resources; cancel passes null in its
			// place.
			String[] reasons = getResources().getStringArray(R.array.order_reject_reasons);
			String reason = String.format(getString(R.string.reason_select_tip), getString(R.string.reject));
			String title = getString(R.string.reason_order_reject_tip);

			reasonDialog.initValues(title, reasons, reason, false, true);

			reasonDialog.setOnSubmitListener(new ReasonOperationDialog.OnSubmitListener()
			{
				@Override
				public void OnSubmit(int exceptionType, String resonance, String other, boolean isprint)
				{
					if (reasonDialog.isShowing()) reasonDialog.dismiss();
					Handler rejectHandler = new Handler()
					{
						public void handleMessage(Message msg)
						{
							if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
							ResultInfoBean result = (ResultInfoBean) msg.obj;
							if (result.isSuccess())
							{
								// Status 5 maps to reservation_list_refused, and with finishTime
								// set, getFinishInfo labels the last timeline line had_reject.
								reservationInfoBean.setStatus(5);
								setReserveStatu(reservationInfoBean.getStatus());
								reservationInfoBean.setFinishTime(Calendar.getInstance().getTimeInMillis());
								updateFootBtn();
								updateProcessView();

								UIHelper.sendLocalUpdateOrderInfoBroad(getApplicationContext(),
										4,
										new Gson().toJson(reservationInfoBean));
								UIHelper.ToastMessage(ac, R.string.operate_succes);
							} else
								UIHelper.ToastMessageCenter(ReservationActivity.this, result.getMessage());
						}
					};

					// The loading dialog is shown before the request and dismissed first thing in
					// rejectHandler, on success or failure.
					operationTipDialog.setContentText(getString(R.string.operationing));
					operationTipDialog.show();
					// StringUtils.getFromReason joins the action word, the chosen reason and the
					// free text into the reason sent.
					DataUtil.reserveRejectById(ac, rejectHandler, reservationInfoBean.getId(),
							StringUtils.getFromReason(getString(R.string.reject), resonance, other));
				}
			});
			reasonDialog.show();
		}
	}

	/**
	 * 预约接受
	 */
	private void reservationAccept()
	{
		// Requires the ORDER_ACCEPT permission; like resumeReservation, it shows no loading
		// dialog.
		if (!ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_ACCEPT))
			UIHelper.ToastMessage(this, getString(R.string.user_not_authority_tip));
		else
		{
			Handler acceptHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess())
					{
						// With status 1 and handleTime set to now, the timeline shows the creation
						// line as wait_todo plus a new wait_consumption line, and the footer
						// switches to cancel and consume.
						reservationInfoBean.setStatus(1);
						setReserveStatu(1);
						reservationInfoBean.setHandleTime(Calendar.getInstance().getTimeInMillis());
						// When no order is attached, updateInfo rewrites status_tv through
						// setReservationStatu, so its yellow_dark color replaces the orange that
						// setReserveStatu just set.
						updateInfo();
						updateProcessView();
						updateFootBtn();

						UIHelper.sendLocalUpdateOrderInfoBroad(getApplicationContext(),
								4, new Gson().toJson(reservationInfoBean));
						UIHelper.ToastMessage(ReservationActivity.this, getString(R.string.accept_success_tip));
					} else
						UIHelper.ToastMessageCenter(ReservationActivity.this, result.getMessage());
				};
			};
			DataUtil.reserveAcceptById(ac, acceptHandler, reservationInfoBean.getId());
		}
	}

	/**
	 * 取消对话框
	 */
	protected void cancelOrderDialog()
	{
		// Requires the RESERVE_CANCEL permission.
		if (!ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.RESERVE_CANCEL))
			UIHelper.ToastMessage(this, getString(R.string.user_not_authority_tip));
		else
		{
			String reason = String.format(getString(R.string.reason_select_tip), getString(R.string.cancel));
			String title = getString(R.string.reason_order_cancel_tip);

			reasonDialog.initValues(title, null, reason, false, false);

			reasonDialog.setOnSubmitListener(new ReasonOperationDialog.OnSubmitListener()
			{
				@Override
				public void OnSubmit(int exceptionType, String resonance, String other, boolean isprint)
				{
					if (reasonDialog.isShowing()) reasonDialog.dismiss();
					// Here the loading dialog is shown before the handler is built; reject does
					// the same two steps in the other order.
					operationTipDialog.setContentText(getString(R.string.operationing));
					operationTipDialog.show();

					Handler cancelHandler = new Handler()
					{
						public void handleMessage(Message msg)
						{
							if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
							ResultInfoBean result = (ResultInfoBean) msg.obj;
							if (result.isSuccess())
							{
								// Status 4 with finishTime set to now makes getFinishInfo return
								// had_cancel for the final timeline line.
								reservationInfoBean.setStatus(4);
								reservationInfoBean.setFinishTime(Calendar.getInstance().getTimeInMillis());
								setReserveStatu(reservationInfoBean.getStatus());
								updateFootBtn();
								updateProcessView();
								UIHelper.sendLocalUpdateOrderInfoBroad(getApplicationContext(),
										4,
										new Gson().toJson(reservationInfoBean));
								UIHelper.ToastMessage(ac, R.string.operate_succes);
							} else
								UIHelper.ToastMessageCenter(ReservationActivity.this, result.getMessage());
						}
					};
					DataUtil.reserveCancelById(ac, cancelHandler, reservationInfoBean.getId(),
							StringUtils.getFromReason(getString(R.string.cancel), resonance, other));
				}
			});
			reasonDialog.show();
		}
	}

	/**
	 * The header back arrow calls this too, so both exits share one path.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * 底部按钮点击，按按钮文字分发操作
	 */
	private View.OnClickListener footBtnOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Ignored until a reservation is loaded, since every action reads its id.
			if (reservationInfoBean == null) return;
			// The trimmed label is compared with string resources; a label that matches none, such
			// as the cleared empty text, does nothing.
			String name = ((TextView) v).getText().toString().trim();

			if (name.equals(getString(R.string.order_order)))
				resumeReservation();
			else if (name.equals(getString(R.string.order_accept)))
				reservationAccept();
			else if (name.equals(getString(R.string.order_refuse)))
				rejectOrderDialog();
			else if (name.equals(getString(R.string.order_cancel)))
				cancelOrderDialog();
		}
	};

	/**
	 * 获取预约信息
	 */
	private void getReservationInfo(int orderId)
	{
		// Each call builds a new handler; on success the parsed bean replaces reservationInfoBean
		// entirely and updateView redraws all sections.
		Handler reservationHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess())
				{
					reservationInfoBean = DataUtil.parseReservationInfo(result.getValue());
					updateView();
				} else
				{
					UIHelper.ToastMessage(ac, result.getMessage());
				}
			}
		};
		// Shown before the request; the handler dismisses it on both success and failure.
		operationTipDialog.show();
		DataUtil.loadReserveInfoById(ac, reservationHandler, orderId);
	}

	/**
	 * 更新界面
	 */
	private void updateView()
	{
		if (reservationInfoBean == null) return;
		if (orderInfo != null)
		{
			// The header util is prepared before setAdapter, since on older Android versions
			// ListView.addHeaderView fails once an adapter is set.
			initSubpackageUtil();
			CompleteOrderItemListAdapter orderListAdapter = new CompleteOrderItemListAdapter(this,
					R.layout.order_list_item);
			orderListview.setAdapter(orderListAdapter);
			orderListAdapter.initData(orderInfo.getProducts());
			// Recomputes the list height once its data is set.
			UIHelper.setListViewHeightBasedOnChildren(orderListview);

			// An empty product list hides the list heading.
			if (orderInfo.getProducts().size() == 0)
				reservationListHead.setVisibility(View.GONE);
			else
				reservationListHead.setVisibility(View.VISIBLE);

			setOrderStatu(orderInfo.getStatus());
		} else
		{
			initReservationSubpackageUtil();
			CompleteOrderItemListAdapter orderListAdapter = new CompleteOrderItemListAdapter(this,
					R.layout.order_list_item);
			orderListview.setAdapter(orderListAdapter);
			orderListAdapter.initData(reservationInfoBean.getItemList());
			UIHelper.setListViewHeightBasedOnChildren(orderListview);

			if (reservationInfoBean.getItemList().size() == 0)
				reservationListHead.setVisibility(View.GONE);
			else
				reservationListHead.setVisibility(View.VISIBLE);

			setReservationStatu(reservationInfoBean.getStatus(), status_tv);
		}
		// Header, totals and timeline follow, and the footer comes last, once the status is
		// settled.
		updateOrderHead();
		updateInfo();
		updateProcessView();

		updateFootBtn();
	}

	private void initSubpackageUtil()
	{
		// Reuse path: only the list changes, and the header view already attached stays in place.
		if (subPackageUtil != null)
		{
			subPackageUtil.setOrderinfo(orderInfo.getProducts());
			subPackageUtil.initHeadView();
		} else
		{
			View v = LayoutInflater.from(this).inflate(R.layout.order_list_head_view, null);
			subPackageUtil = new OrderListSubPackageUtil(this, v, orderInfo.getProducts());
			subPackageUtil.setModifiable(false);
			// The header is added only when initHeadView returns true; if it returns false on
			// first creation, later refreshes go through the reuse path and never add it.
			if (subPackageUtil.initHeadView())
				orderListview.addHeaderView(v);
		}
	}

	/**
	 * Same as initSubpackageUtil, but fed with the reservation's item list.
	 */
	private void initReservationSubpackageUtil()
	{
		if (subPackageUtil != null)
		{
			subPackageUtil.setOrderinfo(reservationInfoBean.getItemList());
			subPackageUtil.initHeadView();
		} else
		{
			View v = LayoutInflater.from(this).inflate(R.layout.order_list_head_view, null);
			subPackageUtil = new OrderListSubPackageUtil(this, v, reservationInfoBean.getItemList());
			subPackageUtil.setModifiable(false);
			if (subPackageUtil.initHeadView())
				orderListview.addHeaderView(v);
		}
	}

	/**
	 * 获取订单信息 - 接口
	 */
	private void getOrderInfo(int orderId)
	{
		// Works like getReservationInfo, but stores the parsed order in orderInfo, which switches
		// updateView and the header to order data.
		Handler orderHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (operationTipDialog.isShowing()) operationTipDialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess())
				{
					orderInfo = DataUtil.parseOrderInfo(result.getValue());
					updateView();
				} else
					UIHelper.ToastMessage(ac, result.getMessage());
			}
		};
		operationTipDialog.show();
		DataUtil.loadOrderInfoByid(ac, orderHandler, orderId);
	}

	/**
	 * 更新订单头部 - 界面
	 */
	private void updateOrderHead()
	{
		if (reservationInfoBean == null) return;
		reservationHeadLay.setVisibility(View.VISIBLE);
		// The lookups run only on the first call; later calls reuse the holder.
		if (reservationHead == null)
		{
			reservationHead = new ReservationHead();

			reservationHead.pre_date_tv = (TextView) findViewById(R.id.ordering_head_reservation_pre_date);
			reservationHead.pre_weeks_tv = (TextView) findViewById(R.id.ordering_head_reservation_weeks);
			reservationHead.pre_time_tv = (TextView) findViewById(R.id.ordering_head_reservation_pre_time);
			reservationHead.username_tv = (TextView) findViewById(R.id.ordering_head_reservation_username);
			reservationHead.persentnum_tv = (TextView) findViewById(R.id.ordering_head_reservation_presentnum);
			reservationHead.phone_tv = (TextView) findViewById(R.id.ordering_head_reservation_phone);
			reservationHead.phone_img = (TextView) findViewById(R.id.ordering_head_reservation_phone_img);
			reservationHead.remark_tv = (TextView) findViewById(R.id.ordering_head_reservation_remark);
			reservationHead.remark_lay = findViewById(R.id.ordering_head_reservation_remark_lay);
		}
		if (this.orderInfo != null)
		{
			// Date, time and weekday always come from the reservation's reserveTime, even when
			// order data fills the other fields.
			reservationHead.pre_date_tv.setText(StringUtils.dateFormaterDate.format(new Date(reservationInfoBean
					.getReserveTime())));
			reservationHead.pre_time_tv.setText(StringUtils.dateFormaterHours.format(new Date(reservationInfoBean
					.getReserveTime())));
			reservationHead.pre_weeks_tv.setText(StringUtils.getWeekOfDate(new Date(reservationInfoBean
					.getReserveTime())));

			reservationHead.username_tv.setText(orderInfo.getClientName());
			reservationHead.persentnum_tv.setText(String.format(getString(R.string.format_people),
					orderInfo.getPeopleNumber()));
			// The call icon shows only when the phone is non-empty.
			if (StringUtils.isEmpty(orderInfo.getClientPhone()))
				reservationHead.phone_img.setVisibility(View.GONE);
			else
				reservationHead.phone_img.setVisibility(View.VISIBLE);
			reservationHead.phone_tv.setText(orderInfo.getClientPhone());

			// The phone is stored as a tag on both views for telClickListener to read.
			reservationHead.phone_tv.setTag(orderInfo.getClientPhone());
			reservationHead.phone_img.setTag(orderInfo.getClientPhone());
			reservationHead.phone_tv.setOnClickListener(telClickListener);
			reservationHead.phone_img.setOnClickListener(telClickListener);

			reservationHead.remark_tv.setText(orderInfo.getDescribe());
			// The remark row is hidden when the description is empty.
			if (StringUtils.isEmpty(orderInfo.getDescribe())) // 预约备注
				reservationHead.remark_lay.setVisibility(View.GONE);
			else
				reservationHead.remark_lay.setVisibility(View.VISIBLE);
		} else
		{
			reservationHead.pre_date_tv.setText(StringUtils.dateFormaterDate.format(new Date(reservationInfoBean
					.getReserveTime())));
			reservationHead.pre_time_tv.setText(StringUtils.dateFormaterHours.format(new Date(reservationInfoBean
					.getReserveTime())));
			reservationHead.pre_weeks_tv.setText(StringUtils.getWeekOfDate(new Date(reservationInfoBean
					.getReserveTime())));

			reservationHead.username_tv.setText(reservationInfoBean.getClientName());
			reservationHead.persentnum_tv.setText(String.format(getString(R.string.format_people),
					reservationInfoBean.getPeopleNumber()));
			if (StringUtils.isEmpty(reservationInfoBean.getClientPhone())) // 预约电话
				reservationHead.phone_img.setVisibility(View.GONE);
			else
				reservationHead.phone_img.setVisibility(View.VISIBLE);
			reservationHead.phone_tv.setText(reservationInfoBean.getClientPhone());

			reservationHead.phone_tv.setTag(reservationInfoBean.getClientPhone());
			reservationHead.phone_img.setTag(reservationInfoBean.getClientPhone());
			reservationHead.phone_tv.setOnClickListener(telClickListener);
			reservationHead.phone_img.setOnClickListener(telClickListener);

			reservationHead.remark_tv.setText(reservationInfoBean.getDescribe());
			if (StringUtils.isEmpty(reservationInfoBean.getDescribe())) // 预约备注
				reservationHead.remark_lay.setVisibility(View.GONE);
			else
				reservationHead.remark_lay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新订单信息
	 */
	private void updateInfo()
	{
		if (reservationInfoBean == null) return;
		if (this.orderInfo != null)
		{
			// The title shows the order's number only when an order is attached; otherwise this
			// method leaves the title unchanged.
			title_tv.setText(orderInfo.getNormalNumber());
			orderNum.setText(getResources().getString(R.string.order_num, DataUtil.getTotalProNum(orderInfo
					.getProducts())));
			orderNum.setText(getResources().getString(R.string.order_num, orderInfo.getProducts().size()));

			// The amount is printed by concatenating the float into a string, e.g. 12.5f becomes
			// "12.5" and 20f becomes "20.0".
			float momey = DataUtil.getTotalMoney(orderInfo.getProducts());
			orderMoney.setText(getResources().getString(R.string.order_money, "" + momey));
		} else
		{
			// Without an order, the status is also refreshed here, using reservation colors.
			setReservationStatu(reservationInfoBean.getStatus(), status_tv);
			orderNum.setText(getResources().getString(R.string.order_num, DataUtil.getTotalProNum(reservationInfoBean
					.getItemList())));
			orderNum.setText(getResources().getString(R.string.order_num, reservationInfoBean.getItemList().size()));

			float momey = DataUtil.getTotalMoney(reservationInfoBean.getItemList());
			orderMoney.setText(getResources().getString(R.string.order_money, "" + momey));
		}
	}

	/**
	 * 更新流程 - 界面
	 */
	private void updateProcessView()
	{
		// The timeline is rebuilt from scratch on each call, one line per recorded timestamp, each
		// as formatted time, two spaces, then a label.
		processData.clear();
		if (orderInfo != null)
		{
			// For an order, the creation line is always present; the order and finish lines follow
			// only when their times are positive.
			processData.add(StringUtils.getUpdateTime(new Date(orderInfo.getCreateTime()))
					+ "  "
					+ getString(R.string.reservation_list_reserving));
			if (orderInfo.getOrderTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(orderInfo
					.getOrderTime()))
					+ "  " + getString(R.string.order_list_ordering));
			if (orderInfo.getFinishTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(orderInfo
					.getFinishTime()))
					+ "  " + getFinishInfo());
			processAdapter.notifyDataSetChanged();
		} else
		{
			// 待接受
			if (reservationInfoBean.getHandleTime() <= 0 && reservationInfoBean.getStatus() != 99
					&& reservationInfoBean.getStatus() != 5)
				processData.add(StringUtils.getUpdateTime(new Date(reservationInfoBean.getCreateTime())) + "  "
						+ getString(R.string.wait_consumption));
			else
				processData.add(StringUtils.getUpdateTime(new Date(reservationInfoBean.getCreateTime())) + "  "
						+ getString(R.string.reservation_list_wait_todo));
			// A timestamp of 0 or less means the step has not happened. The creation line above
			// reads wait_consumption only for an unhandled reservation whose status is neither 99
			// nor 5, otherwise wait_todo. Example: status 99 with no times gives one wait_todo
			// line, and after accept a wait_consumption line at handleTime follows it.
			if (reservationInfoBean.getHandleTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(
					reservationInfoBean.getHandleTime()))
					+ "  "
					+ getString(R.string.wait_consumption));
			if (reservationInfoBean.getOrderTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(
					reservationInfoBean.getOrderTime()))
					+ "  "
					+ getString(R.string.had_consumption));
			// The finish line's label comes from getFinishInfo and depends on the status, not on
			// which action set finishTime.
			if (reservationInfoBean.getFinishTime() > 0) processData.add(StringUtils.getUpdateTime(new Date(
					reservationInfoBean.getFinishTime()))
					+ "  "
					+ getFinishInfo());
		}
		processAdapter.notifyDataSetChanged();
		// The height is recomputed because the row count may have changed.
		UIHelper.setListViewHeightBasedOnChildren(processInfoListView);
	}

	/**
	 * 获取预约完成的状态
	 */
	private String getFinishInfo()
	{
		// Only statuses 4 and 5 have a finish label; any other status leaves the text after the
		// time empty.
		return reservationInfoBean.getStatus() == 4 ? getString(R.string.had_cancel) : reservationInfoBean.getStatus() == 5 ? getString(R.string.had_reject)
				: "";
	}

	/**
	 * 刷新预约状态 - 界面
	 */
	private void setReservationStatu(int statu, TextView tv)
	{
		// Unlisted statuses, including 0, show empty text in black_gray.
		String string = "";
		int color = R.color.black_gray;
		if (statu == 1)
		{
			string = getString(R.string.reservation_list_reserving);
			color = R.color.yellow_dark;
		} else if (statu == 2)
		{
			string = getString(R.string.reservation_list_payment);
			color = R.color.yellow_dark;
		} else if (statu == 3)
		{
			string = getString(R.string.reservation_list_consumed);
			color = R.color.green_deep;
		} else if (statu == 4)
		{
			string = getString(R.string.reservation_list_canceled);
		} else if (statu == 5)
		{
			string = getString(R.string.reservation_list_refused);
		} else if (statu == 99)
		{
			string = getString(R.string.reservation_list_wait_todo);
			color = R.color.red_deep;
		}

		tv.setText(string);
		tv.setTextColor(getResources().getColor(color));
	}

	private void setReserveStatu(int statu)
	{
		String string = "";
		int color = R.color.black_gray;
		// Differs from setReservationStatu: it maps 0 to order_list_untreated, uses orange for 1
		// and green_deep for 2 where the other uses yellow_dark, and leaves 3 black_gray.
		if (statu == 0)
		{
			string = getString(R.string.order_list_untreated);
		} else if (statu == 1)
		{
			string = getString(R.string.reservation_list_reserving);
			color = R.color.orange;
		} else if (statu == 2)
		{
			string = getString(R.string.reservation_list_payment);
			color = R.color.green_deep;
		} else if (statu == 3)
		{
			string = getString(R.string.reservation_list_consumed);
		} else if (statu == 4)
		{
			string = getString(R.string.reservation_list_canceled);
		} else if (statu == 5)
		{
			string = getString(R.string.reservation_list_refused);
		} else if (statu == 99)
		{
			string = getString(R.string.reservation_list_wait_todo);
			color = R.color.red_deep;
		}

		status_tv.setText(string);
		status_tv.setTextColor(getResources().getColor(color));
	}

	/**
	 * 设置订单状态
	 */
	private void setOrderStatu(int statu)
	{
		// Order status codes have their own labels; 99 is not listed here, so it shows empty text
		// in black_gray.
		String string = "";
		int color = R.color.black_gray;
		if (statu == 0)
		{
			string = getString(R.string.order_list_untreated);
		} else if (statu == 1)
		{
			string = getString(R.string.order_list_ordering);
			color = R.color.orange;
		} else if (statu == 2)
		{
			string = getString(R.string.order_list_consuming);
			color = R.color.green_deep;
		} else if (statu == 3)
		{
			string = getString(R.string.order_list_complete);
		} else if (statu == 4)
		{
			string = getString(R.string.order_list_cancel);
		} else if (statu == 5)
		{
			string = getString(R.string.order_list_uncheckout);
		}

		status_tv.setText(string);
		status_tv.setTextColor(getResources().getColor(color));
	}

	private View.OnClickListener	telClickListener	= new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														// A null tag becomes an empty string, and an empty
														// number never starts a call.
														String phoneNum = v.getTag() == null ? "" : v.getTag().toString();
														if (!StringUtils.isEmpty(phoneNum))
															UIHelper.tel(ReservationActivity.this, v.getTag()
																	.toString());
													}
												};

	@Override
	protected void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class MyBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Updates that arrive before the first load are dropped.
			if (reservationInfoBean == null) return;
			if (intent.getAction().equals("com.zaldatra.manage.push.reservation.update.action"))
			{
				int reserveId = intent.getIntExtra("order_id", -1);
				// Only an update for the id on screen reloads; updates for other ids are ignored.
				if (reserveId == reservationInfoBean.getId()) getReservationInfo(reservationInfoBean.getId());
			}
		}
	}
}

/*
 * Robolectric tests that drive the app's order screens (the dine-in, take-out and reservation
 * lists, the order and reservation screens, and the new-order and remind tips) against an
 * in-process backend whose records the tests seed, change and read back. Each test logs in and
 * picks a store through store(), finds a list with page(), then acts through clicks, dialogs and
 * pushed messages. Because replies arrive asynchronously, every check waits through
 * AppDriver.until polling rather than reading views once. The backend field, set before each test,
 * is the shared state behind copy, field, status and reasonOf, while the static helpers reach the
 * app only through AppDriver and the views.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.app;
import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.chooseStore;
import static com.zaldatra.manage.AppDriver.click;
import static com.zaldatra.manage.AppDriver.confirm;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.more;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.pick;
import static com.zaldatra.manage.AppDriver.tab;
import static com.zaldatra.manage.AppDriver.text;
import static com.zaldatra.manage.AppDriver.toast;
import static com.zaldatra.manage.AppDriver.type;
import static com.zaldatra.manage.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.LocalSettingActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.activity.OrderDealTipActivity;
import com.zaldatra.manage.activity.OrderingActivity;
import com.zaldatra.manage.activity.RemindTipActivity;
import com.zaldatra.manage.activity.ReservationActivity;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.dialog.OrderRemindSettingDialog;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.service.AppService;
import com.zaldatra.manage.widget.ListOutsellFragment;
import com.zaldatra.manage.widget.ListReserveFragment;
import com.zaldatra.manage.widget.ListVipOrderFragment;
import com.zaldatra.manage.widget.MyFloadArea;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The orders: dine-in, take-out, reservations, new-order tips and reminders, push messages. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Ids of the two footer buttons and the status view; order and reservation screens both use
	 * these ids, so one set serves both.
	 */
	private static final int LEFT = R.id.ordering_footer_refund_tv;
	private static final int RIGHT = R.id.ordering_footer_submit_tv;
	private static final int STATUS = R.id.ordering_status;

	/**
	 * Fetched before each test; the data helpers read and write its records, and two tests lock on
	 * it.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		// Must run before any test body, since copy, field and status dereference this field.
		backend = backend();
	}

	@Test
	public void dineInOrdersAreFilteredSearchedPagedAndServedToTheCheckOut() {
		// Eight copies of order 3 with serial numbers 1100 to 1107 and rising createTime, so the
		// list has more rows than its first page shows.
		for (int i = 0; i < 8; i++)
			copy("orders", 3, "serialNumber", 1100 + i, "createTime", 1796000000000L + i);
		MainActivity main = store("东门店");
		ListView list = page(main, 0);
		rows(list, 10);
		// Read by reflection because setSelection alone reports no scroll state; calling the
		// listener with SCROLL_STATE_IDLE once the last row is laid out is what this test expects
		// to load the next page, taking the count from 10 to 11.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle(); // the list lays out its last rows
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(rows(list, 11).contains("1100 先点餐后付款 已就餐 赵先生"));
		// The status filter leaves one row, order 1001.
		filter(main, "待受理");
		assertTrue(rows(list, 1).startsWith("1001 先点餐后付款 待受理 陈先生"));
		search(main, "1003");
		// The trailing space matters: texts() ends each view's text with a space, so "1003 "
		// cannot match a longer number such as 10030.
		shows(list, 1, "1003 ");
		search(main, "陈先生");
		OrderingActivity ordering = open(main, list, "1001", OrderingActivity.class);
		// Accepting turns the right button into the next step; a second tap leaves the record at
		// status 2.
		tap(ordering, RIGHT, "受理成功", RIGHT, "就餐");
		tap(ordering, RIGHT, "操作成功", RIGHT, "结账");
		assertEquals(2, status("orders", 1));
		filter(main, "待就餐");
		assertTrue(rows(list, 2).contains("1001 先点餐后付款 待就餐"));

		// The left button opens an input dialog filled with the customer's phone; confirming pays
		// from that member's balance, after which customer 1's moneySum reads 120.
		click(ordering, LEFT);
		assertEquals("13700000001", text(dialog().getWindow().getDecorView(), R.id.input_edit));
		pick(dialog(), "确定");
		assertEquals("操作成功", toast());
		waitText(ordering, LEFT, "退款");
		assertEquals(120, backend.data.find("customers", 1, "").get("moneySum").getAsInt());
		// The last check-out leaves status 3 and paymentType 5 on the record.
		tap(ordering, RIGHT, "操作成功", STATUS, "已就餐");
		assertEquals(3, status("orders", 1));
		assertEquals(5, backend.data.find("orders", 1, "").get("paymentType").getAsInt());
	}

	@Test
	public void dineInOrdersAreRefusedCancelledAndRefundedWithTheirReasons() {
		// A paid copy of order 1 (payStatus 2, prePayment 80) so the left button offers a refund;
		// the backend stores it as record 7, read back below.
		copy("orders", 1, "serialNumber", 1004, "payStatus", 2, "paymentType", 12, "prePayment", 80);
		MainActivity main = store("东门店");
		ListView list = page(main, 0);
		rows(list, 4);
		OrderingActivity ordering = open(main, list, "1001", OrderingActivity.class);
		waitText(ordering, LEFT, "拒绝");
		click(ordering, LEFT);
		// A listed reason only; reasonOf checks the status is 90 and the stored reason equals it.
		reason("店内客满", null);
		waitText(ordering, STATUS, "已拒绝");
		assertEquals("店内客满", reasonOf("orders", 1, 90));

		ordering = open(main, list, "1002", OrderingActivity.class);
		waitText(ordering, LEFT, "取消订单");
		click(ordering, LEFT);
		// An empty typed reason with none listed is refused with a toast and leaves order 2 at
		// status 1.
		reason(null, "");
		assertEquals("请输入原因", toast());
		assertEquals(1, status("orders", 2));
		reason(null, "客人不来了");
		waitText(ordering, STATUS, "已取消");
		// Only the end of the stored reason is checked, since the record keeps the typed text
		// after other text.
		assertTrue(reasonOf("orders", 2, 4).endsWith("客人不来了"));

		ordering = open(main, list, "1004", OrderingActivity.class);
		waitText(ordering, LEFT, "退款");
		click(ordering, LEFT);
		reason("菜品已售完", null);
		waitText(ordering, STATUS, "待退款");
		assertEquals("菜品已售完", reasonOf("orders", 7, 7));
		shows(list, 4, "1004 已付款 待退款");
	}

	@Test
	public void takeOutOrdersAreFilteredSearchedAndHandledUpToTheDeliveryAndFinish() {
		// A copy of take-out order 4 shows as W2003 and is stored as record 7.
		copy("orders", 4, "serialNumber", 2003);
		MainActivity main = store("东门店");
		tab(main, 1);
		ListView list = page(main, 1);
		rows(list, 3);
		filter(main, "待处理");
		rows(list, 2);
		// Take-out orders are also found by the customer's phone number.
		search(main, "13700000005");
		assertTrue(rows(list, 1).startsWith("W2002 "));
		filter(main, "全部");
		rows(list, 3);

		OrderingActivity ordering = open(main, list, "W2001", OrderingActivity.class);
		tap(ordering, RIGHT, "受理成功", RIGHT, "配送");
		click(ordering, RIGHT);
		// Kept in a variable because dialog() is called again below for the courier list opened
		// from this dialog.
		final Dialog delivery = dialog();
		// The courier view shows a name only after the courier list has loaded, so clicking
		// earlier could open an empty choice.
		waitText(delivery.getWindow().getDecorView(), R.id.delivery_order_markis, "王掌柜");
		delivery.findViewById(R.id.delivery_order_markis).performClick();
		choose(dialog(), "小张");
		pick(delivery, "确定配送");
		assertEquals("操作成功", toast());
		waitText(ordering, RIGHT, "结账");
		JsonObject order = backend.data.find("orders", 4, "");
		// After delivery the record holds status 10 and the chosen courier's name.
		assertEquals(10, order.get("status").getAsInt());
		assertEquals("小张", order.get("outsellDeliverName").getAsString());
		tap(ordering, RIGHT, "操作成功", STATUS, "已完成");
		assertEquals(3, status("orders", 4));

		ordering = open(main, list, "W2003", OrderingActivity.class);
		waitText(ordering, LEFT, "拒绝");
		click(ordering, LEFT);
		reason("不在营业时间", null);
		waitText(ordering, STATUS, "已拒绝");
		assertEquals("不在营业时间", reasonOf("orders", 7, 90));
		ordering = open(main, list, "W2002", OrderingActivity.class);
		waitText(ordering, LEFT, "取消订单");
		click(ordering, LEFT);
		reason(null, "地址太远");
		waitText(ordering, STATUS, "已取消");
		assertEquals(4, status("orders", 5));
	}

	@Test
	public void reservationsAreFilteredSearchedAcceptedRefusedCancelledAndConsumed() {
		// A copy of reservation 1 under another name, stored as record 3.
		copy("reservations", 1, "clientName", "郑先生");
		MainActivity main = store("东门店");
		tab(main, 2);
		ListView list = page(main, 2);
		rows(list, 3);
		filter(main, "待受理");
		rows(list, 2);
		search(main, "李女士");
		assertTrue(rows(list, 1).contains("李女士"));
		filter(main, "全部");
		rows(list, 3);

		ReservationActivity reservation = open(main, list, "钱先生", ReservationActivity.class);
		waitText(reservation, RIGHT, "受理");
		// Accepting gives status 1, consuming then gives status 3.
		tap(reservation, RIGHT, "受理成功", RIGHT, "就餐");
		assertEquals(1, status("reservations", 1));
		tap(reservation, RIGHT, "操作成功", STATUS, "已消费");
		assertEquals(3, status("reservations", 1));

		reservation = open(main, list, "李女士", ReservationActivity.class);
		waitText(reservation, LEFT, "取消订单");
		click(reservation, LEFT);
		reason(null, "客人改期");
		waitText(reservation, STATUS, "已取消");
		assertTrue(reasonOf("reservations", 2, 4).endsWith("客人改期"));
		reservation = open(main, list, "郑先生", ReservationActivity.class);
		waitText(reservation, LEFT, "拒绝");
		click(reservation, LEFT);
		reason("店内客满", null);
		waitText(reservation, STATUS, "已拒绝");
		assertEquals("店内客满", reasonOf("reservations", 3, 5));
		shows(list, 3, "已拒绝 郑先生");
	}

	@Test
	public void aStoreManagerCancelsAReservation() {
		// Gives clerk 2 the role "storer" for store 1; without it the same login is refused order
		// actions, as the last test shows.
		backend.data.find("clerks", 2, "").add("clerkRoles", JsonParser.parseString("{\"storeId_1\":[\"storer\"]}"));
		MainActivity main = AppDriver.login("100001", "zhang", "654321");
		pick(dialog(), "东门店");
		tab(main, 2);
		ReservationActivity reservation = open(main, page(main, 2), "李女士", ReservationActivity.class);
		waitText(reservation, LEFT, "取消订单");
		click(reservation, LEFT);
		reason(null, "客人改期");
		waitText(reservation, STATUS, "已取消");
		assertEquals(4, status("reservations", 2));
	}

	@Test
	public void aFailedPageEndsTheReservationListsLoading() throws Exception {
		MainActivity main = store("东门店");
		tab(main, 2);
		ListView list = page(main, 2);
		rows(list, 2);
		// Logging in elsewhere ends this session, so the next list request made by the filter
		// fails with a toast.
		AppDriver.loginElsewhere("100001", "admin", "123456");
		filter(main, "待受理");
		assertEquals("账号已在别处登录", toast());
		// The footer is the adapter's last view; after a failed page it must show the load-full
		// text rather than keep loading.
		assertEquals(main.getString(R.string.orderlist_footer_load_full),
				text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.listview_footer_text));
	}

	@Test
	public void pushedNewOrdersOpenTheirTipsOneAfterAnother() {
		copy("orders", 1, "serialNumber", 1005);
		copy("reservations", 1, "clientName", "郑先生");
		store("东门店");
		// Two new-item messages at once; the tips must come one at a time.
		push("vip_order", "new", 7, "", "");
		push("reserve", "new", 3, "", "");
		ActivityController<OrderDealTipActivity> tip = tip("1005");
		// The second tip must not start while the first is still open.
		assertNull(shadowOf(app()).peekNextStartedActivity());
		click(tip.get(), R.id.order_deal_footer_submit_tv);
		assertEquals("受理成功", toast());
		close(tip);
		tip = tip("郑先生");
		click(tip.get(), R.id.order_deal_footer_refuse_tv);
		reason("店内客满", null);
		assertEquals("拒绝成功", toast());
		close(tip);
		// Order 7 ends accepted at status 1 and reservation 3 refused at status 5.
		assertEquals(1, status("orders", 7));
		assertEquals(5, status("reservations", 3));

		push("outsell_order", "new", 4, "", "");
		tip = tip("W2001");
		click(tip.get(), R.id.order_deal_footer_submit_tv);
		assertEquals("受理成功", toast());
		// Accepting a take-out tip asks whether it was paid; confirming checks it out, then a
		// dialog asks about keeping reminders on, and cancelling it turns the tips off.
		pick(shown(MyDialog.class, "确认是否已结账"), "确定");
		assertEquals("结账成功", toast());
		shown(MyDialog.class, "继续开启接单提醒").findViewById(R.id.dialog_cancel).performClick();
		close(tip);
		assertEquals(3, status("orders", 4));
		assertFalse(app().isShowOrderDealTip());
		push("vip_order", "new", 1, "", "");
		// With tips off a new order starts no screen.
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}

	@Test
	public void anUpdateOfTheOrderOrReservationWhileItsTipLoadsClosesTheTip() {
		copy("orders", 1, "serialNumber", 1005);
		copy("reservations", 1, "clientName", "郑先生");
		store("东门店");
		push("vip_order", "new", 7, "", "");
		ActivityController<OrderDealTipActivity> tip;
		// The backend's monitor is held while the tip starts and the cancel is pushed, as the
		// comment inside notes; close() then asserts the tip finished itself.
		synchronized (backend) { // the order's details are still on their way
			tip = startedByApp(OrderDealTipActivity.class);
			push("vip_order", "cancel", 7, "", "");
		}
		close(tip);
		push("reserve", "new", 3, "", "");
		synchronized (backend) {
			tip = startedByApp(OrderDealTipActivity.class);
			push("reserve", "cancel", 3, "", "");
		}
		close(tip);
	}

	@Test
	public void aTipLeftWhileItsAcceptIsSentStaysQuiet() {
		store("东门店");
		push("vip_order", "new", 1, "", "");
		ActivityController<OrderDealTipActivity> tip = tip("1001");
		tip.get().findViewById(R.id.order_deal_footer_submit_tv).performClick();
		// The tip is destroyed before the accept's reply comes back; the test waits for the record
		// to change and a further second so the reply lands on a destroyed screen without
		// throwing.
		tip.pause().stop().destroy();
		until("the accept", () -> status("orders", 1) == 1);
		long end = System.currentTimeMillis() + 1000;
		until("the reply", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void remindLaterBringsTheRemindTipBack() {
		// Take-out copy with dinner ten minutes ahead, stored as record 7.
		copy("orders", 4, "serialNumber", 2003, "dinnerTime", System.currentTimeMillis() + 10 * 60000);
		MainActivity main = store("东门店");
		tab(main, 1);
		ListView list = page(main, 1);
		OrderingActivity ordering = open(main, list, "W2003", OrderingActivity.class);
		tap(ordering, RIGHT, "受理成功", RIGHT, "配送");
		OrderRemindSettingDialog remind = shown(OrderRemindSettingDialog.class, "提醒");
		// Eleven taps on the picker's add button bring the lead time to the value the dialog then
		// shows as "60分钟前".
		for (int i = 1; i < 12; i++)
			remind.findViewById(R.id.remind_order_time_num).findViewById(R.id.number_pick_add).performClick();
		assertTrue(texts(remind.getWindow().getDecorView()).contains("60分钟前"));
		pick(remind, "确定");

		// The remind tip is started by the app, not by this test, so it is taken from the started
		// intents.
		ActivityController<RemindTipActivity> tip = startedByApp(RemindTipActivity.class);
		waitText(tip.get(), R.id.remind_info_number, "W2003");
		assertEquals("下单时间到了", text(tip.get(), R.id.remind_title_tip));
		// "Remind later" finishes this tip and another remind tip starts for the same order.
		click(tip.get(), R.id.remind_order_later);
		assertTrue(tip.get().isFinishing());
		close(tip);
		tip = startedByApp(RemindTipActivity.class);
		waitText(tip.get(), R.id.remind_info_number, "W2003");
	}

	@Test
	public void localSettingsTurnTheTipAndTheAutoCheckOutOnAndOff() {
		// A paid dine-in copy at status 1, stored as record 7, for the automatic check-out below.
		copy("orders", 1, "serialNumber", 1004, "status", 1, "payStatus", 2, "paymentType", 12, "prePayment", 80);
		MainActivity main = store("东门店");
		LocalSettingActivity local = more(main, R.id.setting_local_setting, LocalSettingActivity.class);
		CheckBox tip = (CheckBox) local.findViewById(R.id.local_setting_order_tip_show);
		CheckBox autoCheckOut = (CheckBox) local.findViewById(R.id.local_setting_order_auto_check_out);
		assertTrue(tip.isChecked());
		assertFalse(autoCheckOut.isChecked());
		// Unchecking the tip option means a new order starts no tip; checking it again brings tips
		// back.
		tip.performClick();
		push("vip_order", "new", 1, "", "");
		assertNull(shadowOf(app()).peekNextStartedActivity());
		tip.performClick();
		push("vip_order", "new", 1, "", "");
		tip("1001").get().finish();
		// With auto check-out on, the next tap on the right button checks the order out and sets
		// status 3.
		autoCheckOut.performClick();
		local.finish();

		main.findViewById(R.id.bottom_menu_item_1).performClick();
		OrderingActivity ordering = open(main, page(main, 0), "1004", OrderingActivity.class);
		tap(ordering, RIGHT, "操作成功", STATUS, "已就餐");
		assertEquals(3, status("orders", 7));
	}

	@Test
	public void pushedMessagesReachTheScreensThatListen() {
		MainActivity main = store("东门店");
		// The badge counts the three dine-in orders at the start.
		badge(main, "bottomOrderNumber", "3");
		OrderingActivity ordering = open(main, page(main, 0), "1002", OrderingActivity.class);
		waitText(ordering, RIGHT, "就餐");
		// Records changed without a message; the pushes below are what make the screens reload.
		field("orders", 2, "status", 2);
		field("orders", 1, "status", 1);
		field("orders", 4, "status", 1);
		push("vip_order", "dinner", 2, "", "");
		push("outsell_order", "accept", 4, "", "");
		waitText(ordering, RIGHT, "结账");
		badge(main, "bottomOrderNumber", "1");
		// The tab counts after the changes, read as one string from texts().
		assertEquals("点餐 0 外卖 0 预约 1 ", texts(main.findViewById(R.id.main_tab)));
		tab(main, 2);
		ReservationActivity reservation = open(main, page(main, 2), "李女士", ReservationActivity.class);
		waitText(reservation, STATUS, "预订");
		field("reservations", 2, "status", 3);
		push("reserve", "update", 2, "", "");
		waitText(reservation, STATUS, "已消费");

		// A print error shows its title as a toast and marks the more menu's badge.
		push("print", "print-error", 0, "", "打印机缺纸");
		assertEquals("打印机缺纸", toast());
		assertEquals(View.VISIBLE, badge(main, "bottomMoreStatus", "").getVisibility());
		push("customer", "new", 2, "", "新顾客");
		badge(main, "bottomCustomerNew", "1");
		// The info object is passed as raw JSON appended after the id; its numbers reappear in the
		// notification text checked below.
		push("dailySuggestion", "new", 0, ",\"info\":{\"businessId\":100001,\"storeId\":1,\"date\":1796947200000,"
				+ "\"pv\":12,\"orderCnt\":3,\"orderMoney\":120.5,\"orderTotalMoney\":200,\"accountMoney\":88}", "每日建议");
		push("storeAccount", "update", 0, ",\"storeId\":1,\"status\":2", "提款账户已审核通过");
		push("wxValidity", "update", 0, ",\"storeId\":1,\"day\":3", "");
		push("wxAuthService", "update", 0, ",\"storeId\":1", "公众号授权已取消");
		push("wxAuthService", "update", 0, ",\"storeId\":2", "西湖店的公众号");
		AppDriver.push("", "{\"operate\":\"new\",\"id\":1}"); // a message without its type, and one cut short
		AppDriver.push("", "{\"type\":\"vip_order\",\"id\":}");
		List<String> shown = new ArrayList<String>();
		// Each notification is reduced to its target screen, one boolean extra and the texts of
		// its inflated content view.
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent target = shadowOf(n.contentIntent).getSavedIntent();
			shown.add(target.getComponent().getShortClassName() + " " + target.getBooleanExtra("isOpenAccountEditWeb", false)
					+ " " + texts(n.contentView.apply(app(), new FrameLayout(app()))).trim());
		}
		assertTrue(shown.toString(), shown.contains(".activity.WithdrawalsAccountActivity2 true 温馨提示 提款账户已审核通过"));
		assertTrue(shown.toString(), shown.contains(".activity.WeChatImportActivity2 false 温馨提示 公众号接入剩3天到期，请及时充值"));
		assertTrue(shown.toString(), shown.contains(".activity.WeChatImportActivity2 false 温馨提示 公众号授权已取消"));
		assertTrue(shown.toString(), shown.contains(".activity.DailySuggestsActivity false 每日建议 昨天共有12人浏览了您的互联网餐厅，"
				+ "给餐厅带来3张订单，订单总额200.0元，线上收款120.5元，资金账户余额88.0元。"));
		assertEquals(5, shown.size()); // and the store's daily suggestion fetched at the store choice
		assertEquals(12, app().getDailySuggestList(10, 0).get(0).getPv());
	}

	@Test
	public void aRefusedCallShowsTheStandInsMessageAndChangesNothing() {
		MainActivity main = store("东门店");
		ListView list = page(main, 0);
		OrderingActivity ordering = open(main, list, "1002", OrderingActivity.class);
		// The first step on order 2 succeeds; the member payment that follows is refused.
		tap(ordering, RIGHT, "操作成功", RIGHT, "结账");
		click(ordering, LEFT);
		pick(dialog(), "确定");
		assertEquals("会员余额不足", toast());
		click(ordering, LEFT);
		// An unknown member number gets its own toast, and neither the order nor the customer's
		// balance changes.
		type(dialog(), R.id.input_edit, "000009");
		pick(dialog(), "确定");
		assertEquals("没有找到该会员", toast());
		assertEquals("会员卡支付", text(ordering, LEFT));
		assertFalse(backend.data.find("orders", 2, "").has("payStatus"));
		assertEquals(0, backend.data.find("customers", 2, "").get("moneySum").getAsInt());

		ordering = open(main, list, "1001", OrderingActivity.class);
		waitText(ordering, RIGHT, "受理");
		// The status changes behind the open screen, so accepting is refused with a toast and no
		// handleTime is written.
		field("orders", 1, "status", 90);
		click(ordering, RIGHT);
		assertEquals("订单状态已改变，不能进行此操作", toast());
		assertEquals(90, status("orders", 1));
		assertFalse(backend.data.find("orders", 1, "").has("handleTime"));
	}

	@Test
	public void aClerkWithoutTheAuthorityCannotHandleOrders() {
		MainActivity main = AppDriver.login("100001", "zhang", "654321");
		pick(dialog(), "东门店");
		// Clears toasts left from login so the next toast() reads only the refusals.
		ShadowToast.reset();
		OrderingActivity ordering = open(main, page(main, 0), "1001", OrderingActivity.class);
		waitText(ordering, RIGHT, "受理");
		click(ordering, RIGHT);
		assertEquals("您没有该操作的权限", toast());
		click(ordering, LEFT);
		assertEquals("您没有该操作的权限", toast());
		// Both refusals leave order 1 at status 99.
		assertEquals(99, status("orders", 1));
	}

	// ------------------------- the app's screens -------------------------

	/** Logs in, starts the app service as the host does when the main screen asks, and chooses the store. */
	private static MainActivity store(String name) {
		// Logs in as the admin clerk.
		MainActivity main = AppDriver.login("100001", "admin", "123456");
		// Robolectric records service starts without running them, so the service the main screen
		// asked for is built from its intent here.
		Robolectric.buildService(AppService.class, shadowOf(main).getNextStartedService()).create();
		chooseStore(main, name);
		// Clears the toasts of login and store choice so a test's first toast() reads its own.
		ShadowToast.reset();
		return main;
	}

	/** The list of the order page given: 0 dine-in, 1 take-out, 2 reservations. */
	private static ListView page(MainActivity main, int index) {
		// The page index selects the fragment class; an index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		Class<? extends View> type = new Class[] { ListVipOrderFragment.class, ListOutsellFragment.class,
				ListReserveFragment.class }[index];
		// The first view of that class under the view pager, searched depth first.
		View page = find(main.findViewById(R.id.order_view_page), type);
		// The pull-to-refresh view wraps the ListView the tests read.
		return ((PullToRefreshListView) page.findViewById(R.id.order_order_listview)).getRefreshableView();
	}

	private static void filter(MainActivity main, String status) {
		// The operate button opens a dialog listing statuses.
		click(main, R.id.main_order_operate);
		choose(dialog(), status);
	}

	private static void search(MainActivity main, String value) {
		click(main, R.id.main_title_search);
		type(dialog(), R.id.input_edit, value);
		pick(dialog(), "确定");
	}

	/** The rows' texts, once the list shows the number of rows given. */
	private static String rows(final ListView list, final int count) {
		until(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer views are left out, so count is the number of data rows.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		});
		StringBuilder s = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// getView with a null convertView builds a fresh view for each row, apart from the ones on
		// screen.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
			s.append(texts(a.getView(i, null, list))).append('\n');
		return s.toString();
	}

	/** Waits until the list shows the number of rows given, one of them with the text. */
	private static void shows(final ListView list, final int count, final String text) {
		until(text, new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, count).contains(text);
			}
		});
	}

	/** Clicks the row that shows the text and gives the screen it opens, once that shows the order's status. */
	private static <T extends Activity> T open(Activity from, final ListView list, final String text, Class<T> type) {
		until("a row showing " + text, new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
					View row = a.getView(i, null, list);
					if (texts(row).contains(text))
						return row.performClick();
				}
				return false;
			}
		});
		// next() gives the screen the click started.
		final T screen = next(from, type);
		until("the order's status", new Callable<Boolean>() {
			public Boolean call() {
				// An empty status means the details have not loaded, and the buttons may still be
				// blank.
				return text(screen, STATUS).length() > 0;
			}
		});
		return screen;
	}

	/** Clicks the button, checks the toast and waits for the view given to show the text. */
	private static void tap(Activity a, int button, String toast, int id, String text) {
		click(a, button);
		assertEquals(toast, toast());
		waitText(a, id, text);
	}

	/** Fills the reason dialog shown: a listed reason and/or a typed one, and confirms. */
	private static void reason(String listed, String typed) {
		Dialog d = dialog();
		if (listed != null)
			choose(d, listed);
		if (typed != null)
			type(d, R.id.reason_operation_other_et, typed);
		// Either or both reasons may be given; the dialog is confirmed after both.
		confirm(d);
	}

	/** Clicks the item of the dialog's list that shows the text, handing its own row view. */
	private static void choose(Dialog dialog, String text) {
		// The first ListView in the dialog's views.
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// An item matches by its data's string or by its row's texts, so plain strings and
			// custom rows both work.
			if (String.valueOf(list.getItemAtPosition(i)).contains(text) || texts(row).contains(text)) {
				// The position also serves as the id; an item that matches nowhere fails the test.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	private static <T extends Dialog> T shown(final Class<T> type, final String text) {
		final List<T> found = new ArrayList<T>();
		until("a dialog showing " + text, new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// Only a dialog of the class given that is still showing counts, so a closed
					// one with the same text is skipped.
					if (type.isInstance(d) && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text))
						found.add(type.cast(d));
				}
				return !found.isEmpty();
			}
		});
		return found.get(0);
	}

	/** The badge of the main screen's bottom menu, once it shows the text. */
	private static MyFloadArea badge(final MainActivity main, final String field, final String text) {
		until(field + " to show " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Read on each poll because the field may still be null while the screen builds
				// its menu; an empty text waits for a badge showing nothing.
				MyFloadArea badge = ReflectionHelpers.getField(main, field);
				return badge != null && texts(badge).trim().equals(text);
			}
		});
		return ReflectionHelpers.getField(main, field);
	}

	/** Delivers a message as the push service does. */
	private static void push(String type, String operate, int id, String more, String title) {
		// The extra fields are appended raw after the id, so they must begin with a comma, as the
		// dailySuggestion and storeAccount calls do.
		AppDriver.push(title, "{\"type\":\"" + type + "\",\"operate\":\"" + operate + "\",\"id\":" + id + more + "}");
	}

	/** The screen the app (its service) started, built as the host does. */
	private static <T extends Activity> ActivityController<T> startedByApp(Class<T> type) {
		until(type.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for any started screen, not only the class given.
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		// Taking the intent removes it, so the next call sees the screen started after it.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, as the host would.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static ActivityController<OrderDealTipActivity> tip(final String text) {
		final ActivityController<OrderDealTipActivity> tip = startedByApp(OrderDealTipActivity.class);
		until("the tip of " + text, new Callable<Boolean>() {
			public Boolean call() {
				// The tip's header shows the order once its details load; texts() of the header
				// makes the match.
				return texts(tip.get().findViewById(R.id.content_head_info)).contains(text);
			}
		});
		return tip;
	}

	/** The host destroys a finished screen. */
	private static void close(ActivityController<?> screen) {
		// Runs the main looper's pending work so a finish() posted there has happened.
		shadowOf(Looper.getMainLooper()).idle();
		// The screen must have finished itself; the lifecycle is then run down as the host would.
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	private static void waitText(Activity a, int id, String text) {
		waitText(a.getWindow().getDecorView(), id, text);
	}

	private static void waitText(final View root, final int id, final String text) {
		until(text, new Callable<Boolean>() {
			public Boolean call() {
				// Matches a part of the text, so "已就餐" also matches a longer status.
				return text(root, id).contains(text);
			}
		});
	}

	private static <T> T find(View root, Class<T> type) {
		// Depth first with the root checked first; null when nothing matches.
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String texts(View v) {
		// Each TextView, buttons and check boxes included, adds its text and a space; for example
		// "1001" and "待受理" give "1001 待受理 ".
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	// ------------------------- the stand-in's data -------------------------

	/** Adds a copy of a record with other values, as a client of the store would have made it. */
	private void copy(String table, int id, Object... fields) {
		// A deep copy, so the source record stays as it was.
		JsonObject o = backend.data.find(table, id, "").deepCopy();
		// Fields come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			o.add((String) fields[i], new Gson().toJsonTree(fields[i + 1]));
		// The backend gives the copy its own id, read back in the tests as record 7 or 3.
		backend.data.insert(table, o);
	}

	/** A change made elsewhere (another device, the customer). */
	private void field(String table, int id, String name, int value) {
		// Changes the record in place and sends no message; a test pushes one when the app must
		// hear of it.
		backend.data.find(table, id, "").addProperty(name, value);
	}

	private int status(String table, int id) {
		return backend.data.find(table, id, "").get("status").getAsInt();
	}

	private String reasonOf(String table, int id, int status) {
		// The status is asserted first, so a wrong status fails before the reason is read.
		assertEquals(status, status(table, id));
		return backend.data.find(table, id, "").get("reason").getAsString();
	}
}

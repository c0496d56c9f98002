/*
 * Drives the customer screens end to end through AppDriver against the backend, which setUp resets
 * to its seed data before each test; assertions read backend.data to check what the app sent. Most
 * tests log in to the same store, open the customers tab, and reach an operation by clicking a row
 * and picking from the dialog it opens. Payments and point exchanges wait on a WeChat
 * confirmation: the test makes the public account's call itself, then advances the main looper
 * past the dialog's poll. A screen started for a result hands it to the main screen through
 * AppDriver.result.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.clickRow;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.gallery;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.pick;
import static com.zaldatra.manage.AppDriver.push;
import static com.zaldatra.manage.AppDriver.result;
import static com.zaldatra.manage.AppDriver.tab;
import static com.zaldatra.manage.AppDriver.text;
import static com.zaldatra.manage.AppDriver.toast;
import static com.zaldatra.manage.AppDriver.type;
import static com.zaldatra.manage.AppDriver.until;
import static com.zaldatra.manage.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.CusGiftAddActivity;
import com.zaldatra.manage.activity.CusSettingActivity;
import com.zaldatra.manage.activity.CustomAccountActivity;
import com.zaldatra.manage.activity.CustomAddActivity;
import com.zaldatra.manage.activity.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Customers: the list, adding and editing, recharge and WeChat-confirmed payments, gifts, settings. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

	/**
	 * Set anew in setUp; its data tables are what the assertions read back.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
		// The media store must be registered before any screen opens the gallery, as
		// addAGiftWithAPhotoAndEditIt does.
		AppDriver.mediaStore();
	}

	/** Opens the customers tab; gives its list once it shows the rows given. */
	private static ListView customers(MainActivity main, int rows) {
		main.findViewById(R.id.bottom_menu_item_5).performClick();
		// Clears a toast left from the login, so a later toast() waits for one raised after the
		// tab opens.
		ShadowToast.reset();
		ListView list = (ListView) main.findViewById(R.id.custom_list).findViewById(android.R.id.list);
		shows(list, rows);
		return list;
	}

	private static void shows(final ListView list, final int rows) {
		until(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The footer holds the loading or end-of-list text and is left out: 20 customers
				// with a footer make a count of 21.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	private static void search(MainActivity main, final ListView list, String key, final String found) {
		type(main, R.id.search_value_et, key);
		main.findViewById(R.id.search_btn).performClick();
		until(found + " alone", new Callable<Boolean>() {
			public Boolean call() {
				// A count of 2 is the one matching customer plus the footer.
				return list.getCount() == 2 && text(row(list, 0), R.id.custom_list_item_name).equals(found);
			}
		});
	}

	private static View row(ListView list, int i) {
		// Builds the row from the adapter, so rows out of sight can be read too.
		return list.getAdapter().getView(i, null, list);
	}

	/** Clicks the customer's row and the operation named in the dialog it opens. */
	private static CustomAccountActivity operate(MainActivity main, ListView list, int i, String operation) {
		clickRow(list, i);
		pick(dialog(), operation);
		return next(main, CustomAccountActivity.class);
	}

	private JsonObject customer(int id) {
		// Reads the customer row straight from the backend, to check what the app saved rather
		// than what it shows.
		return backend.data.find("customers", id, "");
	}

	/** The member confirms in WeChat: the public account's call to the backend. */
	private static String confirmInWeChat(String id) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Backend.PORT + "/common/wx_confirm?id=" + id)
				.openConnection();
		InputStream in = c.getInputStream();
		// The \\A delimiter matches only at the start of input, so next() returns the whole reply
		// as one token.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return reply;
	}

	/** Lets the confirmation dialog's 3-second poll run and waits for what it shows. */
	private static void poll(final Dialog confirm, final int layout) {
		// Advancing the looper clock three seconds lets the dialog's delayed poll run; until then
		// keeps idling while its reply comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		until("the confirmation's state", new Callable<Boolean>() {
			public Boolean call() {
				return confirm.findViewById(layout).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A member who followed the business in WeChat, as the backend records them. */
	private JsonObject wxMember(String card, String name) {
		// Copies customer 3, the seed member who can confirm in WeChat, so the new row keeps that
		// link; deepCopy leaves the seed row unchanged, and the inserted row carries the id later
		// code reads.
		JsonObject c = backend.data.find("customers", 3, "").deepCopy();
		c.addProperty("membersCard", card);
		c.addProperty("markName", name);
		return backend.data.insert("customers", c);
	}

	@Test
	public void listSearchAndPageTheCustomersAndSeeNewOnlineOnes() {
		// Adds 22 members, cards 000010 to 000031, making 25 customers: 20 fill the first page and
		// the last 5 need the next one.
		for (int i = 10; i < 32; i++)
			wxMember("0000" + i, "会员" + i);
		MainActivity main = loginToStore("东门店");
		ListView list = customers(main, 20);
		assertEquals("000001", text(row(list, 0), R.id.custom_list_item_membersCard));
		assertEquals("老陈", text(row(list, 0), R.id.custom_list_item_name));
		assertEquals("余额  ￥150.0", text(row(list, 2), R.id.custom_list_item_moneySum));
		// the user scrolls to the end of the list
		list.setSelection(list.getCount() - 1);
		// Lets the selection settle before the scroll listener is called below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The list's own scroll listener, called with the idle state at the end, loads the next
		// page: 20 + 5 = 25 rows, the last one 会员31.
		shows(list, 25);
		assertEquals("会员31", text(row(list, 24), R.id.custom_list_item_name));

		// the user taps the search field
		shadowOf(main).setCurrentFocus(main.findViewById(R.id.search_value_et));
		// With the search field focused, each search narrows the list to the one matching
		// customer, first by phone, then by card number.
		search(main, list, "13700000002", "林女士");
		search(main, list, "000003", "小王");

		// a new member follows in WeChat: the push shows a badge on the customers tab
		int id = wxMember("000099", "新朋友").get("id").getAsInt();
		// The card stays typed as the search text, so reopening the tab later lists just the new
		// member.
		type(main, R.id.search_value_et, "000099");
		final ViewGroup footer = (ViewGroup) main.findViewById(R.id.main_footer_layout);
		// The badge is found as the first child added after this count.
		final int views = footer.getChildCount();
		// A customer push with operate new and the member's id, delivered as the push service
		// would.
		push(null, "{\"type\":\"customer\",\"operate\":\"new\",\"id\":" + id + "}");
		until("the badge", new Callable<Boolean>() {
			public Boolean call() {
				return footer.getChildCount() > views;
			}
		});
		View badge = footer.getChildAt(views);
		assertEquals("1", text(badge, R.id.text));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Leaving for the first tab and coming back reloads the list with the search text still
		// typed.
		main.findViewById(R.id.bottom_menu_item_1).performClick();
		customers(main, 1);
		until("the new member alone", new Callable<Boolean>() {
			public Boolean call() {
				return text(row(list, 0), R.id.custom_list_item_name).equals("新朋友");
			}
		});
		// Opening the new member's row sets the badge back to 0 and hides it.
		clickRow(list, 0);
		assertEquals("0", text(badge, R.id.text));
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void aSessionTakenElsewhereEndsTheListsLoadingAndSendsNoEmptySettings() throws Exception {
		MainActivity main = loginToStore("东门店");
		ListView list = customers(main, 3);
		// The same login on another device ends this app's session on the backend.
		AppDriver.loginElsewhere("100001", "admin", "123456");
		main.findViewById(R.id.search_btn).performClick(); // no view has the focus
		// The search's reply reports the lost session and the list stops loading: row 3, after the
		// three customers, is the footer with its end-of-list text.
		assertEquals("账号已在别处登录", toast());
		assertEquals(main.getString(R.string.orderlist_footer_load_full), text(row(list, 3), R.id.listview_footer_text));
		main.findViewById(R.id.main_customer_operate).performClick();
		CusSettingActivity set = next(main, CusSettingActivity.class);
		// The settings screen's own load also meets the lost session.
		assertEquals("账号已在别处登录", toast());
		type(set, R.id.cus_set_charge_award_money, "20");
		type(set, R.id.cus_set_charge_award_money_per, "100");
		set.findViewById(R.id.cus_set_submit).performClick();
		// The submit changes nothing on the backend, so the seed award of 10 stays.
		assertEquals(10, backend.data.find("customerSettings", 1, "").get("chargeAwardMoney").getAsInt());
		// the user leaves while the list loads
		main.findViewById(R.id.search_btn).performClick();
		// Destroys the main screen while the search is in flight, then idles a second so the reply
		// arrives after the screen is gone; the test passes if handling it throws nothing.
		new android.app.Instrumentation().callActivityOnDestroy(main);
		long end = System.currentTimeMillis() + 1000;
		until("the reply", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void addACustomerWithAnAutomaticCardAndEditIt() {
		MainActivity main = loginToStore("东门店");
		ListView list = customers(main, 3);
		main.findViewById(R.id.main_title_right).performClick();
		CustomAddActivity add = next(main, CustomAddActivity.class);
		add.findViewById(R.id.add_customer_membersCard_creat_auto_btn).performClick();
		// The automatic card comes back as 000004, following the seed cards 000001 to 000003.
		waitFor(add, R.id.add_customer_membersCard, "000004");
		type(add, R.id.add_customer_markName, "赵先生");
		type(add, R.id.add_customer_phone, "13700000009");
		add.findViewById(R.id.add_customer_submit).performClick();
		assertEquals("新增会员成功", toast());
		// The add screen's result is handed to the main screen, whose list then shows a fourth
		// row.
		result(main, add);
		shows(list, 4);
		JsonObject added = customer(4);
		assertEquals("000004", added.get("membersCard").getAsString());
		// The mark name typed is saved as the customer's name.
		assertEquals("赵先生", added.get("name").getAsString());

		clickRow(list, 3);
		pick(dialog(), "修改");
		CustomAddActivity edit = next(main, CustomAddActivity.class);
		// Waiting for the phone shows the edit screen has loaded the customer before it is
		// changed.
		waitFor(edit, R.id.add_customer_phone, "13700000009");
		type(edit, R.id.add_customer_phone, "13700000010");
		edit.findViewById(R.id.add_customer_submit).performClick();
		assertEquals("修改会员成功", toast());
		assertEquals("13700000010", customer(4).get("phone").getAsString());
	}

	@Test
	public void payFromTheBalanceOnceTheMemberConfirmsInWeChat() throws Exception {
		MainActivity main = loginToStore("东门店");
		ListView list = customers(main, 3);
		CustomAccountActivity pay = operate(main, list, 2, "消费");
		waitFor(pay, R.id.show_customer_money, "150.0元");
		// A lone dot counts as no amount above zero and is refused.
		type(pay, R.id.customer_consume_pay_money, ".");
		pay.findViewById(R.id.customer_account_submit).performClick();
		assertEquals("付款金额应该大于0", toast());
		type(pay, R.id.customer_consume_pay_money, "60");
		Dialog confirm = submitForConfirmation(pay);
		// Submitting only opens the confirmation: the balance stays 150 until the member confirms.
		assertEquals(150, customer(3).get("moneySum").getAsInt());

		confirmInWeChat(lastConfirmation());
		poll(confirm, R.id.wxconfirm_dialog_success_lay);
		confirm.findViewById(R.id.dialog_sure).performClick();
		result(main, pay);
		// 150 - 60 = 90, and the consumption total rises by the 60 paid to 360.
		assertEquals(90, customer(3).get("moneySum").getAsInt());
		assertEquals(360, customer(3).get("consumeSum").getAsInt());
		// every 10 yuan spent earn 1 point
		assertEquals(506, customer(3).get("pointSum").getAsInt());
	}

	/** Opens the member settings from the customers tab's title. */
	private static CusSettingActivity settings(MainActivity main) {
		// Waits for the customers list first, as the tab's title holds the settings button.
		customers(main, 3);
		main.findViewById(R.id.main_customer_operate).performClick();
		return next(main, CusSettingActivity.class);
	}

	@Test
	public void theSettingsAreKeptAndUsedByTheRecharge() {
		MainActivity main = loginToStore("东门店");
		CusSettingActivity set = settings(main);
		// The seed award reads 10.0 once the settings load.
		waitFor(set, R.id.cus_set_charge_award_money, "10.0");
		// A lone dot is refused with a toast and nothing is saved.
		type(set, R.id.cus_set_charge_award_money, ".");
		set.findViewById(R.id.cus_set_submit).performClick();
		assertEquals("充值赠送余额应该大于或等于0", toast());
		type(set, R.id.cus_set_charge_award_money, "20");
		set.findViewById(R.id.cus_set_submit).performClick();
		assertEquals("修改成功", toast());
		assertEquals(20, backend.data.find("customerSettings", 1, "").get("chargeAwardMoney").getAsInt());

		ListView list = customers(main, 3);
		CustomAccountActivity recharge = operate(main, list, 0, "充值");
		((RadioButton) recharge.findViewById(R.id.customer_recharge_type_cash)).setChecked(true);
		// The test moves focus to the amount before typing and away from it after, the point at
		// which the present fields are checked below.
		recharge.findViewById(R.id.customer_recharge_money).requestFocus();
		type(recharge, R.id.customer_recharge_money, ".");
		recharge.findViewById(R.id.customer_recharge_present_money).requestFocus();
		recharge.findViewById(R.id.customer_account_submit).performClick();
		assertEquals("充值金额不能为空", toast());
		recharge.findViewById(R.id.customer_recharge_money).requestFocus();
		type(recharge, R.id.customer_recharge_money, "200");
		recharge.findViewById(R.id.customer_recharge_present_money).requestFocus();
		// With the award raised to 20, a recharge of 200 shows 40.0 present money and 20 present
		// points.
		assertEquals("40.0", text(recharge, R.id.customer_recharge_present_money));
		assertEquals("20", text(recharge, R.id.customer_recharge_present_point));
		recharge.findViewById(R.id.customer_account_submit).performClick();
		assertEquals("充值成功", toast());
		result(main, recharge);
		// 440 is the seed balance 200 plus the 200 paid and the 40 presented; the points rise by
		// the 20 presented.
		assertEquals(440, customer(1).get("moneySum").getAsInt());
		assertEquals(140, customer(1).get("pointSum").getAsInt());
	}

	@Test
	public void addAGiftWithAPhotoAndEditIt() throws Exception {
		MainActivity main = loginToStore("东门店");
		CusSettingActivity set = settings(main);
		tab(set, 1);
		// The gift list is the second tab's page, reached through its inner android.R.id.list.
		ListView gifts = (ListView) set.findViewById(R.id.custom_gift_list).findViewById(android.R.id.list);
		shows(gifts, 3);
		assertEquals("招牌酸梅汤", text(row(gifts, 0), R.id.custom_gift_list_item_name));
		assertEquals("停用", text(row(gifts, 2), R.id.custom_gift_list_item_status));
		// Opening the gift list again on a second screen must leave the count of image request
		// threads unchanged.
		int threads = AppDriver.requestThreads();
		tab(AppDriver.start(CusSettingActivity.class, set.getIntent()), 1); // the gift list opened again
		assertEquals(threads, AppDriver.requestThreads());

		set.findViewById(R.id.main_title_right).performClick();
		final CusGiftAddActivity add = next(set, CusGiftAddActivity.class);
		type(add, R.id.cus_gift_add_name, "小菜一碟");
		type(add, R.id.cus_gift_add_point, "80");
		type(add, R.id.cus_gift_add_total, "30");
		type(add, R.id.cus_gift_add_max, "2");
		((RadioButton) add.findViewById(R.id.cus_gift_add_status_normal)).setChecked(true);
		add.findViewById(R.id.cus_gift_add_local_photo).performClick();
		gallery(add);
		add.findViewById(R.id.cus_gift_add_submit).performClick();
		// Submitting while the photo uploads is held back; the toast is read directly, as it is
		// already shown.
		assertEquals("图片上传中,请稍候", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The first photo is deleted mid-upload, then another is picked and its upload awaited
		// below.
		AppDriver.deleteWhileUploading(add, R.id.cus_gift_add_delete);
		add.findViewById(R.id.cus_gift_add_local_photo).performClick();
		gallery(add);
		// The uploading tip going GONE marks the end of the upload.
		until("the upload", new Callable<Boolean>() {
			public Boolean call() {
				View tip = add.findViewById(R.id.image_uploading_tip);
				return tip != null && tip.getVisibility() == View.GONE;
			}
		});
		add.findViewById(R.id.cus_gift_add_submit).performClick();
		assertEquals("新增礼品成功", toast());
		result(set, add);
		shows(gifts, 4);
		JsonObject gift = backend.data.find("gifts", 4, "");
		assertEquals(80, gift.get("point").getAsInt());
		String image = gift.get("imgUrl").getAsString();
		// The gift's imgUrl ends in the name under which the backend stored the uploaded image.
		assertTrue(backend.data.images.containsKey(image.substring(image.lastIndexOf('/') + 1)));

		clickRow(gifts, 3);
		CusGiftAddActivity edit = next(set, CusGiftAddActivity.class);
		waitFor(edit, R.id.cus_gift_add_name, "小菜一碟");
		type(edit, R.id.cus_gift_add_total, "40");
		edit.findViewById(R.id.cus_gift_add_submit).performClick();
		assertEquals("修改礼品成功", toast());
		assertEquals(40, backend.data.find("gifts", 4, "").get("totle").getAsInt());
		// Editing without a new photo keeps the stored imgUrl.
		assertEquals(image, backend.data.find("gifts", 4, "").get("imgUrl").getAsString());
	}

	/** Submits the operation and gives the WeChat confirmation dialog it opens, waiting for the member. */
	private Dialog submitForConfirmation(Activity a) {
		a.findViewById(R.id.customer_account_submit).performClick();
		Dialog confirm = dialog();
		// The wait layout shows while the member has not answered.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.wxconfirm_dialog_wait_lay).getVisibility());
		return confirm;
	}

	private String lastConfirmation() {
		List<JsonObject> all = backend.data.table("wxConfirms");
		// Takes the last row of wxConfirms as the one the submit just created.
		return all.get(all.size() - 1).get("id").getAsString();
	}

	@Test
	public void pointsBecomeMoneyOrGiftsOnceTheMemberConfirms() throws Exception {
		MainActivity main = loginToStore("东门店");
		ListView list = customers(main, 3);
		CustomAccountActivity money = operate(main, list, 2, "积分换余额");
		waitFor(money, R.id.show_customer_point, "500分");
		type(money, R.id.customer_fmoney_change_point, "250");
		Dialog confirm = submitForConfirmation(money);
		// The points stay 500 until the member confirms.
		assertEquals(500, customer(3).get("pointSum").getAsInt());
		confirmInWeChat(lastConfirmation());
		poll(confirm, R.id.wxconfirm_dialog_success_lay);
		confirm.findViewById(R.id.dialog_sure).performClick();
		result(main, money);
		// 100 points make 5 yuan: 250 points make 10
		assertEquals(250, customer(3).get("pointSum").getAsInt());
		// All 250 points are taken but only two whole hundreds count, so the balance goes 150 + 10
		// = 160.
		assertEquals(160, customer(3).get("moneySum").getAsInt());

		final CustomAccountActivity gift = operate(main, list, 2, "积分换礼品");
		final Spinner gifts = (Spinner) gift.findViewById(R.id.customer_fgift_spinner2);
		until("the gifts", new Callable<Boolean>() {
			public Boolean call() {
				return gifts.getCount() == 2;
			}
		});
		assertEquals("招牌酸梅汤", gifts.getSelectedItem().toString());
		gift.findViewById(R.id.number_pick_add).performClick();
		// One tap on the picker's add brings the points needed to 100.
		assertEquals("100", text(gift, R.id.customer_fgift_point_count));
		confirm = submitForConfirmation(gift);
		confirmInWeChat(lastConfirmation());
		poll(confirm, R.id.wxconfirm_dialog_success_lay);
		// 250 - 100 = 150 points left; the gift's exchanged count goes from 3, as
		// aGiftWithoutNameOrWithFewerThanExchangedIsRefused finds, to 5.
		assertEquals(150, customer(3).get("pointSum").getAsInt());
		assertEquals(5, backend.data.find("gifts", 1, "").get("convertCount").getAsInt());
	}

	@Test
	public void thePointsWatcherStopsWithTheScreen() {
		MainActivity main = loginToStore("东门店");
		CustomAccountActivity money = operate(main, customers(main, 3), 2, "积分换余额");
		waitFor(money, R.id.show_customer_point, "500分");
		money.findViewById(R.id.customer_fmoney_change_point).requestFocus();
		// 600 is more than the 500 points held.
		type(money, R.id.customer_fmoney_change_point, "600");
		// Two seconds of looper time let the delayed check run and toast the shortfall.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("积分不足", toast());
		// Once the screen is destroyed, the loop below walks the main looper's pending messages
		// through their private fields and fails on any callback of CusFMoneyFragment.
		new android.app.Instrumentation().callActivityOnDestroy(money);
		// nothing of the screen is left waiting in the main looper
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			assertFalse(String.valueOf(m.getCallback()).contains("CusFMoneyFragment"));
	}

	@Test
	public void anExpiredOrRefusedOperationChangesNothing() throws Exception {
		MainActivity main = loginToStore("东门店");
		ListView list = customers(main, 3);
		CustomAccountActivity pay = operate(main, list, 2, "消费");
		type(pay, R.id.customer_consume_pay_money, "50");
		Dialog confirm = submitForConfirmation(pay);
		// The only confirmation row so far, the one just created.
		JsonObject waiting = backend.data.table("wxConfirms").get(0);
		// Moving its creation ten minutes back makes the next poll find it expired.
		waiting.addProperty("createTime", waiting.get("createTime").getAsLong() - 10 * 60 * 1000);
		poll(confirm, R.id.wxconfirm_dialog_failure_lay);
		assertEquals("超时未处理，操作已失效", text(confirm.getWindow().getDecorView(), R.id.wxconfirm_dialog_failure_tip));
		// The member's late confirmation in WeChat gets the same expiry message.
		assertTrue(confirmInWeChat(waiting.get("id").getAsString()).contains("超时未处理，操作已失效"));
		confirm.findViewById(R.id.dialog_sure).performClick();
		// Closing the failure dialog leaves the payment screen open, and neither balance nor
		// points change.
		assertFalse(pay.isFinishing());
		assertEquals(150, customer(3).get("moneySum").getAsInt());
		assertEquals(500, customer(3).get("pointSum").getAsInt());

		// a member who doesn't follow the business in WeChat can't confirm a payment
		CustomAccountActivity notInWeChat = operate(main, list, 0, "消费");
		// Customer 1, in row 0, doesn't follow in WeChat, so the submit is refused at once and no
		// confirmation row is added.
		type(notInWeChat, R.id.customer_consume_pay_money, "50");
		notInWeChat.findViewById(R.id.customer_account_submit).performClick();
		assertEquals("该会员未关注微信公众号，无法确认", toast());
		assertEquals(1, backend.data.table("wxConfirms").size());

		CustomAccountActivity recharge = operate(main, list, 0, "充值");
		((RadioButton) recharge.findViewById(R.id.customer_recharge_type_car)).setChecked(true);
		// With customer_recharge_type_car checked, zero amounts are refused and the balance stays
		// at the seed 200.
		type(recharge, R.id.customer_recharge_money, "0");
		type(recharge, R.id.customer_recharge_present_money, "0");
		type(recharge, R.id.customer_recharge_present_point, "0");
		recharge.findViewById(R.id.customer_account_submit).performClick();
		assertEquals("充值金额应该大于0", toast());
		assertFalse(recharge.isFinishing());
		assertEquals(200, customer(1).get("moneySum").getAsInt());
	}

	@Test
	public void aCardNumberNotOfSixDigitsOrTakenIsRefused() {
		MainActivity main = loginToStore("东门店");
		customers(main, 3);
		main.findViewById(R.id.main_title_right).performClick();
		CustomAddActivity add = next(main, CustomAddActivity.class);
		type(add, R.id.add_customer_markName, "赵先生");
		type(add, R.id.add_customer_phone, "13700000009");
		// Five digits are refused; after that, 000002 is refused as a card already held.
		type(add, R.id.add_customer_membersCard, "12345");
		add.findViewById(R.id.add_customer_submit).performClick();
		assertEquals("会员卡号应该为6位数字", toast());
		type(add, R.id.add_customer_membersCard, "000002");
		add.findViewById(R.id.add_customer_submit).performClick();
		assertEquals("会员卡号已存在", toast());
		assertFalse(add.isFinishing());
		// Neither attempt added a customer.
		assertEquals(3, backend.data.table("customers").size());
	}

	@Test
	public void aGiftWithoutNameOrWithFewerThanExchangedIsRefused() {
		MainActivity main = loginToStore("东门店");
		CusSettingActivity set = settings(main);
		tab(set, 1);
		ListView gifts = (ListView) set.findViewById(R.id.custom_gift_list).findViewById(android.R.id.list);
		shows(gifts, 3);
		clickRow(gifts, 0);
		CusGiftAddActivity edit = next(set, CusGiftAddActivity.class);
		// The first gift's total loads as 20.
		waitFor(edit, R.id.cus_gift_add_total, "20");
		// 2 is below the 3 already exchanged.
		type(edit, R.id.cus_gift_add_total, "2");
		edit.findViewById(R.id.cus_gift_add_submit).performClick();
		assertEquals("礼品总数不能小于已兑换数 3", toast());
		type(edit, R.id.cus_gift_add_total, "30");
		// With a valid total, the empty name is refused next.
		type(edit, R.id.cus_gift_add_name, "");
		edit.findViewById(R.id.cus_gift_add_submit).performClick();
		assertEquals("礼品名称不能为空", toast());
		assertFalse(edit.isFinishing());
		// Neither refused submit changed the gift in the backend.
		assertEquals(20, backend.data.find("gifts", 1, "").get("totle").getAsInt());
		assertEquals("招牌酸梅汤", backend.data.find("gifts", 1, "").get("name").getAsString());
	}
}

/*
 * Robolectric tests drive the store-management app's withdrawal screens through AppDriver helpers,
 * while reading and changing the backend's data tables directly. Each test logs into a store and
 * opens the withdrawals screen from the More tab. From there it follows the UI through applying,
 * bill records and their orders, creating or editing the withdrawal account, and the account web
 * page. Results arrive asynchronously, so helpers poll with until. back hands a finished child
 * screen's result to its parent so the parent reloads. smsCode clears the stored check codes, then
 * waits for the code sent to PHONE.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.camera;
import static com.zaldatra.manage.AppDriver.confirm;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.fetch;
import static com.zaldatra.manage.AppDriver.js;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.more;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.pick;
import static com.zaldatra.manage.AppDriver.result;
import static com.zaldatra.manage.AppDriver.start;
import static com.zaldatra.manage.AppDriver.started;
import static com.zaldatra.manage.AppDriver.tab;
import static com.zaldatra.manage.AppDriver.text;
import static com.zaldatra.manage.AppDriver.toast;
import static com.zaldatra.manage.AppDriver.type;
import static com.zaldatra.manage.AppDriver.until;
import static com.zaldatra.manage.AppDriver.waitFor;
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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.activity.RetrievePasswordActivity;
import com.zaldatra.manage.activity.WithdrawalsAccountActivity;
import com.zaldatra.manage.activity.WithdrawalsAccountActivity2;
import com.zaldatra.manage.activity.WithdrawalsNewAccountActivity;
import com.zaldatra.manage.activity.WithdrawalsOrdersActivity;
import com.zaldatra.manage.activity.WithdrawalsRecordInfoActivity;
import com.zaldatra.manage.pullView.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals: the account tabs, applying, the records and their orders, the withdrawal account. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalJobsTest {

	/**
	 * Phone number under which the backend records the SMS check code that smsCode reads back.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Backend from AppDriver.backend(); tests seed and inspect its tables (withdrawals, payments,
	 * storeAccounts), images and checkCodes through it.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		// Taken before each test so every test reads the backend it drives; AppDriver.mediaStore()
		// is also called here for the gallery and camera steps.
		backend = backend();
		AppDriver.mediaStore();
	}

	/**
	 * Store 东门店 has an audited account, so all three tabs show data: money, bills, and account
	 * details.
	 */
	@Test
	public void theMoreTabOpensTheMoneyBillsAndAccountTabs() {
		WithdrawalsAccountActivity w = openWithdrawals("东门店");
		assertEquals("150", text(w, R.id.withdrawals_total_money));
		assertEquals("2026-12-01至2026-12-02", text(w, R.id.withdrawals_conform_time));
		assertEquals("176.00", text(w, R.id.withdrawals_conform_money));
		assertEquals("61.00", text(w, R.id.withdrawals_conform_refund));
		assertEquals("2026-12-03至今", text(w, R.id.withdrawals_un_conform_time));
		assertEquals("81.00", text(w, R.id.withdrawals_un_conform_money));
		assertEquals("0.00", text(w, R.id.withdrawals_un_conform_refund));
		// The unconfirmed-period money opens its orders; the list's count and total (2 orders,
		// 81.0) match the 81.00 shown on the money tab.
		w.findViewById(R.id.withdrawals_un_conform_money_lay).performClick();
		WithdrawalsOrdersActivity orders = next(w, WithdrawalsOrdersActivity.class);
		waitFor(orders, R.id.withdrawals_order_total_num, "共2单");
		assertEquals("合计 ￥81.0", text(orders, R.id.withdrawals_order_total_money));

		// Tapping the total money switches to the bills tab, whose list bill() reads.
		w.findViewById(R.id.withdrawals_total_money_lay).performClick();
		View bill = bill(w, 0);
		assertEquals("2026-11-20至2026-11-21", text(bill, R.id.withdrawals_bill_title));
		assertEquals("149.1", text(bill, R.id.withdrawals_bill_money));
		assertEquals("已完成", text(bill, R.id.withdrawals_bill_status));

		// Tab index 2 is the account tab; index 0 is money and 1 is bills.
		tab(w, 2);
		waitFor(w, R.id.withdrawals_account_audit_status, "审核通过");
		assertEquals("王掌柜", text(w, R.id.withdrawals_show_account_name));
		assertEquals("6222020200112233", text(w, R.id.withdrawals_show_account_blank_card));
		assertEquals("工商银行杭州东门支行", text(w, R.id.withdrawals_show_account_blank));
	}

	/**
	 * The withdrawals table starts with one row (asserted in another test), so 14 copies make 15
	 * bills: rows 0 to 14, with the footer at position 15.
	 */
	@Test
	public void aShortPageOfBillsIsTheLast() {
		for (int i = 0; i < 14; i++)
			backend.data.insert("withdrawals", backend.data.find("withdrawals", 1, "").deepCopy());
		WithdrawalsAccountActivity w = openWithdrawals("东门店");
		w.findViewById(R.id.withdrawals_total_money_lay).performClick();
		bill(w, 14);
		ListView list = bills(w);
		// A page that doesn't fill up ends the list, so the footer shows the fully-loaded text
		// instead of offering more.
		assertEquals(w.getString(R.string.orderlist_footer_load_full), text(list.getAdapter().getView(15, null, list), R.id.listview_footer_text));
	}

	/**
	 * A notification from a "storeAccount" push must open WithdrawalsAccountActivity2 on the
	 * account_apply page. The same URL, fetched without a body, must render the account's status
	 * and card number.
	 */
	@Test
	public void theStoreAccountPushOpensTheAccountPage() throws Exception {
		MainActivity main = loginToStore("东门店");
		WithdrawalsAccountActivity2 page = start(WithdrawalsAccountActivity2.class, push(main));
		String url = shadowOf((WebView) page.findViewById(R.id.business_account_webView)).getLastLoadedUrl();
		assertEquals("http://localhost:18231/page/account_apply", url);
		String html = fetch(url, null);
		assertTrue(html.contains("审核通过") && html.contains("6222020200112233"));
	}

	@Test
	public void theAccountPageDownloadsTheTemplateAndUploadsMaterials() throws Exception {
		MainActivity main = loginToStore("东门店");
		WithdrawalsAccountActivity2 page = start(WithdrawalsAccountActivity2.class, push(main));
		final WebView web = (WebView) page.findViewById(R.id.business_account_webView);

		// Calls the page's downLoadFile; the app then reports the saved template's path in a
		// dialog.
		js(web, "downLoadFile");
		View done = dialog().getWindow().getDecorView();
		waitFor(done, R.id.dialog_title, "模板下载成功！");
		String path = text(done, R.id.dialog_content_text);
		assertTrue(path, path.endsWith("委托收款证明模板.doc"));

		js(web, "chooseImg"); // a picture the media store no longer holds uploads nothing
		AppDriver.galleryGone(page);
		// The camera step supplies a photo; the app uploads it and calls setImg on the page with
		// the image's URL under common/img, which until polls for.
		js(web, "cameraImg");
		camera(page);
		until("the uploaded image on the page", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl().startsWith("javascript:setImg('http://localhost:18231/common/img/");
			}
		});
		// Strips the call around the URL, so "javascript:setImg('U')" leaves just "U".
		String img = shadowOf(web).getLastLoadedUrl().replaceAll("^javascript:setImg\\('|'\\)$", "");
		// Posting the URL as materials stores it on the page; the next fetch must render it as an
		// img tag.
		fetch("http://localhost:18231/page/account_apply", "materials=" + img);
		assertTrue(fetch("http://localhost:18231/page/account_apply", null).contains("<img src=\"" + img + "\">"));

		js(web, "cameraImg"); // a picture the device can't decode is not uploaded empty
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
		Intent shot = started(page);
		// Three bytes in the camera's output file can't be decoded once invalid image data is
		// disallowed, so the upload must fail.
		Files.write(Paths.get(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[] { 1, 2, 3 });
		// Cleared so toast() returns the message from this failed upload and not an earlier one.
		ShadowToast.reset();
		shadowOf(page).receiveResult(shot, Activity.RESULT_OK, null);
		assertTrue(toast().startsWith("上传图片失败"));
		// Only the first camera picture reached the backend; the missing gallery picture and the
		// undecodable one added nothing.
		assertEquals(1, backend.data.images.size());
	}

	/**
	 * Applying takes the confirmed period: 176.00 minus the 61.00 refund gives 115. The 0.69 fee
	 * leaves a payment of 114.31. Afterwards the total shows 150 + 115 = 265, and the confirmed
	 * money drops to 0.00.
	 */
	@Test
	public void applyForAWithdrawalAndSeeItsRecordAndOrders() {
		WithdrawalsAccountActivity w = openWithdrawals("东门店");
		w.findViewById(R.id.withdrawals_apply_for_btn).performClick();
		WithdrawalsRecordInfoActivity apply = next(w, WithdrawalsRecordInfoActivity.class);
		assertEquals("2026-12-01至2026-12-02", text(apply, R.id.withdrawals_bill_info_order_title));
		assertEquals("共3单", text(apply, R.id.withdrawals_bill_info_order_count));
		assertEquals("115元", text(apply, R.id.withdrawals_bill_info_money_total));
		assertEquals("0.69元", text(apply, R.id.withdrawals_bill_info_poundage));
		assertEquals("114.31元", text(apply, R.id.withdrawals_bill_info_payment));
		type(apply, R.id.withdrawals_bill_info_apply_remark_et, "十二月提款");
		type(apply, R.id.withdrawals_bill_info_apply_withdrawals_password, "666666");
		apply.findViewById(R.id.main_submit).performClick();
		assertEquals("申请提款单提交成功", toast());
		assertEquals("付款中", text(apply, R.id.withdrawals_bill_info_status));
		// The result returned to the money tab makes it reload the totals.
		back(w, apply);
		waitFor(w, R.id.withdrawals_total_money, "265");
		assertEquals("0.00", text(w, R.id.withdrawals_conform_money));

		tab(w, 1);
		// The new withdrawal is the first bill and is still being paid.
		assertEquals("付款中", text(bill(w, 0), R.id.withdrawals_bill_status));
		bills(w).performItemClick(null, 0, 0);
		WithdrawalsRecordInfoActivity record = next(w, WithdrawalsRecordInfoActivity.class);
		waitFor(record, R.id.withdrawals_bill_info_withdrawals_remark, "十二月提款");
		assertEquals("114.31元", text(record, R.id.withdrawals_bill_info_payment));
		record.findViewById(R.id.withdrawals_bill_info_detial_lay).performClick();
		WithdrawalsOrdersActivity orders = next(record, WithdrawalsOrdersActivity.class);
		waitFor(orders, R.id.withdrawals_order_total_num, "共2单");
		// The record's orders are the confirmed period's: 2 orders totalling 176.0.
		assertEquals("合计 ￥176.0", text(orders, R.id.withdrawals_order_total_money));
	}

	/**
	 * 西湖店 has no account, so the account tab goes straight to the new-account screen. The created
	 * account is storeAccounts row 2, for store 2, with the typed withdrawal password.
	 */
	@Test
	public void aNewAccountWithAnSmsCode() {
		WithdrawalsAccountActivity w = openWithdrawals("西湖店");
		tab(w, 2);
		WithdrawalsNewAccountActivity n = next(w, WithdrawalsNewAccountActivity.class);
		fillAccount(n, "135790");
		type(n, R.id.withdrawals_new_account_verificationCode, smsCode(n));
		n.findViewById(R.id.main_submit).performClick();
		assertEquals("新建账户信息成功", toast());
		back(w, n);
		waitFor(w, R.id.withdrawals_account_audit_status, "审核中");
		assertEquals("6222020200445566", text(w, R.id.withdrawals_show_account_blank_card));
		JsonObject account = backend.data.find("storeAccounts", 2, "");
		assertEquals(2, account.get("storeId").getAsInt());
		assertEquals("135790", account.get("password").getAsString());
	}

	/**
	 * Editing needs the withdrawal password in a dialog. A wrong one is refused, the
	 * forgotten-password path sets a new one, and the new one saves the edit. A saved edit sends
	 * the account back to audit, hides the edit button and blocks applying.
	 */
	@Test
	public void editTheAccountWithItsPasswordOrAForgottenOneSetAgain() {
		WithdrawalsAccountActivity w = openWithdrawals("东门店");
		tab(w, 2);
		waitFor(w, R.id.withdrawals_account_audit_status, "审核通过");
		w.findViewById(R.id.footer_btn).performClick();
		WithdrawalsNewAccountActivity edit = next(w, WithdrawalsNewAccountActivity.class);
		waitFor(edit, R.id.withdrawals_new_account_name, "王掌柜");
		type(edit, R.id.withdrawals_new_account_bank, "工商银行杭州西湖支行");
		edit.findViewById(R.id.main_submit).performClick();
		// 000000 is not the account's password (666666), so the edit is refused.
		enter(dialog(), "000000");
		assertEquals("提款密码错误", toast());

		edit.findViewById(R.id.main_submit).performClick();
		dialog().findViewById(R.id.forgot_password).performClick();
		RetrievePasswordActivity retrieve = next(edit, RetrievePasswordActivity.class);
		type(retrieve, R.id.new_password, "777777");
		type(retrieve, R.id.phone_verificationCode, smsCode(retrieve));
		retrieve.findViewById(R.id.main_submit).performClick();
		assertEquals("密码修改成功，请牢记新密码", toast());
		assertTrue(retrieve.isFinishing());

		edit.findViewById(R.id.main_submit).performClick();
		enter(dialog(), "777777");
		assertEquals("修改账户信息成功", toast());
		back(w, edit);
		waitFor(w, R.id.withdrawals_account_audit_status, "审核中");
		assertEquals("工商银行杭州西湖支行", text(w, R.id.withdrawals_show_account_blank));
		assertEquals(View.GONE, w.findViewById(R.id.footer_btn).getVisibility());

		// an account audited again can't be withdrawn to
		tab(w, 0);
		w.findViewById(R.id.withdrawals_apply_for_btn).performClick();
		assertEquals("提款账户审核通过后才能申请提款", toast());
	}

	/**
	 * A refused password must create no withdrawal and leave payment 3 unassigned (withdrawId 0);
	 * the submit button stays for another try.
	 */
	@Test
	public void aWrongPasswordOrCheckCodeIsRefusedAndAWaitingWithdrawalHoldsTheAccount() {
		WithdrawalsAccountActivity w = openWithdrawals("东门店");
		w.findViewById(R.id.withdrawals_apply_for_btn).performClick();
		WithdrawalsRecordInfoActivity apply = next(w, WithdrawalsRecordInfoActivity.class);
		type(apply, R.id.withdrawals_bill_info_apply_withdrawals_password, "123123");
		apply.findViewById(R.id.main_submit).performClick();
		assertEquals("提款密码错误", toast());
		assertEquals(1, backend.data.table("withdrawals").size());
		assertEquals(0, backend.data.find("payments", 3, "").get("withdrawId").getAsInt());
		assertTrue(apply.findViewById(R.id.main_submit).isShown());

		apply.findViewById(R.id.withdrawals_bill_info_apply_forgot_password).performClick();
		RetrievePasswordActivity retrieve = next(apply, RetrievePasswordActivity.class);
		// A code is really sent, but a different one is typed below, so the password stays 666666.
		smsCode(retrieve);
		type(retrieve, R.id.new_password, "123123");
		type(retrieve, R.id.phone_verificationCode, "12345");
		retrieve.findViewById(R.id.main_submit).performClick();
		assertEquals("手机校验码错误", toast());
		assertEquals("666666", backend.data.find("storeAccounts", 1, "").get("password").getAsString());

		type(apply, R.id.withdrawals_bill_info_apply_withdrawals_password, "666666");
		apply.findViewById(R.id.main_submit).performClick();
		assertEquals("申请提款单提交成功", toast());
		back(w, apply);
		// After a successful application nothing is left to withdraw, so a second attempt is
		// refused with a toast.
		waitFor(w, R.id.withdrawals_conform_money, "0.00");
		w.findViewById(R.id.withdrawals_apply_for_btn).performClick();
		assertEquals("暂无可提款的金额", toast());

		tab(w, 2);
		waitFor(w, R.id.withdrawals_account_audit_status, "审核通过");
		// While a withdrawal is being paid the account can't be edited, and no edit screen starts.
		w.findViewById(R.id.footer_btn).performClick();
		assertEquals("有提款申请正在付款中，暂不能修改账户", toast());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	/**
	 * Applying with no account shows a dialog and a toast; confirming opens the new-account
	 * screen. A wrong check code keeps the screen open and the table at one row. Once the backend
	 * status is set to 2 by hand, applying shows this store's 48.
	 */
	@Test
	public void withoutAnAccountApplyingLeadsToANewOneWhichNeedsTheRightCheckCodeThenIsAppliedTo() {
		WithdrawalsAccountActivity w = openWithdrawals("西湖店");
		w.findViewById(R.id.withdrawals_apply_for_btn).performClick();
		Dialog tip = dialog();
		assertEquals("请先填写收款账户信息", text(tip.getWindow().getDecorView(), R.id.dialog_content_text));
		assertEquals("店铺尚未设置提款账户", toast());
		pick(tip, "确定");
		WithdrawalsNewAccountActivity n = next(w, WithdrawalsNewAccountActivity.class);
		fillAccount(n, "135790");
		String code = smsCode(n);
		type(n, R.id.withdrawals_new_account_verificationCode, "12345");
		n.findViewById(R.id.main_submit).performClick();
		assertEquals("手机校验码错误", toast());
		assertEquals(1, backend.data.table("storeAccounts").size());
		assertFalse(n.isFinishing());

		type(n, R.id.withdrawals_new_account_verificationCode, code);
		n.findViewById(R.id.main_submit).performClick();
		assertEquals("新建账户信息成功", toast());
		back(w, n);
		backend.data.find("storeAccounts", 2, "").addProperty("status", 2); // the platform approves it
		w.findViewById(R.id.withdrawals_apply_for_btn).performClick();
		WithdrawalsRecordInfoActivity apply = next(w, WithdrawalsRecordInfoActivity.class);
		assertEquals("48元", text(apply, R.id.withdrawals_bill_info_money_total));
	}

	// ---------------------------------------------------------------- helpers

	static WithdrawalsAccountActivity openWithdrawals(String store) {
		final WithdrawalsAccountActivity w = more(loginToStore(store), R.id.setting_withdrawals_account, WithdrawalsAccountActivity.class);
		ShadowToast.reset();
		until("the money", new Callable<Boolean>() {
			public Boolean call() {
				return w.findViewById(R.id.main_scrollView).isShown();
			}
		});
		return w;
	}

	static ListView bills(Activity w) {
		// PullToRefreshListView wraps the ListView that holds the bill rows and footer.
		return ((PullToRefreshListView) w.findViewById(R.id.withdrawals_bill_list)).getRefreshableView();
	}

	/** The row of the bills tab, once the list shows it (the list ends with its footer). */
	static View bill(Activity w, final int row) {
		final ListView list = bills(w);
		until("the bills", new Callable<Boolean>() {
			public Boolean call() {
				// The footer is the last item, so the row exists once the count passes row + 1;
				// row 0, for example, needs a count of at least 2.
				return list.getAdapter().getCount() > row + 1;
			}
		});
		// A null convertView makes the adapter build a fresh view for the row.
		return list.getAdapter().getView(row, null, list);
	}

	/**
	 * Fills the new-account form with the name, card and bank that the tests check afterwards;
	 * only the withdrawal password varies.
	 */
	static void fillAccount(Activity n, String password) {
		type(n, R.id.withdrawals_new_account_name, "西湖店");
		type(n, R.id.withdrawals_new_account_blank_card, "6222020200445566");
		type(n, R.id.withdrawals_new_account_bank, "建设银行西湖支行");
		type(n, R.id.withdrawals_new_account_password, password);
	}

	/** Asks for the SMS check code on the screen and reads it as the phone receives it. */
	String smsCode(Activity a) {
		// Cleared first so the code read below is the one sent by this tap, not an older one for
		// the same phone.
		backend.data.checkCodes.clear();
		a.findViewById(R.id.verification_code_btn).performClick();
		until("the SMS", new Callable<Boolean>() {
			public Boolean call() {
				return backend.data.checkCodes.containsKey(PHONE);
			}
		});
		return backend.data.checkCodes.get(PHONE);
	}

	/**
	 * Types into the dialog's password field and confirms it; the tests then read the resulting
	 * toast.
	 */
	static void enter(Dialog password, String text) {
		type(password, R.id.input_password, text);
		confirm(password);
	}

	/** The user leaves the screen started from the parent; its result goes back to the parent. */
	static void back(Activity parent, Activity child) {
		// A child that already finished itself, such as after a successful submit, is not backed
		// out again; the parent receives its result either way.
		if (!child.isFinishing())
			child.onBackPressed();
		result(parent, child);
	}

	/** The push service delivers a "storeAccount" message; gives the intent of its notification. */
	static Intent push(Context c) {
		// The message approves store 1's account (status 2); its notification should target
		// WithdrawalsAccountActivity2.
		AppDriver.push("提款账户审核通过", "{\"type\":\"storeAccount\",\"storeId\":1,\"status\":2}");
		final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the polling callback hand the found intent back out.
		final Intent[] sent = new Intent[1];
		until("the notification", new Callable<Boolean>() {
			public Boolean call() {
				// Scans every posted notification and keeps the last one whose pending intent
				// starts WithdrawalsAccountActivity2.
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					Intent i = shadowOf(n.contentIntent).getSavedIntent();
					if (i.getComponent().getClassName().equals(WithdrawalsAccountActivity2.class.getName()))
						sent[0] = i;
				}
				return sent[0] != null;
			}
		});
		return sent[0];
	}
}

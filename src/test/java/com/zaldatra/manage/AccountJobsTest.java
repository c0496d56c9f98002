/*
 * Drives the app's account screens in Robolectric against the backend returned by
 * AppDriver.backend: registering a business, resetting and changing a password, switching user,
 * the about screen and the crash report. The helpers here wait on the main looper through
 * AppDriver.until for page calls, dialogs and toasts. Each test checks both what the screens show
 * and what the backend's tables hold afterwards. setUp clears the process-wide update manager and
 * tearDown clears the location properties some tests set, so the tests do not depend on their
 * order.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.click;
import static com.zaldatra.manage.AppDriver.confirm;
import static com.zaldatra.manage.AppDriver.js;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.more;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.pick;
import static com.zaldatra.manage.AppDriver.result;
import static com.zaldatra.manage.AppDriver.start;
import static com.zaldatra.manage.AppDriver.started;
import static com.zaldatra.manage.AppDriver.text;
import static com.zaldatra.manage.AppDriver.type;
import static com.zaldatra.manage.AppDriver.until;
import static com.zaldatra.manage.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.AboutUsActivity;
import com.zaldatra.manage.activity.LoginActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.activity.ResetPwdActivity;
import com.zaldatra.manage.activity.SearchStoresActivity;
import com.zaldatra.manage.activity.SettingUserActivity;
import com.zaldatra.manage.activity.WebRegisterActivity;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.UpdateManager;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs: register, reset the password, change it, log out, about us, the crash report. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Read directly to check what the app sent or changed: issued check codes, clerk passwords,
	 * suggestions and table sizes.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
		// a check whose reply an earlier test never took would keep the (process-wide) update manager busy
		ReflectionHelpers.setStaticField(UpdateManager.class, "updateManager", null);
	}

	@After
	public void tearDown() {
		// Tests that fake a location fix set these properties. Clearing them keeps the next test
		// from seeing the same position.
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
	}

	/** Runs the main looper until the screen hands the page a call that starts with the text given. */
	private static String page(final WebView web, final String call) {
		until("the page call " + call, new Callable<Boolean>() {
			public Boolean call() {
				// Only the last loaded URL is checked, so the call awaited must be the latest one
				// the screen sent to the page.
				String url = shadowOf(web).getLastLoadedUrl();
				return url != null && url.startsWith("javascript:" + call);
			}
		});
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The dialog shown last, once it shows the text given. */
	private static Dialog dialogWith(final String text) {
		until("a dialog with " + text, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
			}
		});
		// Fetched again after waiting, so it is the matching dialog as long as no newer one
		// appeared in between.
		return ShadowDialog.getLatestDialog();
	}

	private static boolean shows(View v, String text) {
		// A TextView matches by substring and is not searched further. Groups are searched depth
		// first until any descendant matches.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().contains(text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the app has shown a toast with the text given (others may come in between). */
	private static void said(final String text) {
		until("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// showedToast looks through every toast since the last reset, not only the newest.
				return ShadowToast.showedToast(text);
			}
		});
		// Resetting makes a later call with the same text wait for a new toast instead of matching
		// this one again.
		ShadowToast.reset();
	}

	private static String row(ListView list, int i) {
		// Builds a fresh row view from the adapter, so the row does not need to be laid out on
		// screen.
		return text(list.getAdapter().getView(i, null, list), R.id.search_stores_list_item_name);
	}

	/** Opens the register screen from the login screen; its page has loaded the provinces and industries. */
	private static WebRegisterActivity register(LoginActivity login) {
		click(login, R.id.login_link_register);
		WebRegisterActivity register = next(login, WebRegisterActivity.class);
		final WebView web = (WebView) register.findViewById(R.id.main_webView);
		assertEquals("file:///android_asset/web/register.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric does not finish page loads by itself, so the test reports the page as
		// finished, after which the screen is expected to call the page's load function.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		until("the provinces and industries", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl().startsWith("javascript:load");
			}
		});
		return register;
	}

	/** The business the register page's submitInfo() builds from its form. */
	private static String form(String phone) {
		// Only the phone varies between tests. The region and industry ids are plain numbers, as
		// the page's form would send them.
		return "{\"name\":\"街角咖啡\",\"contactsName\":\"周老板\",\"phone\":\"" + phone
				+ "\",\"email\":\"\",\"address\":\"湖滨路2号\",\"businessTimeStr\":\"\",\"keyword\":\"\","
				+ "\"industryId\":2,\"provinceId\":1,\"cityId\":1,\"districtId\":2,\"industryParentId\":1,\"districtParentId\":1}";
	}

	/** A thread of the app dies of an uncaught exception; gives the crash report dialog the app shows. */
	private static AlertDialog crash(Activity a) throws InterruptedException {
		Thread crash = new Thread() {
			public void run() {
				// Thrown on a plain thread of its own, so it reaches the default
				// uncaught-exception handler rather than the test's thread.
				throw new IllegalStateException("测试崩溃");
			}
		};
		crash.start();
		// Joining first means the handler has run before the report dialog is awaited.
		crash.join();
		return (AlertDialog) dialogWith(a.getString(R.string.app_run_code_error));
	}

	/** Runs the main looper until the app has ended its process, then ends the reporting thread it leaves. */
	private static void exited(AlertDialog report) {
		// the dialog runs on the reporting thread's looper, where its buttons' listeners are called
		Looper reportThread = ((Handler) ReflectionHelpers.getField(report, "mHandler")).getLooper();
		until("the app to exit", new Callable<Boolean>() {
			public Boolean call() {
				// ShadowProcess only records the kill, so the JVM and the test keep running after
				// the app exits.
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		// Without quitting, the reporting thread's looper would keep the thread alive after the
		// test.
		reportThread.quitSafely();
	}

	private JsonObject clerk(int id) {
		// The tests treat clerk 1 as the admin login, whose password in the seed data is 123456.
		return backend.data.find("clerks", id, "");
	}

	/**
	 * Covers the whole registration page: a missing photo, two location fixes, choosing another
	 * point, the check code, submitting, then logging in with the new id.
	 */
	@Test
	public void registerABusinessThenLogInWithItsId() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		WebRegisterActivity register = register(login);
		WebView web = (WebView) register.findViewById(R.id.main_webView);
		AppDriver.mediaStore();
		js(web, "choosePhoto"); // a picture the media store no longer holds
		AppDriver.galleryGone(register);
		// A photo that cannot be found is reported as a toast, and the page carries on.
		said("图片找不到");

		js(web, "loadDistrictInfo", 1);
		// District list 1 is expected to answer the page with a list that includes 西湖区.
		assertTrue(page(web, "updateDistrictInfo(").contains("西湖区"));
		System.setProperty("baidu.location.latitude", "39.9"); // far from every place of the map
		System.setProperty("baidu.location.longitude", "116.4");
		js(web, "getLocation");
		AppDriver.fix();
		// A point far from every known place makes the screen call the page's failure function
		// instead of sending an address.
		page(web, "getLocationFailure()");
		System.setProperty("baidu.location.latitude", "30.25");
		System.setProperty("baidu.location.longitude", "120.14");
		js(web, "getLocation");
		AppDriver.fix();
		// A point inside the map yields province, city, street address, place name and
		// coordinates, in that order, with true as the last argument.
		assertEquals("javascript:updateAddress('浙江省','杭州市','西湖区西湖路西湖路口','西湖',30.25,120.14,true)",
				page(web, "updateAddress("));
		js(web, "chooseOtherPoint");
		pick(dialogWith("位置选择"), "西湖文化广场");
		// Choosing another point sends only the new street address and its coordinates.
		assertEquals("javascript:updateAddressPoint('西湖区西湖路西湖文化广场',30.2515,120.141)", page(web, "updateAddressPoint("));

		String phone = "13712345678";
		js(web, "getCheckCode", phone);
		page(web, "updateGetCheckCodeButton()");
		// The code is taken from what the backend issued for this phone, not from any screen.
		String code = backend.data.checkCodes.get(phone);
		js(web, "submitInfo", form(phone), "secret1", phone, code);
		// The success dialog shows the new business id. Confirming it returns that id to the login
		// screen.
		confirm(dialogWith("100003"));
		result(login, register);
		assertEquals("100003", text(login, R.id.userid));

		// The new business's admin logs in with the password given at registration.
		type(login, R.id.username, "admin");
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		waitFor(next(login, MainActivity.class), R.id.main_title, "街角咖啡");
	}

	@Test
	public void resetTheBusinessPasswordByPhoneThenLogIn() {
		// The search screen looks for stores near the device, so a fix near the seeded stores is
		// set before it opens.
		System.setProperty("baidu.location.latitude", "30.25");
		System.setProperty("baidu.location.longitude", "120.14");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_reset_pwd_btn);
		ResetPwdActivity reset = next(login, ResetPwdActivity.class);
		click(reset, R.id.reset_pwd_search_business);
		SearchStoresActivity search = next(reset, SearchStoresActivity.class);
		AppDriver.fix();
		final ListView stores = ((PullToRefreshListView) search.findViewById(R.id.search_stores_pullListView))
				.getRefreshableView();
		until("the stores near", new Callable<Boolean>() {
			public Boolean call() {
				return stores.getAdapter().getCount() > 1;
			}
		});
		assertEquals("老街小馆·西湖店", row(stores, 0));
		assertEquals("老街小馆·东门店", row(stores, 1));
		// Opening the search screen a second time and finishing it must not leave extra request
		// threads behind.
		int threads = AppDriver.requestThreads();
		start(SearchStoresActivity.class, search.getIntent()).finish(); // the search opened again
		assertEquals(threads, AppDriver.requestThreads());
		// Picking the second row returns that store's business id to the reset screen.
		stores.performItemClick(stores, 1, 1);
		result(reset, search);
		assertEquals("100001", text(reset, R.id.reser_pwd_userid));
		waitFor(reset, R.id.reset_pwd_business_name, "老街小馆");

		type(reset, R.id.reset_pwd_register_phone, "13800000001");
		((ViewGroup) reset.findViewById(R.id.reset_pwd_check_code_btn)).getChildAt(0).performClick();
		// The first child of the code view is its button. The backend records each issued code by
		// phone number.
		until("the check code", new Callable<Boolean>() {
			public Boolean call() {
				return backend.data.checkCodes.containsKey("13800000001");
			}
		});
		String code = backend.data.checkCodes.get("13800000001");
		type(reset, R.id.reset_pwd_check_code, code);
		type(reset, R.id.reset_pwd_new_pwd, "12345");
		click(reset, R.id.reset_pwd_submit_btn);
		// Five characters are one below the six-character minimum.
		said("密码不能少于6位");
		type(reset, R.id.reset_pwd_new_pwd, "newpass");
		// Picking whichever of two fixed values differs from the issued code makes sure the code
		// is wrong.
		type(reset, R.id.reset_pwd_check_code, code.equals("111111") ? "222222" : "111111");
		click(reset, R.id.reset_pwd_submit_btn);
		said("验证码错误");
		// Neither refused submit has changed the stored password.
		assertEquals("123456", clerk(1).get("password").getAsString());

		type(reset, R.id.reset_pwd_check_code, code);
		click(reset, R.id.reset_pwd_submit_btn);
		confirm(dialogWith(reset.getString(R.string.reset_pass_success_tip)));
		result(login, reset);
		assertEquals("100001", text(login, R.id.userid));
		type(login, R.id.username, "admin");
		type(login, R.id.password, "newpass");
		click(login, R.id.login);
		next(login, MainActivity.class);
	}

	/**
	 * After the password change, switching user keeps the business id but clears the password. The
	 * old password is then refused, and a second clerk can log in and exit.
	 */
	@Test
	public void changeThePasswordLogOutAndLogInAsAnotherUserThenExit() {
		MainActivity main = loginToStore("东门店");
		SettingUserActivity user = more(main, R.id.setting_user_manager, SettingUserActivity.class);
		click(user, R.id.setting_modify_password);
		Dialog d = dialogWith("修改密码");
		type(d, R.id.update_passwd_old_pass, "123456");
		type(d, R.id.update_passwd_new_pass, "abcdef");
		confirm(d);
		said("修改密码成功");
		assertEquals("abcdef", clerk(1).get("password").getAsString());

		click(user, R.id.setting_change_user);
		result(main, user);
		// Changing user starts the login screen through the application, so the intent is read
		// from the application's shadow.
		Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
		LoginActivity login = start(LoginActivity.class, started);
		assertEquals("100001", text(login, R.id.userid));
		assertEquals("", text(login, R.id.password));
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		// The old password no longer works once the change is stored.
		said("用户名或密码错误");
		type(login, R.id.username, "zhang");
		type(login, R.id.password, "654321");
		click(login, R.id.login);
		MainActivity clerkMain = next(login, MainActivity.class);

		SettingUserActivity user2 = more(clerkMain, R.id.setting_user_manager, SettingUserActivity.class);
		click(user2, R.id.setting_exit);
		confirm(dialogWith("请慎重考虑是否退出"));
		result(clerkMain, user2);
		// Exiting ends the process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aboutUsSendsASuggestionChecksForAnUpdateSharesAndCalls() throws Exception {
		MainActivity main = loginToStore("东门店");
		AboutUsActivity about = more(main, R.id.setting_about_us, AboutUsActivity.class);
		click(about, R.id.setting_suggest);
		Dialog suggest = dialogWith("反馈建议");
		type(suggest, R.id.suggest_content, "希望能导出会员名单");
		type(suggest, R.id.suggest_phoneNumber, "13800000001");
		confirm(suggest);
		said("提交成功！感谢您的反馈,我们会尽快给您答复！");
		// The suggestion is stored with the logged-in business id.
		JsonObject sent = backend.data.table("suggestions").get(0);
		assertEquals("希望能导出会员名单", sent.get("suggestion").getAsString());
		assertEquals(100001, sent.get("businessId").getAsInt());

		click(about, R.id.setting_check_update);
		// With only the seeded version in the table, the check reports that there is no update.
		said(about.getString(R.string.about_none_update_tip));
		// deepCopy leaves the seeded row untouched. The higher version code on the copy makes the
		// next check offer an update.
		JsonObject v2 = backend.data.table("versions").get(0).deepCopy();
		v2.addProperty("versionCode", 2);
		v2.addProperty("versionName", "2.0");
		v2.addProperty("updateLog", "会员名单导出");
		v2.addProperty("downloadUrl", "http://localhost:" + Backend.PORT + "/common/app/zgt_2.0.apk");
		backend.data.insert("versions", v2);
		click(about, R.id.setting_check_update);
		Dialog tip = dialogWith("最新版本:2.0");
		assertTrue(shows(tip.getWindow().getDecorView(), "会员名单导出"));
		confirm(tip);
		Dialog download = ShadowDialog.getLatestDialog();
		Intent install = started(about);
		// The install intent has already been started by this point, and the download dialog reads
		// 100%.
		assertEquals("100%", text(download.getWindow().getDecorView(), R.id.update_progress_text));
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must match byte for byte what the download URL serves.
		assertArrayEquals(new URL(v2.get("downloadUrl").getAsString()).openStream().readAllBytes(),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		click(about, R.id.setting_share);
		Intent share = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(about.getString(R.string.url_manager_app_download),
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		click(about, R.id.setting_phone_us);
		// With no app that handles dialing, the click only shows a toast. Once a dialer is
		// registered for the intent, the same click starts it.
		said(about.getString(R.string.un_support_tel_tip));
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + about.getString(R.string.tel_us_number)));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		click(about, R.id.setting_phone_us);
		assertEquals(dial.getData(), shadowOf(about).getNextStartedActivity().getData());
	}

	@Test
	public void aCrashIsReportedAndTheAppExits() throws Exception {
		MainActivity main = loginToStore("东门店");
		AlertDialog report = crash(main);
		// Submitting sends the report as a suggestion that names the business id and the
		// exception.
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		exited(report);
		String sent = backend.data.table("suggestions").get(0).get("suggestion").getAsString();
		assertTrue(sent.contains("Bid: 100001"));
		assertTrue(sent.contains("IllegalStateException: 测试崩溃"));
	}

	@Test
	public void registeringRefusesAWrongCheckCodeAndAPhoneAlreadyRegistered() throws Exception {
		WebView web = (WebView) register(start(LoginActivity.class, new Intent())).findViewById(R.id.main_webView);
		String phone = "13800000001";
		js(web, "getCheckCode", phone);
		page(web, "updateGetCheckCodeButton()");
		String code = backend.data.checkCodes.get(phone);
		// A wrong code is refused first. The right code is then refused as well, because the phone
		// already belongs to a business.
		js(web, "submitInfo", form(phone), "secret1", phone, code.equals("111111") ? "222222" : "111111");
		said("验证码错误");
		js(web, "submitInfo", form(phone), "secret1", phone, code);
		said("该手机号已注册");
		// Both counts stay at their seed sizes, so neither refused attempt added a business or a
		// clerk.
		assertEquals(3, backend.data.table("businesses").size());
		assertEquals(4, backend.data.table("clerks").size());
	}

	@Test
	public void resettingNeedsTheBusinessOwnPhoneAndAKnownBusiness() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.userid, "100001");
		click(login, R.id.login_reset_pwd_btn);
		ResetPwdActivity reset = next(login, ResetPwdActivity.class);
		// An id typed on the login screen carries over, and the reset screen loads that business's
		// phone.
		waitFor(reset, R.id.reset_pwd_business_phone, "13800000001");
		type(reset, R.id.reset_pwd_register_phone, "13900000002");
		((ViewGroup) reset.findViewById(R.id.reset_pwd_check_code_btn)).getChildAt(0).performClick();
		// A phone other than the business's own is refused both for sending a code and for
		// submitting.
		said(reset.getString(R.string.check_business_phone));
		click(reset, R.id.reset_pwd_submit_btn);
		said(reset.getString(R.string.check_business_phone));
		assertTrue(backend.data.checkCodes.isEmpty());

		type(reset, R.id.reser_pwd_userid, "999999");
		// After an unknown id the code button asks for a business to be chosen and still issues no
		// code.
		said("商户不存在");
		type(reset, R.id.reset_pwd_register_phone, "13800000001");
		((ViewGroup) reset.findViewById(R.id.reset_pwd_check_code_btn)).getChildAt(0).performClick();
		said("请选择商家");
		assertTrue(backend.data.checkCodes.isEmpty());
		type(reset, R.id.reser_pwd_userid, "1000");
		// This shorter id leaves the business tip showing its no-business text.
		assertEquals(reset.getString(R.string.null_business_info), text(reset, R.id.reset_pwd_business_tip));
		assertEquals("123456", clerk(1).get("password").getAsString());
	}

	@Test
	public void aWrongOldPasswordIsRefusedAndChangesNothing() {
		MainActivity main = loginToStore("东门店");
		SettingUserActivity user = more(main, R.id.setting_user_manager, SettingUserActivity.class);
		click(user, R.id.setting_modify_password);
		Dialog d = dialogWith("修改密码");
		type(d, R.id.update_passwd_old_pass, "654321");
		confirm(d);
		// An empty new password is refused, and the dialog stays open for another try.
		said("密码不能为空");
		assertTrue(d.isShowing());
		type(d, R.id.update_passwd_new_pass, "abcdef");
		confirm(d);
		said("原密码错误");
		assertEquals("123456", clerk(1).get("password").getAsString());
		// The cached login keeps the old password too, so nothing on the device changed either.
		assertEquals("123456", AppDriver.app().getLastLoginUserInfoCache().getPassword());
	}

	@Test
	public void aSuggestionTooShortOrWithoutAPhoneIsNotSent() {
		AboutUsActivity about = more(loginToStore("东门店"), R.id.setting_about_us, AboutUsActivity.class);
		click(about, R.id.setting_suggest);
		Dialog suggest = dialogWith("反馈建议");
		// Content this short counts as incomplete even with a phone given.
		type(suggest, R.id.suggest_content, "好用 ");
		type(suggest, R.id.suggest_phoneNumber, "13800000001");
		confirm(suggest);
		said("请输入完整反馈信息");
		type(suggest, R.id.suggest_content, "希望能导出会员名单");
		type(suggest, R.id.suggest_phoneNumber, "");
		confirm(suggest);
		said("请留下手机号码,以便我们回复您");
		assertTrue(suggest.isShowing());
		// Neither refused attempt reached the backend.
		assertTrue(backend.data.table("suggestions").isEmpty());
	}

	@Test
	public void aCrashReportNotSubmittedStillExitsAndSendsNothing() throws Exception {
		MainActivity main = loginToStore("东门店");
		AlertDialog report = crash(main);
		report.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		exited(report);
		// Declining the report still finishes the activity and ends the process.
		assertTrue(main.isFinishing());
		assertTrue(backend.data.table("suggestions").isEmpty());
	}
}

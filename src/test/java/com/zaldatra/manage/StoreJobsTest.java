/*
 * Exercises the store and settings screens, most of which show a WebView page and talk to it
 * through JavaScript. Page, installed by the Config annotation, records every URL passed to
 * loadUrl. This lets loaded wait for a given script call and return it, while js invokes the
 * screen's bridge as the page's script would. pageFinished plays the load event that Robolectric's
 * WebView never fires. The tests check the toast, the backend's data tables and the app's cached
 * user info. setUp fixes the location the screens read through system properties, and tearDown
 * clears them.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.app;
import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.camera;
import static com.zaldatra.manage.AppDriver.confirm;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.fetch;
import static com.zaldatra.manage.AppDriver.js;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.more;
import static com.zaldatra.manage.AppDriver.pick;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.AddStoreInfoActivity;
import com.zaldatra.manage.activity.BusinessInfoActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.activity.PrintSettingActivity;
import com.zaldatra.manage.activity.PrintSettingHelpActivity;
import com.zaldatra.manage.activity.SeatCategoryActivity;
import com.zaldatra.manage.activity.SeatEditActivity;
import com.zaldatra.manage.activity.SettingBizStoreActivity;
import com.zaldatra.manage.activity.StoreOrderingSetActivity;
import com.zaldatra.manage.bean.SeatInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Stores and settings: stores, business and web-site info, ordering settings, seats, printing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreJobsTest.Page.class)
public class StoreJobsTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
		AppDriver.mediaStore();
		// These coordinates reappear in the updateAddress call asserted in the first test.
		System.setProperty("baidu.location.latitude", "30.27");
		System.setProperty("baidu.location.longitude", "120.16");
	}

	@After
	public void tearDown() {
		// Cleared so later tests in the same JVM see no fixed location.
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
	}

	@Test
	public void addUpdateAndDeleteAStore() throws Exception {
		// Business 100002 starts with no stores; confirming the add-store prompt records the
		// intent for AddStoreInfoActivity, which started then returns.
		MainActivity main = AppDriver.login("100002", "admin", "888888");
		confirm(dialog());
		AddStoreInfoActivity add = start(AddStoreInfoActivity.class, started(main));
		WebView web = (WebView) add.findViewById(R.id.main_webView);
		// The init calls asserted below are looked for only after the client has been told that
		// the page finished.
		pageFinished(web);
		AppDriver.fix();
		assertEquals("javascript:updateAddress('浙江省','杭州市','上城区东门大街东门商厦','湖滨',30.27,120.16,true)",
				loaded(web, "javascript:updateAddress("));
		assertEquals("javascript:initBusinessCity(1,1)", loaded(web, "javascript:initBusinessCity("));
		assertTrue(loaded(web, "javascript:loadProvinceInfo(").contains("杭州市"));
		assertTrue(loaded(web, "javascript:loadIndustryInfo(").contains("中餐"));
		// js calls the named bridge method; this one opens a dialog of nearby points to pick from.
		js(web, "chooseOtherPoint");
		pick(dialog(), "东门大街公交站");
		assertEquals("javascript:updateAddressPoint('上城区东门大街东门大街公交站',30.269,120.1612)",
				loaded(web, "javascript:updateAddressPoint("));
		js(web, "keyWordEdit", "");
		type(dialog(), R.id.store_keyword2, "老字号");
		confirm(dialog());
		// The keyword comes back JSON-quoted, unlike the single-quoted address arguments above.
		assertEquals("javascript:updateKeyWord(\"老字号\")", shadowOf(web).getLastLoadedUrl());
		// Asking for province 1's districts gives a JSON list whose first entry, id 1, is the
		// district used in the form below.
		js(web, "loadDistrictInfo", 1);
		loaded(web, "javascript:updateDistrictInfo('[{\"id\":1,\"name\":\"上城区\"");
		js(web, "choosePhoto");
		AppDriver.galleryGone(add);
		// photo returns the uploaded image's address, which the new store must keep as imgUrl.
		String img = photo(add, web, "camera");
		// Built as the page's form would send it: province and city 1 match initBusinessCity(1,1),
		// district 1 the first district loaded above, and the address and coordinates come from
		// the picked point.
		JsonObject store = new JsonObject();
		store.addProperty("order", 1);
		store.addProperty("provinceId", 1);
		store.addProperty("cityId", 1);
		store.addProperty("districtId", 1);
		store.addProperty("industryId", 2);
		store.addProperty("name", "新开小店·东门店");
		store.addProperty("phone", "0571-88880003");
		store.addProperty("address", "上城区东门大街东门大街公交站");
		store.addProperty("latitude", 30.269);
		store.addProperty("longitude", 120.1612);
		store.addProperty("keyword", "老字号");
		store.addProperty("imgUrl", img);
		// The final true marks an add; the update below passes false.
		js(web, "submitInfo", store.toString(), true);
		assertEquals("店铺信息新增成功", toast());
		assertTrue(add.isFinishing());
		JsonObject added = backend.data.where("stores", "name", "新开小店·东门店").get(0);
		assertEquals(img, added.get("imgUrl").getAsString());
		assertEquals("上城区东门大街东门大街公交站", added.get("address").getAsString());
		// The new row is tied to the logged-in business, 100002.
		assertEquals(100002, added.get("businessId").getAsInt());

		// Resuming the main screen makes it show the newly added store in its title.
		new android.app.Instrumentation().callActivityOnResume(main);
		waitFor(main, R.id.main_title, "新开小店·东门店");

		SettingBizStoreActivity setting = settings(main);
		// Tab 1 of the settings screen starts the store editor; its intent is kept so the editor's
		// result can be delivered later.
		tab(setting, 1);
		Intent edit = started(setting);
		AddStoreInfoActivity update = start(AddStoreInfoActivity.class, edit);
		assertEquals("修改店铺", text(update, R.id.common_title_name));
		web = (WebView) update.findViewById(R.id.main_webView);
		pageFinished(web);
		assertTrue(loaded(web, "javascript:initStoreInfo({").contains("上城区东门大街东门大街公交站"));
		added.addProperty("address", "北门路5号");
		js(web, "submitInfo", added.toString(), false);
		assertEquals("店铺信息修改成功", toast());
		// Both the backend row and the app's cached store info must carry the new address.
		assertEquals("北门路5号", backend.data.find("stores", added.get("id").getAsInt(), "").get("address").getAsString());
		assertEquals("北门路5号", app().getUserinfo().getStoreInfo().getAddress());

		update.findViewById(R.id.main_title_right).performClick();
		confirm(dialog());
		assertEquals("店铺删除成功", toast());
		assertEquals(0, backend.data.where("stores", "businessId", 100002).size());
		// Results are handed on by hand: the editor's result finishes the settings screen, and
		// that screen's result leaves the main title empty and brings back the add-store prompt,
		// since the business has no store left.
		shadowOf(setting).receiveResult(edit, shadowOf(update).getResultCode(), null);
		assertTrue(setting.isFinishing());
		shadowOf(main).receiveResult(new Intent(main, SettingBizStoreActivity.class), shadowOf(setting).getResultCode(), null);
		assertEquals("", text(main, R.id.main_title));
		assertEquals(main.getString(R.string.add_store_tip), text(dialog().getWindow().getDecorView(), R.id.dialog_content_text));
	}

	@Test
	public void theStoreAndBusinessScreensOpenWithoutAUserAndTakeNoGonePicture() {
		// Both screens are opened with an empty intent and no user logged in.
		AddStoreInfoActivity add = start(AddStoreInfoActivity.class, new Intent());
		WebView web = (WebView) add.findViewById(R.id.main_webView);
		pageFinished(web);
		// Without a user, the add screen still sends initOrder, with order 1.
		assertEquals("javascript:initOrder(1)", loaded(web, "javascript:initOrder("));
		BusinessInfoActivity info = start(BusinessInfoActivity.class, new Intent());
		web = (WebView) info.findViewById(R.id.main_webView);
		js(web, "choosePhoto");
		AppDriver.galleryGone(info);
		// The page still holds only its asset address, so no upload result was handed to it.
		assertEquals("file:///android_asset/web/businessInfo.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void businessAndWebSiteSettings() throws Exception {
		MainActivity main = east();
		SettingBizStoreActivity setting = settings(main);
		WebView web = (WebView) setting.findViewById(R.id.setting_biz_store_frag_biz).findViewById(R.id.main_webView);
		pageFinished(web);
		// The initBizInfo call is parsed back to JSON by stripping the wrapper:
		// javascript:initBizInfo({...}) gives {...}.
		JsonObject biz = new com.google.gson.Gson().fromJson(
				loaded(web, "javascript:initBizInfo({").replaceAll("^javascript:initBizInfo\\((.*)\\)$", "$1"), JsonObject.class);
		assertEquals("王掌柜", biz.get("contactsName").getAsString());
		// The native submit button only asks the page to submit; the page's answer, submitInfo, is
		// played by js below.
		setting.findViewById(R.id.main_submit).performClick();
		assertEquals("javascript:submit()", shadowOf(web).getLastLoadedUrl());
		biz.addProperty("contactsName", "王大掌柜");
		// The second argument carries the password change, so clerk 1's password becomes abcdef.
		js(web, "submitInfo", biz.toString(), "{\"password\":\"123456\",\"newPassword\":\"abcdef\"}");
		assertEquals("商户信息修改成功", toast());
		assertEquals("王大掌柜", backend.data.find("businesses", 100001, "").get("contactsName").getAsString());
		assertEquals("王大掌柜", app().getUserinfo().getBib().getContactsName());
		assertEquals("abcdef", backend.data.find("clerks", 1, "").get("password").getAsString());

		tab(setting, 2);
		final View home = setting.findViewById(R.id.setting_biz_store_frag_web);
		// The web-site tab loads asynchronously; its https address ending in the business id shows
		// that it has arrived.
		until("the web site", new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.web_store_set_https_url).endsWith("/tinysite/100001");
			}
		});
		home.findViewById(R.id.web_store_set_home_camera).performClick();
		camera(setting);
		final android.widget.LinearLayout images = (android.widget.LinearLayout) home.findViewById(R.id.web_store_set_home_images);
		// The upload is done when exactly one image row exists and its uploading tip is hidden.
		until("the upload", new Callable<Boolean>() {
			public Boolean call() {
				return images.getChildCount() == 1 && images.getChildAt(0).findViewById(R.id.image_uploading_tip).getVisibility() == View.GONE;
			}
		});
		setting.findViewById(R.id.main_submit).performClick();
		assertEquals("修改成功", toast());
		JsonArray saved = backend.data.find("businesses", 100001, "").getAsJsonArray("homepageImages");
		assertEquals(1, saved.size());
		// Saved images are addressed under the backend's /common/img/ path.
		assertTrue(saved.get(0).getAsJsonObject().get("imgUrl").getAsString().contains("/common/img/"));
	}

	@Test
	public void theSettingsBearAGonePictureAFailedLoadAndAnEarlyLeave() throws Exception {
		SettingBizStoreActivity setting = settings(east());
		WebView web = (WebView) setting.findViewById(R.id.setting_biz_store_frag_biz).findViewById(R.id.main_webView);
		pageFinished(web);
		String biz = loaded(web, "javascript:initBizInfo(").replaceAll("^javascript:initBizInfo\\((.*)\\)$", "$1");
		// Image count before the uploads, to prove that the photos still reach the backend after
		// the session is lost.
		int images = backend.data.images.size();
		js(web, "choosePhoto");
		AppDriver.galleryGone(setting);
		// the session is taken elsewhere: the web site's settings don't load, a photo still uploads
		AppDriver.loginElsewhere("100001", "admin", "123456");
		tab(setting, 2);
		// The web-site tab's load is refused with the message that the account is logged in
		// elsewhere.
		assertEquals("账号已在别处登录", toast());
		final View home = setting.findViewById(R.id.setting_biz_store_frag_web);
		home.findViewById(R.id.web_store_set_home_camera).performClick();
		camera(setting);
		until("the upload", () -> home.findViewById(R.id.image_uploading_tip) != null
				&& home.findViewById(R.id.image_uploading_tip).getVisibility() == View.GONE);
		assertEquals(images + 1, backend.data.images.size());
		// the user leaves while a photo uploads and the business info is sent: the stand-in answers once the screen is gone
		synchronized (backend) {
			home.findViewById(R.id.web_store_set_home_camera).performClick();
			camera(setting);
			js(web, "submitInfo", biz, "");
			new android.app.Instrumentation().callActivityOnDestroy(setting);
		}
		// After the second upload lands, the looper runs one more second so that late callbacks on
		// the destroyed screen run inside the test.
		until("the second upload", () -> backend.data.images.size() == images + 2);
		long end = System.currentTimeMillis() + 1000;
		until("the replies", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void storeOrderingSettingsAndItsQrCode() throws Exception {
		MainActivity main = east();
		StoreOrderingSetActivity set = more(main, R.id.setting_ordering_config, StoreOrderingSetActivity.class);
		WebView web = (WebView) set.findViewById(R.id.main_webView);
		pageFinished(web);
		loaded(web, "javascript:initStoreInfo({");
		// Creating a QR code stores its address on store 1; the page's success call carries the
		// store id and that same address.
		js(web, "createQrImg", 1);
		String call = loaded(web, "javascript:createQrCodeSeccess(");
		String url = backend.data.find("stores", 1, "").get("vipOrderQrImg").getAsString();
		assertEquals("javascript:createQrCodeSeccess(1,\"" + url + "\")", call);

		// External storage is marked mounted before the download; the file is named after the
		// store's full name under zaldatra/manage/qr.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		js(web, "downLoadQrImg", 1);
		final File saved = new File(Environment.getExternalStorageDirectory(), "zaldatra/manage/qr/老街小馆·东门店_点餐二维码.jpg");
		until("the QR code saved", new Callable<Boolean>() {
			public Boolean call() {
				// The download's success is shown in a dialog, not a toast, so the dialog's text
				// is polled.
				return text(dialog().getWindow().getDecorView(), R.id.dialog_content_text).startsWith("图片下载成功");
			}
		});
		assertTrue(saved.length() > 0);

		// A deep copy, so the backend row changes only through the screen's submit.
		JsonObject store = backend.data.find("stores", 1, "").deepCopy();
		store.addProperty("isSupportOutsell", 0);
		store.addProperty("vipOrderTime", "10:00-14:00");
		js(web, "submitInfo", store.toString());
		assertEquals("信息修改成功", toast());
		assertEquals(0, backend.data.find("stores", 1, "").get("isSupportOutsell").getAsInt());
		assertEquals(0, app().getUserinfo().getStoreInfo().getIsSupportOutsell());
	}

	@Test
	public void areasAndSeats() throws Exception {
		// Seat 1 gets an extra-consumption value before login, and the edit screen must show it as
		// 2.5.
		backend.data.find("seats", 1, "").addProperty("addConsume100", 2.5);
		MainActivity main = east();
		SeatCategoryActivity seats = more(main, R.id.setting_seat_category_setting, SeatCategoryActivity.class);
		final ListView areas = (ListView) seats.findViewById(R.id.category_list);
		final ListView list = (ListView) seats.findViewById(R.id.seat_list);
		// Area 1 starts with 2 seats, and the store with 2 areas.
		count(list, 2);
		assertEquals(2, areas.getCount());

		seats.findViewById(R.id.add_category).performClick();
		pick(dialog(), "新增");
		type(dialog(), R.id.add_category_name, "露台");
		confirm(dialog());
		assertEquals("区域新增成功", toast());
		count(areas, 3);

		seats.findViewById(R.id.add_seat).performClick();
		// The add-seat intent is kept so the editor's result can be delivered back to the seat
		// list.
		Intent intent = started(seats);
		SeatEditActivity edit = start(SeatEditActivity.class, intent);
		type(edit, R.id.edit_seat_name, "A3");
		type(edit, R.id.edit_seat_max_people_count, "4");
		submitSeat(edit, "新增成功");
		// Batch mode adds seats with the prefix A numbered 4 to 6, so area 1 goes from 2 + 1 to 6
		// seats.
		edit.findViewById(R.id.edit_seat_batch_add_btn).performClick();
		type(edit, R.id.edit_seat_name, "A");
		type(edit, R.id.edit_seat_batch_order_start, "4");
		type(edit, R.id.edit_seat_batch_order_end, "6");
		submitSeat(edit, "批量新增成功");
		edit.onBackPressed();
		shadowOf(seats).receiveResult(intent, shadowOf(edit).getResultCode(), null);
		count(list, 6);
		assertEquals(6, backend.data.where("seats", "categoryId", 1).size());

		row(list, "A1");
		pick(dialog(), "修改");
		edit = start(SeatEditActivity.class, started(seats));
		assertEquals("A1", text(edit, R.id.edit_seat_name));
		assertEquals("2.5", text(edit, R.id.edit_seat_add_consume));
		// A lone "." is refused as a number.
		type(edit, R.id.edit_seat_add_consume, ".");
		submitSeat(edit, "请输入正确的数字");
		type(edit, R.id.edit_seat_add_consume, "2.5");
		type(edit, R.id.edit_seat_name, "A1窗边");
		submitSeat(edit, "修改成功");
		assertEquals("A1窗边", backend.data.find("seats", 1, "").get("name").getAsString());
		assertEquals(2.5, backend.data.find("seats", 1, "").get("addConsume100").getAsDouble(), 0);

		row(list, "A2");
		pick(dialog(), "删除");
		confirm(dialog());
		assertEquals("营业位删除成功", toast());
		assertEquals(5, list.getCount());

		// Position 2 is the area just added, which has no seats yet.
		areas.performItemClick(areas, 2, 2);
		count(list, 0);
		seats.findViewById(R.id.add_category).performClick();
		pick(dialog(), "修改");
		// An 11-digit order number is refused on the screen before anything is sent.
		type(dialog(), R.id.add_category_num, "99999999999");
		confirm(dialog());
		assertEquals(seats.getString(R.string.seat_category_add_num_error_tip), toast());
		type(dialog(), R.id.add_category_num, "3");
		type(dialog(), R.id.add_category_name, "花园");
		confirm(dialog());
		assertEquals("区域修改成功", toast());
		// The area added in this test is row 4 in the backend.
		assertEquals("花园", backend.data.find("areas", 4, "").get("name").getAsString());
		seats.findViewById(R.id.add_category).performClick();
		pick(dialog(), "删除");
		confirm(dialog());
		assertEquals("区域删除成功", toast());
		assertEquals(2, areas.getCount());
		// Deleting the new area leaves the store's 2 original areas.
		assertEquals(2, backend.data.where("areas", "storeId", 1).size());
	}

	@Test
	public void bindAndUnbindThePrinter() throws Exception {
		MainActivity main = east();
		PrintSettingActivity print = more(main, R.id.setting_print_register, PrintSettingActivity.class);
		WebView web = (WebView) print.findViewById(R.id.common_webView);
		// The print screen loads a backend page; fetch reads the same page over HTTP to see what
		// it shows.
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://localhost:18231/page/store_print_setting", page);
		assertTrue(fetch(page, null).contains("未绑定打印机"));

		js(web, "bindPrintCode", "{\"printCode\":\"P8801\",\"spViporderCount\":2,\"spOutsellCount\":1,\"spReserveCount\":1}");
		assertEquals("打印机绑定成功", toast());
		JsonObject store = backend.data.find("stores", 1, "");
		assertEquals("P8801", store.get("printCode").getAsString());
		assertEquals(2, store.get("spViporderCount").getAsInt());
		// Binding reloads the page exactly once, so it shows the bound code.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertTrue(fetch(page, null).contains("已绑定打印码 P8801"));

		js(web, "removePrintCode");
		confirm(dialog());
		assertEquals("打印机已解除绑定", toast());
		assertEquals(0, store.get("smartPrintBind").getAsInt());
		// The app's cached store info follows the unbind as well.
		assertEquals(0, app().getUserinfo().getStoreInfo().getSmartPrintBind());

		print.findViewById(R.id.main_title_right).performClick();
		// The title's right button opens the printer help screen.
		assertEquals("智能打印机有什么用?", text(AppDriver.next(print, PrintSettingHelpActivity.class), R.id.common_title_name));
	}

	@Test
	public void refusedChangesShowTheStandInsMessageAndKeepTheData() throws Exception {
		MainActivity main = east();
		SettingBizStoreActivity setting = settings(main);
		WebView biz = (WebView) setting.findViewById(R.id.setting_biz_store_frag_biz).findViewById(R.id.main_webView);
		pageFinished(biz);
		loaded(biz, "javascript:initBizInfo(");
		// A wrong old password refuses the whole business change, so the contact name stays as it
		// was.
		js(biz, "submitInfo", "{\"id\":100001,\"name\":\"老街小馆\",\"contactsName\":\"小王\"}",
				"{\"password\":\"wrong\",\"newPassword\":\"abcdef\"}");
		assertEquals("原密码错误", toast());
		assertEquals("王掌柜", backend.data.find("businesses", 100001, "").get("contactsName").getAsString());
		assertEquals("123456", backend.data.find("clerks", 1, "").get("password").getAsString());

		tab(setting, 1);
		AddStoreInfoActivity update = start(AddStoreInfoActivity.class, started(setting));
		WebView web = (WebView) update.findViewById(R.id.main_webView);
		pageFinished(web);
		loaded(web, "javascript:initStoreInfo(");
		JsonObject store = backend.data.find("stores", 1, "").deepCopy();
		// This name belongs to another store, so the backend refuses it.
		store.addProperty("name", "老街小馆·西湖店");
		js(web, "submitInfo", store.toString(), false);
		assertEquals("店铺名称已存在", toast());
		assertEquals("老街小馆·东门店", backend.data.find("stores", 1, "").get("name").getAsString());
		assertEquals("老街小馆·东门店", app().getUserinfo().getStoreInfo().getName());

		PrintSettingActivity print = more(main, R.id.setting_print_register, PrintSettingActivity.class);
		WebView page = (WebView) print.findViewById(R.id.common_webView);
		// X0000 is an unknown printer code.
		js(page, "bindPrintCode", "{\"printCode\":\"X0000\",\"spViporderCount\":1,\"spOutsellCount\":1,\"spReserveCount\":1}");
		assertEquals("打印码不存在", toast());
		js(page, "removePrintCode");
		confirm(dialog());
		assertEquals("本店尚未绑定打印机", toast());
		assertFalse(backend.data.find("stores", 1, "").has("printCode"));
		// Neither refusal reloads the page.
		assertEquals(0, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void seatsAreCheckedOnTheScreenAndByTheStandIn() throws Exception {
		MainActivity main = east();
		SeatCategoryActivity seats = more(main, R.id.setting_seat_category_setting, SeatCategoryActivity.class);
		ListView list = (ListView) seats.findViewById(R.id.seat_list);
		count(list, 2);
		seats.findViewById(R.id.add_seat).performClick();
		SeatEditActivity edit = start(SeatEditActivity.class, started(seats));
		// Each check gives its own message, in order: empty name, people count of 0, then a name
		// already in the area.
		submitSeat(edit, "营业位名称不能为空");
		type(edit, R.id.edit_seat_name, "A1");
		submitSeat(edit, "容纳人数应该大于0");
		type(edit, R.id.edit_seat_max_people_count, "4");
		submitSeat(edit, "营业位名称已存在: A1");
		edit.findViewById(R.id.edit_seat_batch_add_btn).performClick();
		type(edit, R.id.edit_seat_name, "A");
		type(edit, R.id.edit_seat_batch_order_start, "3");
		// A start above the end is refused, then a start of 0; a range of 1 to 3 reaches the
		// backend and clashes with A1.
		type(edit, R.id.edit_seat_batch_order_end, "2");
		submitSeat(edit, "数字范围不正确，前面数字应该小于后面数字");
		type(edit, R.id.edit_seat_batch_order_start, "0");
		submitSeat(edit, "数字范围应该大于0");
		type(edit, R.id.edit_seat_batch_order_start, "1");
		type(edit, R.id.edit_seat_batch_order_end, "3");
		submitSeat(edit, "营业位名称已存在: A1");
		// None of the refused submits added a seat.
		assertEquals(2, backend.data.where("seats", "categoryId", 1).size());
		edit.onBackPressed();
		// Leaving with nothing saved gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

		seats.findViewById(R.id.add_category).performClick();
		pick(dialog(), "删除");
		confirm(dialog());
		// An area that still has seats is not deleted, on the screen or in the backend.
		assertEquals("该区域下还有营业位，不能删除", toast());
		assertEquals(2, ((ListView) seats.findViewById(R.id.category_list)).getCount());
		assertEquals(2, backend.data.where("areas", "storeId", 1).size());
	}

	@Test
	public void onlinePaymentWaitsForTheAgreement() throws Exception {
		MainActivity main = east();
		StoreOrderingSetActivity set = more(main, R.id.setting_ordering_config, StoreOrderingSetActivity.class);
		WebView web = (WebView) set.findViewById(R.id.main_webView);
		js(web, "onlinPaymentAgreement", "isSupportOnlinePayment", true);
		View sure = dialog().findViewById(R.id.dialog_sure);
		// The agreement dialog's confirm button stays disabled until its checkbox is ticked.
		assertFalse(sure.isEnabled());
		((android.widget.CheckBox) dialog().findViewById(R.id.agreement_checkbox)).setChecked(true);
		assertTrue(sure.isEnabled());
		dialog().findViewById(R.id.dialog_cancel).performClick();
		// Cancelling tells the page that the agreement was not signed.
		assertEquals("javascript:notSignAgreement()", shadowOf(web).getLastLoadedUrl());

		js(web, "editTimeSlot", "10:00-14:00");
		confirm(dialog());
		// The confirmed time slot is handed back to the page JSON-quoted.
		assertEquals("javascript:updateTimeSlot(\"10:00-14:00\")", shadowOf(web).getLastLoadedUrl());
	}

	// ---- helpers ----

	/** Takes a photo from the page's button; gives the address the stand-in keeps it at. */
	static String photo(Activity a, WebView web, String button) throws Exception {
		js(web, button);
		camera(a);
		// The page learns of the upload through imgUploadComplete; the regex keeps the last
		// single-quoted argument, so javascript:imgUploadComplete(1,'a.jpg') gives a.jpg.
		String call = loaded(web, "javascript:imgUploadComplete(");
		assertEquals("图片上传成功", toast());
		return call.replaceAll("^.*,'(.*)'\\)$", "$1");
	}

	/** Logs in to the first store, its toasts seen. */
	static MainActivity east() {
		MainActivity main = loginToStore("东门店");
		// Drops the login's toasts so the next toast check sees only what the test causes.
		ShadowToast.reset();
		return main;
	}

	/**
	 * Opens the business and store settings through more.
	 */
	static SettingBizStoreActivity settings(MainActivity main) {
		return more(main, R.id.setting_business_store_info, SettingBizStoreActivity.class);
	}

	/**
	 * Clicks submit and requires the toast to equal the message given, for success and refusal
	 * alike.
	 */
	static void submitSeat(SeatEditActivity edit, String message) {
		edit.findViewById(R.id.edit_seat_submit).performClick();
		assertEquals(message, toast());
	}

	/** Clicks the seat of the name given. */
	static void row(ListView list, String name) {
		// Matches on the bean's name, not the row's text, and clicks the first match; throws
		// AssertionError when none matches.
		for (int i = 0; i < list.getCount(); i++) {
			if (((SeatInfoBean) list.getItemAtPosition(i)).getName().equals(name)) {
				list.performItemClick(list, i, i);
				return;
			}
		}
		throw new AssertionError("no seat " + name);
	}

	/**
	 * Waits until the list has exactly n rows, since lists fill in after a reply.
	 */
	static void count(final ListView list, final int n) {
		until(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == n;
			}
		});
	}

	/** Robolectric's WebView, keeping every address and script the screen hands to the page. */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		/**
		 * Every loadUrl argument in order, page addresses and javascript: calls alike;
		 * getLastLoadedUrl keeps only the newest, while loaded must find earlier ones.
		 */
		final List<String> calls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// Recorded before delegating, so getLastLoadedUrl and the other shadow state still
			// follow each load.
			calls.add(url);
			super.loadUrl(url);
		}
	}

	/** The page has loaded (Robolectric's WebView loads none): its client hears so. */
	static void pageFinished(WebView web) {
		// The first recorded URL, the page the screen loaded at start, is passed as the finished
		// URL; with nothing loaded yet, get(0) throws IndexOutOfBoundsException.
		shadowOf(web).getWebViewClient().onPageFinished(web, ((Page) Shadow.extract(web)).calls.get(0));
	}

	/** Runs the looper until the screen hands the page a call starting so; gives it. */
	static String loaded(final WebView web, final String prefix) {
		// A one-element array lets the anonymous Callable hand out its match.
		final String[] found = new String[1];
		until("the page to get " + prefix, new Callable<Boolean>() {
			public Boolean call() {
				// Each poll scans the whole list and keeps the last match, so a call that is
				// repeated later wins.
				for (String url : ((Page) Shadow.extract(web)).calls) {
					if (url.startsWith(prefix))
						found[0] = url;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}

/*
 * Covers the marketing screen and its articles, the articles web page, the WeChat import settings
 * and the daily suggestions. Each test drives views or a page's bridge, then checks toasts, the
 * backend's tables and, for pages, their HTML fetched over HTTP. webStore reaches the marketing
 * screen through the newest suggestion's page. The opening helpers clear toasts, so each assertion
 * sees only the test's own action. until and settle let asynchronous replies reach the main looper
 * before anything is checked.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.app;
import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.camera;
import static com.zaldatra.manage.AppDriver.click;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.fetch;
import static com.zaldatra.manage.AppDriver.js;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.more;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.pick;
import static com.zaldatra.manage.AppDriver.result;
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
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplV10;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.ArticleEditActivity;
import com.zaldatra.manage.activity.ArticlesSettingActivity;
import com.zaldatra.manage.activity.BaseWebViewActivity;
import com.zaldatra.manage.activity.ChooseProductActivity;
import com.zaldatra.manage.activity.DailySuggestsActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.activity.StoreOrderingSetActivity;
import com.zaldatra.manage.activity.WeChatImportActivity2;
import com.zaldatra.manage.activity.WebStoreSettingActivity;
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.pullView.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The web store, its articles and their page, the WeChat import and the daily suggestions. */
@RunWith(RobolectricTestRunner.class)
public class WebStoreJobsTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
		AppDriver.mediaStore();
	}

	@Test
	public void theWebStoreShowsItsArticles() {
		WebStoreSettingActivity store = webStore(loginToStore("东门店"));
		assertEquals("营销活动", text(store, R.id.common_title_name));
		// The tab strip is hidden on the marketing screen.
		assertEquals(View.GONE, store.findViewById(R.id.main_tab).getVisibility());
		ListView list = articles(store);
		// The list has one row that is not an article, hence the minus one: 3 articles give a
		// count of 4.
		assertEquals(3, list.getCount() - 1);
		assertEquals("冬季新品预告", ((ArticleInfoBean) list.getItemAtPosition(0)).getTitle());
		assertEquals("发布", text(list.getChildAt(2), R.id.article_list_item_status));
		assertTrue(list.getChildAt(2).findViewById(R.id.article_list_item_follow_reply_status).isShown());
		// Opening the screen again must not start another request thread, so the count after
		// equals the count before.
		int threads = AppDriver.requestThreads();
		articles(AppDriver.start(WebStoreSettingActivity.class, store.getIntent())); // the screen opened again
		assertEquals(threads, AppDriver.requestThreads());
		click(store, R.id.main_title_right);
		pick(dialog(), "新增抢购活动");
		ArticleEditActivity add = next(store, ArticleEditActivity.class);
		// The panic-buy choice opens the editor with article_type 2, the type the edited panic buy
		// keeps below.
		assertEquals(2, add.getIntent().getIntExtra("article_type", 0));
		click(add, R.id.edit_article_produce_validity_data);
		// The validity date picker starts on today's date.
		DatePicker picker = ((DatePickerDialog) dialog()).getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
	}

	@Test
	public void theGenericPageGivesItsBridgeToTheAppsOwnPagesOnly() {
		// A page from another host gets no jsObj bridge and no file access.
		BaseWebViewActivity other = AppDriver.start(BaseWebViewActivity.class,
				new Intent().putExtra("web_view_load_url", "http://other.example/"));
		WebView web = (WebView) other.findViewById(R.id.common_web_webView);
		assertNull(shadowOf(web).getJavascriptInterface("jsObj"));
		assertFalse(web.getSettings().getAllowFileAccess());

		BaseWebViewActivity page = AppDriver.start(BaseWebViewActivity.class,
				new Intent().putExtra("web_view_load_url", "http://localhost:18231/page/account_apply"));
		web = (WebView) page.findViewById(R.id.common_web_webView);
		// On the app's own page, a link to another host is not loaded in place:
		// shouldOverrideUrlLoading returns true and an ACTION_VIEW intent is started. openWeb does
		// the same, and the page's address stays unchanged.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
		assertEquals(Intent.ACTION_VIEW, AppDriver.started(page).getAction());
		js(web, "openWeb", "http://other.example/");
		assertEquals(Intent.ACTION_VIEW, AppDriver.started(page).getAction());
		assertEquals("http://localhost:18231/page/account_apply", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aNormalArticleIsAddedAndAPanicBuyIsEdited() throws Exception {
		WebStoreSettingActivity store = webStore(loginToStore("东门店"));
		ListView list = articles(store);
		click(store, R.id.main_title_right);
		pick(dialog(), "新增其他活动");
		ArticleEditActivity edit = next(store, ArticleEditActivity.class);
		assertEquals("新增活动", text(edit, R.id.common_title_name));
		type(edit, R.id.edit_article_title, "元旦双人套餐");
		((Spinner) edit.findViewById(R.id.edit_article_type)).setSelection(2);
		type(edit, R.id.edit_article_content, "元旦推出双人套餐。");
		photo(edit, R.id.edit_article_camera);
		// Releasing immediately gives status 1.
		click(edit, R.id.sumbit_immediately_release);
		click(edit, R.id.main_submit);
		assertEquals("新增成功", toast());
		// The backend starts with 4 articles, so the new one gets id 5.
		JsonObject added = backend.data.find("articles", 5, "");
		assertEquals(4, added.get("type").getAsInt());
		assertEquals(1, added.get("status").getAsInt());
		// result hands the editor's result back to the list screen, which puts the new article on
		// top.
		result(store, edit);
		until("the new article on top", () -> ((ArticleInfoBean) list.getItemAtPosition(0)).getTitle().equals("元旦双人套餐"));

		ArticleEditActivity panic = edit(store, "红烧肉限时抢购");
		assertEquals("修改活动", text(panic, R.id.common_title_name));
		assertEquals("2030-12-31", text(panic, R.id.edit_article_produce_validity_data));
		click(panic, R.id.edit_article_produce_choose);
		ChooseProductActivity choose = next(panic, ChooseProductActivity.class);
		ListView products = (ListView) choose.findViewById(R.id.product_list);
		until("the products", () -> products.getCount() > 0);
		// Clicks the row for 宫保鸡丁; the picked product's name and price come back to the editor.
		for (int i = 0; i < products.getCount(); i++) {
			if (((ProductInfoBean) products.getItemAtPosition(i)).getName().equals("宫保鸡丁"))
				products.performItemClick(products.getChildAt(i), i, i);
		}
		result(panic, choose);
		// Name and price are separated by two spaces and a ￥ sign.
		assertEquals("宫保鸡丁  ￥32.0", text(panic, R.id.edit_article_produce_name));
		// A lone "." counts as an empty price.
		type(panic, R.id.edit_article_produce_price, ".");
		click(panic, R.id.main_submit);
		assertEquals("抢购价不能为空", toast());
		type(panic, R.id.edit_article_produce_price, "9.9");
		click(panic, R.id.main_submit);
		assertEquals("修改成功", toast());
		JsonObject edited = backend.data.find("articles", 2, "");
		assertEquals("宫保鸡丁", edited.get("produceName").getAsString());
		// The price is kept as the typed string, and the type stays 2.
		assertEquals("9.9", edited.get("panicBuyPrice").getAsString());
		assertEquals(2, edited.get("type").getAsInt());
	}

	@Test
	public void articlesAreDeletedPushedToTopAndMadeTheReplies() {
		WebStoreSettingActivity store = webStore(loginToStore("东门店"));
		ListView list = articles(store);
		// Deleting one of the business's 3 articles leaves 2, both in the list and in the backend.
		operate(store, "冬季新品预告", "删除");
		pick(dialog(), "确定");
		assertEquals("操作成功", toast());
		until("the list without it", () -> list.getCount() - 1 == 2);
		assertEquals(2, backend.data.where("articles", "businessId", 100001).size());

		operate(store, "店庆八折公告", "置顶");
		assertEquals("操作成功", toast());
		until("the article on top", () -> ((ArticleInfoBean) list.getItemAtPosition(0)).getTitle().equals("店庆八折公告"));

		operate(store, "红烧肉限时抢购", "关注后图文");
		pick(dialog(), "确定");
		assertEquals("操作成功", toast());
		// Article 2 now holds followReply 1, and article 1 reads 0.
		assertEquals(1, backend.data.find("articles", 2, "").get("followReply").getAsInt());
		assertEquals(0, backend.data.find("articles", 1, "").get("followReply").getAsInt());
		// With 店庆八折公告 pinned at position 0, the panic buy is read at position 1.
		until("the follow reply shown", () -> ((ArticleInfoBean) list.getItemAtPosition(1)).getFollowReply() == 1);
		operate(store, "红烧肉限时抢购", "自动回复图文");
		pick(dialog(), "确定");
		assertEquals("操作成功", toast());
		until("the reply shown", () -> ((ArticleInfoBean) list.getItemAtPosition(1)).getAutoReply() == 1);
		// Cancelling the auto reply needs no confirmation.
		operate(store, "红烧肉限时抢购", "取消自动回复图文");
		assertEquals("操作成功", toast());
		assertEquals(0, backend.data.find("articles", 2, "").get("autoReply").getAsInt());
	}

	@Test
	public void theArticlesPageSharesToWeChatAndAddsAPanicBuy() throws Exception {
		ArticlesSettingActivity page = more(loginToStore("东门店"), R.id.setting_articles_setting, ArticlesSettingActivity.class);
		WebView web = (WebView) page.findViewById(R.id.common_webView);
		String list = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://localhost:18231/page/store_article_list", list);
		assertTrue(fetch(list, null).contains("红烧肉限时抢购</b> 发布"));
		// The page passes the article's JSON; the share goes to the WeChat timeline with a public
		// address built from businessId and articleId.
		js(web, "shareToCircleFriends", backend.data.find("articles", 2, "").toString());
		// The share request arrives later, so the SDK's last request is polled.
		until("the share", () -> WXApiImplV10.getLastReq() != null);
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXApiImplV10.getLastReq();
		assertEquals("wx0000000000000000", WXApiImplV10.getLastAppId());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
		assertEquals("红烧肉限时抢购", share.message.title);
		assertEquals("http://localhost:18231/tinysite/article?businessId=100001&articleId=2",
				((WXWebpageObject) share.message.mediaObject).webpageUrl);

		click(page, R.id.main_title_right);
		// The title's right button moves the WebView to the panic-buy add page.
		until("the panic-buy page", () -> shadowOf(web).getLastLoadedUrl().endsWith("/page/store_article_add_panicBuying"));
		// The add page carries the current store's id, 1, as supportStore.
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl(), null).contains("supportStore: '1'"));
		js(web, "produceChoose");
		ChooseProductActivity choose = next(page, ChooseProductActivity.class);
		ListView products = (ListView) choose.findViewById(R.id.product_list);
		until("the products", () -> products.getCount() > 0);
		products.performItemClick(products.getChildAt(0), 0, 0);
		result(page, choose);
		// The chosen product is handed to the page as JSON through setProduce.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setProduce({\"id\":1,\"name\":\"红烧肉\""));
		js(web, "cameraImg");
		// 0 because cameraImg has already started the camera.
		String image = photo(page, 0);
		assertEquals("javascript:setImg('" + image + "')", shadowOf(web).getLastLoadedUrl());
		// the page's script posts the form, with the product and the image the screen handed it
		String sent = "{\"type\":2,\"status\":1,\"rushBuyType\":0,\"supportStore\":\"1\",\"produceId\":1,\"image\":\"" + image
				+ "\",\"title\":\"午市红烧肉\",\"panicBuyPrice\":\"30\",\"totle\":\"20\",\"validity\":\"2030-06-30\"}";
		// Posts the form directly, URL-encoded, and requires a reply with code 200; the list page
		// then shows the new title.
		assertTrue(fetch("http://localhost:" + Backend.PORT + "/manager/web_set_add_panic_buying", "article=" + URLEncoder.encode(sent, "UTF-8")).contains("\"code\":200"));
		assertTrue(fetch(list, null).contains("午市红烧肉"));

		// With QR ordering and takeout both off for store 1, the add button leads through a
		// confirmation to store 1's ordering settings.
		backend.data.find("stores", 1, "").addProperty("isSupportVipQrOrder", 0);
		backend.data.find("stores", 1, "").addProperty("isSupportOutsell", 0);
		// With web history behind the page, the back button goes back within the WebView and the
		// add button shows again.
		shadowOf(web).setCanGoBack(true);// the list page is behind the panic-buy page
		click(page, R.id.common_title_back);
		assertTrue(page.findViewById(R.id.main_title_right).isShown());
		click(page, R.id.main_title_right);
		pick(dialog(), "确定");
		assertEquals(1, next(page, StoreOrderingSetActivity.class).getIntent().getIntExtra("store_id", 0));
	}

	@Test
	public void theWeChatImportSettingsAreSentAndReadBack() {
		MainActivity main = loginToStore("东门店");
		WeChatImportActivity2 wx = weChatImport(main);
		// The business's weChatImports row, read again after the submit to see the change.
		JsonObject kept = backend.data.where("weChatImports", "businessId", 100001).get(0);
		// The server-setting text shows the token kept in the backend.
		assertTrue(text(wx, R.id.weChat_import_server_setting).contains("Token:" + kept.get("token").getAsString()));
		assertTrue(((RadioButton) wx.findViewById(R.id.weChat_import_type_service)).isChecked());
		type(wx, R.id.weChat_import_appID, "wx0123456789abcdef");
		type(wx, R.id.weChat_import_appSecret, "0123456789abcdef0123456789abcdef");
		click(wx, R.id.weChat_import_type_subscribe);
		click(wx, R.id.weChat_import_submit);
		assertEquals("微信导入设置成功", toast());
		assertTrue(wx.isFinishing());
		// Choosing the subscribe type saves type 2.
		assertEquals(2, kept.get("type").getAsInt());

		WeChatImportActivity2 again = weChatImport(main);
		assertEquals("wx0123456789abcdef", text(again, R.id.weChat_import_appID));
		assertTrue(((RadioButton) again.findViewById(R.id.weChat_import_type_subscribe)).isChecked());
		// An empty AppID and one in the wrong format are both refused; the screen stays open and
		// the saved AppID is unchanged.
		type(again, R.id.weChat_import_appID, "");
		click(again, R.id.weChat_import_submit);
		assertEquals("AppID不能为空", toast());
		type(again, R.id.weChat_import_appID, "gh_12345");
		click(again, R.id.weChat_import_submit);
		assertEquals("AppID格式不正确", toast());
		assertFalse(again.isFinishing());
		assertEquals("wx0123456789abcdef", kept.get("appId").getAsString());
	}

	@Test
	public void theDailySuggestionIsFetchedNotifiedListedAndRead() throws Exception {
		MainActivity main = loginToStore("东门店");
		AppContext ac = app();
		// The unread count is kept once the app has fetched the suggestion, which also posts a
		// notification with the title as its ticker.
		until("the suggestion to be kept", () -> ac.getNotReadDailySuggestCnt() == 1);
		NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("12月1日经营建议", String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));

		click(main, R.id.bottom_menu_item_4);
		View entry = main.findViewById(R.id.setting_daily_suggest);
		// The More tab's entry shows an unread badge of 1.
		assertTrue(entry.findViewById(R.id.text).isShown());
		assertEquals("1", text(entry, R.id.text));
		DailySuggestsActivity list = suggestion(main);
		WebView web = (WebView) list.findViewById(R.id.daily_suggest_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The detail address is built from the business id, the store id and the suggestion's
		// date.
		assertTrue(url, url.endsWith("/common/suggest_detail?businessId=100001&storeId=1&date=20261201"));
		assertTrue(fetch(url, null).contains("102人浏览"));

		// After reading and switching tabs, the unread badge is hidden.
		list.onBackPressed();
		click(main, R.id.bottom_menu_item_1);
		click(main, R.id.bottom_menu_item_4);
		assertFalse(entry.findViewById(R.id.text).isShown());
	}

	@Test
	public void aBusinessWithoutAStoreOpensNoDailySuggestions() {
		MainActivity main = AppDriver.login("100002", "admin", "888888");
		// Cancels the add-store prompt; with no store, the suggestion list stays empty.
		dialog().findViewById(R.id.dialog_cancel).performClick();
		DailySuggestsActivity list = more(main, R.id.setting_daily_suggest, DailySuggestsActivity.class);
		assertEquals(0, ((PullToRefreshListView) list.findViewById(R.id.pull_listview)).getRefreshableView().getCount());
	}

	@Test
	public void articleRulesRefuseTheSubmitAndChangeNothing() throws Exception {
		WebStoreSettingActivity store = webStore(loginToStore("东门店"));
		click(store, R.id.main_title_right);
		pick(dialog(), "新增其他活动");
		ArticleEditActivity edit = next(store, ArticleEditActivity.class);
		click(edit, R.id.main_submit);
		assertEquals("标题不能为空", toast());
		type(edit, R.id.edit_article_title, "无图活动");
		type(edit, R.id.edit_article_content, "正文");
		click(edit, R.id.main_submit);
		assertEquals("图片不能为空", toast());
		// A gallery photo deleted while still uploading leaves the article without an image, so
		// submit is still refused.
		edit.findViewById(R.id.edit_article_local_photo).performClick();
		AppDriver.gallery(edit);
		AppDriver.deleteWhileUploading(edit, R.id.edit_article_delete_img);
		click(edit, R.id.main_submit);
		assertEquals("图片不能为空", toast());

		// Article 2's JSON before the refused edits, compared with the row afterwards.
		String before = backend.data.find("articles", 2, "").toString();
		ArticleEditActivity panic = edit(store, "红烧肉限时抢购");
		// A price of 50 is refused as above the original price, and a total of 10 as below the
		// sold count.
		type(panic, R.id.edit_article_produce_price, "50");
		click(panic, R.id.main_submit);
		assertEquals("抢购价格不能大于原价！", toast());
		type(panic, R.id.edit_article_produce_price, "30");
		type(panic, R.id.edit_article_produce_count, "10");
		click(panic, R.id.main_submit);
		assertEquals("总量不能小于已售数量", toast());
		assertEquals(before, backend.data.find("articles", 2, "").toString());
		// Still the backend's 4 original articles.
		assertEquals(4, backend.data.table("articles").size());
	}

	@Test
	public void theArticleListPagesByTenUntilTheLast() {
		// Thirteen copies of article 3 join the business's 3 articles, 16 in all: the first page
		// shows 10 and the second the other 6.
		for (int i = 0; i < 13; i++) {
			JsonObject a = backend.data.find("articles", 3, "").deepCopy();
			a.addProperty("title", "旧活动" + i);
			backend.data.insert("articles", a);
		}
		WebStoreSettingActivity store = webStore(loginToStore("东门店"));
		ListView list = articles(store);
		assertEquals(10, list.getCount() - 1);
		scrollToEnd(list);
		until("the second page", () -> list.getCount() - 1 == 16);
		// The footer reports that everything is loaded; scrolling again loads nothing more.
		assertEquals(store.getString(R.string.orderlist_footer_load_full), text(store, R.id.listview_footer_text));
		scrollToEnd(list);
		settle();
		assertEquals(16, list.getCount() - 1);
	}

	@Test
	public void aSuggestionIsNotifiedOnceAndTheDetailPagesThroughThem() throws Exception {
		MainActivity main = loginToStore("东门店");
		AppContext ac = app();
		until("the first suggestion", () -> ac.getNotReadDailySuggestCnt() == 1);
		// A copy of suggestion 2 dated one day later: 24 * 3600 * 1000 = 86,400,000 ms.
		JsonObject newer = backend.data.find("dailySuggests", 2, "").deepCopy();
		newer.addProperty("date", newer.get("date").getAsLong() + 24 * 3600 * 1000L);
		newer.addProperty("title", "12月2日经营建议");
		backend.data.insert("dailySuggests", newer);
		// Going offline and back online is what makes the app fetch the suggestions again here.
		ac.setOnline(false);
		ac.setOnline(true);
		until("the newer suggestion to be kept", () -> ac.getNotReadDailySuggestCnt() == 2);
		// A second fetch with nothing new must not notify again, so there are still 2
		// notifications.
		ac.setOnline(false);
		ac.setOnline(true);
		settle();
		NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());

		DailySuggestsActivity list = suggestion(main);
		WebView web = (WebView) list.findViewById(R.id.daily_suggest_webView);
		// The newest suggestion opens first; previous is refused there, next goes to the older
		// one, and next again is refused.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("date=20261202"));
		js(web, "getPreviousPage");
		assertEquals("已经是第一条", toast());
		js(web, "getNextPage");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("date=20261201"));
		js(web, "getNextPage");
		assertEquals("已经是最后一条", toast());
		// Both suggestions were read, so nothing is left unread.
		assertEquals(0, ac.getNotReadDailySuggestCnt());
		js(web, "gotoWeChatImport");
		next(list, WeChatImportActivity2.class);
	}

	/** Opens the newest daily suggestion from the More tab. */
	private static DailySuggestsActivity suggestion(MainActivity main) {
		DailySuggestsActivity list = more(main, R.id.setting_daily_suggest, DailySuggestsActivity.class);
		// Row 0 of the list is the newest suggestion.
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		ShadowToast.reset();
		return list;
	}

	/** The marketing screen, opened from the daily suggestion's page as its link does. */
	private static WebStoreSettingActivity webStore(MainActivity main) {
		DailySuggestsActivity suggests = suggestion(main);
		// The suggestion page's gotoPanicBuyingSetting call opens the marketing screen.
		js((WebView) suggests.findViewById(R.id.daily_suggest_webView), "gotoPanicBuyingSetting");
		WebStoreSettingActivity store = next(suggests, WebStoreSettingActivity.class);
		// Waits for more than the single row that is not an article.
		until("the articles", () -> articles(store).getCount() > 1);
		ShadowToast.reset();
		return store;
	}

	private static WeChatImportActivity2 weChatImport(MainActivity main) {
		WeChatImportActivity2 wx = more(main, R.id.setting_weChat_import, WeChatImportActivity2.class);
		// Waits until the server settings have loaded.
		until("the settings", () -> text(wx, R.id.weChat_import_server_setting).length() > 0);
		ShadowToast.reset();
		return wx;
	}

	private static ListView articles(WebStoreSettingActivity store) {
		// The inner ListView of the pull-to-refresh wrapper, which holds the article rows and the
		// extra row.
		return ((PullToRefreshListView) store.findViewById(R.id.web_store_article_list)).getRefreshableView();
	}

	/** Clicks the article's row and the operation in the dialog it opens. */
	private static void operate(WebStoreSettingActivity store, String title, String operation) {
		ListView list = articles(store);
		// Only the rows laid out as children are searched, and rows without a title view are
		// skipped; every row with a matching title is clicked, then the operation is picked in the
		// dialog.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.article_list_item_title) != null && text(row, R.id.article_list_item_title).equals(title))
				row.performClick();
		}
		pick(dialog(), operation);
	}

	private static ArticleEditActivity edit(WebStoreSettingActivity store, String title) {
		// Waits until the editor shows the article's title, so its data has loaded.
		operate(store, title, "修改");
		ArticleEditActivity edit = next(store, ArticleEditActivity.class);
		waitFor(edit, R.id.edit_article_title, title);
		ShadowToast.reset();
		return edit;
	}

	private static void scrollToEnd(ListView list) {
		// Robolectric scrolls nothing, so the list selects its last row, is laid out again and
		// gets an idle scroll state by hand through its private scroll-listener field.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.layout(0, 0, list.getWidth(), list.getHeight());
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Takes a photo for the screen as the camera does (the view given starts it, or 0 when it has started) and waits for its upload. */
	private String photo(Activity a, int button) throws Exception {
		// The image count before, so the wait below can see the upload land.
		int uploaded = backend.data.images.size();
		if (button != 0)
			click(a, button);
		camera(a);
		until("the photo's upload", () -> backend.data.images.size() > uploaded);
		settle();
		// The address comes from the count: a fourth upload gives /common/img/img4.jpg.
		return "http://localhost:" + Backend.PORT + "/common/img/img" + backend.data.images.size() + ".jpg";
	}

	/** Runs the main looper a little while, for a reply that changes nothing to be seen. */
	private static void settle() {
		// A fixed 300 ms of looper time, for cases where there is no change to wait for.
		long end = System.currentTimeMillis() + 300;
		until("a while", () -> System.currentTimeMillis() > end);
	}
}

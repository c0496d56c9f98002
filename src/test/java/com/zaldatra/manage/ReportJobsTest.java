/*
 * Checks the Reports tab of one store: three month reports read back from their list rows and
 * totals, and web reports whose pages are fetched over HTTP with the web view's cookie. reports
 * opens the tab, open starts a report screen and waits for its first load, and month changes the
 * month and waits again. Totals are therefore read only after a load has finished. row and rows
 * index only the data rows, past any header views, and each test logs in by itself through
 * reports.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.confirm;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.js;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.pick;
import static com.zaldatra.manage.AppDriver.text;
import static com.zaldatra.manage.AppDriver.until;
import static com.zaldatra.manage.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zaldatra.manage.activity.CustomReportActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.activity.OrderingActivity;
import com.zaldatra.manage.activity.OutSellReportActivity;
import com.zaldatra.manage.activity.ReportWebViewActivity;
import com.zaldatra.manage.activity.VipOrderReportActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reports: dine-in, take-out and customer reports by month, and the web reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	@Before
	public void setUp() {
		backend();
	}

	/** The store's main screen on its Reports tab. */
	private static MainActivity reports(String store) {
		final MainActivity main = loginToStore(store);
		main.findViewById(R.id.bottom_menu_item_3).performClick();
		// The tab counts as ready once its dine-in report entry is shown.
		until("the Reports tab", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.report_form_vipOrder).isShown();
			}
		});
		return main;
	}

	/** Opens a report of the Reports tab and waits for its first figures. */
	private static <T extends Activity> T open(MainActivity main, String report, Class<T> type) {
		// The report is found by its label text on the main screen and clicked.
		pick(main.getWindow().getDecorView(), report);
		T screen = next(main, type);
		loaded();
		return screen;
	}

	private static void loaded() {
		// A load is over when the latest dialog is no longer showing, and the same check runs
		// after opening and after each month change.
		until("the report to load", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Chooses the month of the report with the date dialog of its title. */
	private static void month(Activity report, int year, int month) {
		// The right text of the title opens the month dialog and afterwards shows the chosen
		// month, e.g. 2026-12.
		report.findViewById(R.id.common_title_right_txt).performClick();
		Dialog d = dialog();
		((NumberPicker) d.findViewById(R.id.number_pick_year)).setValue(year);
		((NumberPicker) d.findViewById(R.id.number_pick_month)).setValue(month);
		confirm(d);
		loaded();
	}

	private static View row(Activity report, int listId, int i) {
		// The report view wraps a list under the platform list id. Adapter positions count header
		// views first, so with one header, data row 0 is position 1.
		ListView list = (ListView) report.findViewById(listId).findViewById(android.R.id.list);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static int rows(Activity report, int listId) {
		ListView list = (ListView) report.findViewById(listId).findViewById(android.R.id.list);
		// Counts data rows only, as adapter count minus headers and footers; 5 items with one
		// header and one footer give 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void theDineInReportOfAMonth() {
		// December 2026 has three dine-in days, with totals of 3 orders worth 220, of which 1 was
		// paid for 44.
		VipOrderReportActivity report = open(reports("东门店"), "点餐报表", VipOrderReportActivity.class);
		month(report, 2026, 12);
		assertEquals("2026-12", text(report, R.id.common_title_right_txt));
		assertEquals(3, rows(report, R.id.vip_order_report_pullList));
		View first = row(report, R.id.vip_order_report_pullList, 0);
		assertEquals("12-01", text(first, R.id.report_vip_order_item_date));
		assertEquals("否", text(first, R.id.report_vip_order_item_isSquare));
		assertEquals("3", text(report, R.id.report_vip_order_orderSum));
		assertEquals("220", text(report, R.id.report_vip_order_orderMoneySum));
		assertEquals("1", text(report, R.id.report_vip_order_orderPaySum));
		assertEquals("44", text(report, R.id.report_vip_order_orderPayMoneySum));
	}

	@Test
	public void theTakeOutReportOfAMonth() {
		OutSellReportActivity report = open(reports("东门店"), "外卖报表", OutSellReportActivity.class);
		month(report, 2026, 12);
		// There are two take-out days, and the second, 12-03, sums 37 of the month's 98 over 2
		// orders, none of them paid.
		assertEquals(2, rows(report, R.id.out_sell_report_pullList));
		View second = row(report, R.id.out_sell_report_pullList, 1);
		assertEquals("12-03", text(second, R.id.report_out_sell_item_date));
		assertEquals("37", text(second, R.id.report_out_sell_item_moneySum));
		assertEquals("2", text(report, R.id.report_out_sell_orderSum));
		assertEquals("98", text(report, R.id.report_out_sell_orderMoneySum));
		assertEquals("0", text(report, R.id.report_out_sell_orderPaySum));
	}

	@Test
	public void theCustomerReportOfAMonth() {
		CustomReportActivity report = open(reports("东门店"), "会员报表", CustomReportActivity.class);
		month(report, 2026, 12);
		// There are two days with new customers; on 12-03 one new customer brings the total to 2,
		// and the offline and online counts are shown separately.
		assertEquals(2, rows(report, R.id.customer_report_pullList));
		View day = row(report, R.id.customer_report_pullList, 1);
		assertEquals("12-03", text(day, R.id.report_custom_date));
		assertEquals("1", text(day, R.id.report_custom_newsubCnt));
		assertEquals("2", text(day, R.id.report_custom_totSubCnt));
		assertEquals("1", text(report, R.id.customer_report_offline_count));
		assertEquals("2", text(report, R.id.customer_report_online_count));
	}

	/** The page the report screen loaded, fetched with the cookie the screen gave the web view. */
	private static String page(ReportWebViewActivity report, String dates) throws Exception {
		// The last URL the web view loaded is fetched again with the query dates appended, sending
		// the cookie stored for that URL, and the body is read as UTF-8.
		String url = shadowOf(web(report)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url + dates).openConnection();
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static WebView web(ReportWebViewActivity report) {
		return (WebView) report.findViewById(R.id.business_account_webView);
	}

	@Test
	public void anOrderOpensFromTheAbnormalOrdersReport() throws Exception {
		// The abnormal-orders page links each order to jsObj.getOrder with its id, and calling
		// getOrder with 1 through the web view opens the ordering screen for that order.
		ReportWebViewActivity report = open(reports("东门店"), "异常订单报表", ReportWebViewActivity.class);
		String page = page(report, "?starDate=2026-12-01&endDate=2026-12-31");
		assertTrue(page, page.contains("jsObj.getOrder('1')\">点餐 1001</a>") && page.contains("超时未受理"));
		assertTrue(page, page.contains("jsObj.getOrder('4')\">外卖 2001</a>"));

		js(web(report), "getOrder", "1");
		waitFor(next(report, OrderingActivity.class), R.id.ordering_head_order_username, "陈先生");
	}

	@Test
	public void eachWebReportShowsItsFiguresForTheDatesAsked() throws Exception {
		// Each row holds the label on the Reports tab, the page path, a table fragment that must
		// appear and an optional start date. The withdraw report starts from 2026-11-01 and the
		// rest from 2026-12-01, and all end on 2026-12-31.
		String[][] reports = {
				{ "提现报表", "withdraw_report", "<td>合计</td><td>150</td><td>0.9</td><td>149.1</td><td>2</td>", "2026-11-01" },
				{ "交班报表", "hand_over_report", "<td>现金</td><td>1</td><td>44</td>" },
				{ "营业日报", "business_day_report", "<td>合计</td><td>3</td><td>220</td><td>2</td><td>98</td>" },
				{ "分类报表", "category_day_report", "<td>热菜</td><td>7</td><td>288</td>" },
				{ "商品报表", "product_day_report", "<td>红烧肉</td><td>4</td><td>192</td>" },
				{ "库存报表", "store_room_report", "<td>未指定库房 / 宫保鸡丁</td><td>3</td><td>96</td>" } };
		MainActivity main = reports("东门店");
		for (String[] r : reports) {
			// The same main screen opens each report in turn, and the loaded URL must equal the
			// fixed page address followed by the row's path.
			ReportWebViewActivity report = open(main, r[0], ReportWebViewActivity.class);
			assertEquals("http://localhost:18231/page/" + r[1], shadowOf(web(report)).getLastLoadedUrl());
			String page = page(report, "?starDate=" + (r.length > 3 ? r[3] : "2026-12-01") + "&endDate=2026-12-31");
			assertTrue(r[0] + page, page.contains(r[2]));
		}
	}

	@Test
	public void anEmptyMonthEmptiesTheReportButNotTheCustomerCounts() {
		MainActivity main = reports("东门店");
		VipOrderReportActivity orders = open(main, "点餐报表", VipOrderReportActivity.class);
		month(orders, 2026, 12);
		assertEquals(3, rows(orders, R.id.vip_order_report_pullList));
		// November 2026 has no dine-in orders, so the list empties and the totals read 0. The
		// customer counts stay at 1 and 2 whatever month is chosen.
		month(orders, 2026, 11);
		assertEquals(0, rows(orders, R.id.vip_order_report_pullList));
		assertEquals("0", text(orders, R.id.report_vip_order_orderSum));
		assertEquals("0", text(orders, R.id.report_vip_order_orderMoneySum));

		CustomReportActivity customers = open(main, "会员报表", CustomReportActivity.class);
		month(customers, 2026, 11);
		assertEquals(0, rows(customers, R.id.customer_report_pullList));
		assertEquals("1", text(customers, R.id.customer_report_offline_count));
		assertEquals("2", text(customers, R.id.customer_report_online_count));
	}

	@Test
	public void aWebReportTakesBothDatesInAndRefusesThemOutOfOrder() throws Exception {
		ReportWebViewActivity report = open(reports("东门店"), "营业日报", ReportWebViewActivity.class);
		// A one-day range shows only that day's row. A reversed range gives an error and no table,
		// day 32 gives a format error, and an empty month gives a no-data message.
		String oneDay = page(report, "?starDate=2026-12-02&endDate=2026-12-02");
		assertTrue(oneDay, oneDay.contains("<td>2026-12-02</td><td>1</td><td>96</td><td>1</td><td>61</td>")
				&& !oneDay.contains("2026-12-01</td>") && !oneDay.contains("2026-12-03</td>"));
		String reversed = page(report, "?starDate=2026-12-31&endDate=2026-12-01");
		assertTrue(reversed, reversed.contains("开始日期不能晚于结束日期") && !reversed.contains("<table"));
		assertTrue(page(report, "?starDate=2026-12-01&endDate=2026-12-32").contains("日期格式错误"));
		assertTrue(page(report, "?starDate=2026-11-01&endDate=2026-11-30").contains("所选日期内没有数据"));
	}
}

/*
 * Shows a server-hosted report page, chosen by the "report_type" intent extra, in a WebView.
 * Cookies from MyHttpClient are copied into the WebView cookie store before initView starts the
 * load, so the page request carries them. Page start and finish show and hide a loading dialog.
 * Pages can call back through the "jsObj" object to open the ordering screen for an order id. The
 * back button steps through web history before leaving the activity.
 */
package com.zaldatra.manage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class ReportWebViewActivity extends BaseActivity {
    /**
     * Each code selects a URL path string resource in initView. An unmatched value leaves the path
     * empty, so only the scheme and host are loaded.
     */
    public static final int REPORT_TYPE_WITHDRAWAL = 101;
    public static final int REPORT_TYPE_HAND_OVER = 102;
    public static final int REPORT_TYPE_BUSINESS_DAY = 103;
    public static final int REPORT_TYPE_CATEGORY = 104;
    public static final int REPORT_TYPE_PRODUCE = 105;
    public static final int REPORT_TYPE_STORE_ROOM = 106;
    public static final int REPORT_TYPE_DIFFERENT_ORDER = 107;

    private View back;
    private WebView webView;
    private int currentReportType;
    private LoadingTipDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.business_account_view);

        // If the extra is missing, the withdrawal report is shown.
        currentReportType = getIntent().getIntExtra("report_type", REPORT_TYPE_WITHDRAWAL);

        // Must run before initView, because initView starts the page load that needs these
        // cookies.
        initCookieSyncManager();

        initView();
    }

    /**
     * Opens a full-screen, focusable popup with a transparent background over the decor view. Any
     * touch on its content dismisses it, and returning true consumes the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showHelpWin() {
        View floatHelpView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.help_tip_sliding_around_view, null);
        final PopupWindow floatHelpPopupWin = new PopupWindow(floatHelpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        floatHelpPopupWin.setOutsideTouchable(true);
        floatHelpPopupWin.setAnimationStyle(R.style.FloatWindowScaleAnim);

        floatHelpPopupWin.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.no_color)));

        floatHelpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (floatHelpPopupWin.isShowing()) {
                    floatHelpPopupWin.dismiss();
                }
                return true;
            }
        });
        floatHelpPopupWin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void initView() {
        dialog = new LoadingTipDialog(this, "页面加载中...");
        back = findViewById(R.id.business_account_break);
        webView = (WebView) findViewById(R.id.business_account_webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);//能出现放大缩小的按钮
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebJsInterface(this), "jsObj");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            // Keeps every link navigation inside this WebView by loading it here. Returning true
            // marks the URL as handled, so the WebView does not process it again.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Guarded so a second page start while the dialog is already up does not show it
            // again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });
        String url = "";
        switch (currentReportType) {
            case REPORT_TYPE_WITHDRAWAL:
                url = getString(R.string.url_withdraw_report);
                break;
            case REPORT_TYPE_HAND_OVER:
                url = getString(R.string.url_hand_over_report);
                break;
            case REPORT_TYPE_BUSINESS_DAY:
                url = getString(R.string.url_business_day_report);
                break;
            case REPORT_TYPE_CATEGORY:
                url = getString(R.string.url_category_day_report);
                break;
            case REPORT_TYPE_PRODUCE:
                url = getString(R.string.url_product_day_report);
                break;
            case REPORT_TYPE_STORE_ROOM:
                url = getString(R.string.url_store_room_report);
                break;
            case REPORT_TYPE_DIFFERENT_ORDER:
                url = getString(R.string.url_different_order_report);
                break;
            default:
                break;
        }
        // The final address is scheme + host + report path, each part from MyHttpClient or the
        // chosen resource.
        webView.loadUrl(MyHttpClient.getHttp(ac) + MyHttpClient.getHost(ac) + url);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Clears every stored cookie, then sets MyHttpClient's cookie string for its host. The sync
     * call writes the store through the legacy CookieSyncManager created on the first line.
     */
    private void initCookieSyncManager() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();//移除
        cookieManager.setCookie(MyHttpClient.getHost(this), MyHttpClient.getHttpCookies());
        CookieSyncManager.getInstance().sync();
    }

    class WebJsInterface extends BaseWebJsInterface {

        public WebJsInterface(Context context) {
            super(context);
        }

        // 供js调用的方法
        @JavascriptInterface
        public void getOrder(String orderId) {
            // orderId arrives as JSON text and is parsed to an Integer, so "42" opens order 42. An
            // empty argument does nothing. Text that is not an integer makes Gson throw instead of
            // opening the screen.
            if (!StringUtils.isEmpty(orderId)) {
                int id = new Gson().fromJson(orderId, Integer.class);
                UIHelper.startOrderingActivityWithOrderId(ReportWebViewActivity.this, id);
            }
        }
    }
}

/*
 * Generic in-app browser, opened with a URL and an optional title passed as intent extras. It
 * seeds WebView cookies from MyHttpClient's HTTP session. Navigation to the app's own host stays
 * inside the WebView, and every other URL goes to the external browser. Page scripts can set the
 * title, including inline images from local paths, and can open further pages through the jsObj
 * bridge. The bridge is removed when the first URL is not on the app host.
 */
package com.zaldatra.manage.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.R;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页容器
 *
 */
public class BaseWebViewActivity extends BaseActivity {

	/**
	 * Fallback page when the intent carries no URL or an empty one.
	 */
	public final static String DEFAULT_URL = "http://www.sample-shop.example";
	
	protected View backView;
	protected TextView titleTv;
	protected WebView webView;
	protected FrameLayout headView;
	protected FrameLayout bottomView;
	protected String loadUrl,titleStr;
	private LoadingTipDialog tipDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_web_view_activity);
		tipDialog = new LoadingTipDialog(this, "加载中...");
		// Cookies are set before any page loads. initView must run before initListener, because
		// initListener configures the webView that initView looks up.
		initCookieSyncManager();
		initView();
		initListener();
		loadUrl = getIntent().getStringExtra("web_view_load_url");
		titleStr = getIntent().getStringExtra("web_view_title_str");
		// 初始化头
		if (!StringUtils.isEmpty(titleStr)) {
			initTitle(titleStr);
		}
		if (StringUtils.isEmpty(loadUrl)) {
			loadUrl = DEFAULT_URL;
		}
		// 本应用服务器以外的页面不开放本地接口
		if (!MyHttpClient.isAppHostUrl(ac, loadUrl)) {
			webView.removeJavascriptInterface("jsObj");
		}
		webView.loadUrl(loadUrl);
	}

	private void initCookieSyncManager(){
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// All existing WebView cookies are cleared first, so only the cookies from MyHttpClient
		// for the app host remain. sync then writes them out before the page loads.
		cookieManager.removeAllCookie();
		cookieManager.setCookie(MyHttpClient.getHost(this),MyHttpClient.getHttpCookies());
		CookieSyncManager.getInstance().sync();
	}

	private void initListener() {
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebJsInterface(this), "jsObj");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never navigates on its own. App-host URLs
				// are loaded here behind the loading dialog and other URLs open in the external
				// browser. Once the activity is finishing, nothing happens.
				if (!isFinishing()) {
					if (MyHttpClient.isAppHostUrl(ac, url)) {
						tipDialog.setContentText("加载中...");
						tipDialog.show();
						view.loadUrl(url);
					} else {
						UIHelper.openBrowser(BaseWebViewActivity.this, url);
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (tipDialog.isShowing())
					tipDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
	}
	
	private void initView() {
		backView = findViewById(R.id.common_web_title_back);
		titleTv = (TextView) findViewById(R.id.common_web_title_name);
		webView = (WebView) findViewById(R.id.common_web_webView);
		headView = (FrameLayout) findViewById(R.id.common_web_headView);
		bottomView = (FrameLayout) findViewById(R.id.common_web_bottomView);
		initBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseWebViewActivity.this.onBackPressed();
			}
		});
	}
	
	//js交互类
	class WebJsInterface extends BaseWebJsInterface {
		public WebJsInterface(Context context) {
			super(context);
		}
		@JavascriptInterface
		public void initTitleText(final String title){
			// Bridge calls arrive off the main thread, so the title change is posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initTitle(title);
				}
			});
		}
		
		@JavascriptInterface
		public void initTitleWithImage(final String title){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initTitleByImage(title);
				}
			});
		}
		
		@JavascriptInterface
		public void initMenu(String menuStr){
			List<String> list = new Gson().fromJson(menuStr, new TypeToken<ArrayList<String>>(){}.getType());
		}
		
		@JavascriptInterface
		public void openWeb(final String url){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same host rule as shouldOverrideUrlLoading, applied to pages a script asks
					// to open.
					if (MyHttpClient.isAppHostUrl(ac, url)) {
						webView.loadUrl(url);
					} else {
						UIHelper.openBrowser(BaseWebViewActivity.this, url);
					}
				}
			});
		}
	}
	
	private void initTitle(String name) {
		// The title is parsed as HTML, so markup in it is rendered rather than shown as text.
		titleTv.setText(Html.fromHtml(name));
	}

	private void initTitleByImage(String name) {
		// Unlike initTitle, img tags in the title are resolved through imgGetter.
		titleTv.setText(Html.fromHtml(name, imgGetter, null));
	}
	
	/**
	 * 按文件路径读取标题中的图片
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// 按本地路径加载图片
			drawable = Drawable.createFromPath(source);
			// 设置图片的大小
			if (drawable != null) {
				// A new Drawable has empty bounds and would draw nothing, so its bounds are set to
				// its natural size.
				drawable.setBounds(0, 0,
						drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};


	/**
	 * 头添加视图
	 * 
	 * @param view
	 */
	private void headAddView(View view) {
		headView.addView(view);
	}

	/**
	 * 底部添加视图
	 * 
	 * @param view
	 */
	private void bottomAddView(View view) {
		bottomView.addView(view);
	}

	/**
	 * 头移除视图
	 * 
	 * @param view
	 */
	private void headRemaveView(View view) {
		headView.removeView(view);
	}

	/**
	 * 底部移除视图
	 * 
	 * @param view
	 */
	private void bottomRemoveView(View view) {
		bottomView.removeView(view);
	}

	/**
	 * 返回监听器
	 * @param onClickListener
	 */
	private void initBackListener(View.OnClickListener onClickListener){
		backView.setOnClickListener(onClickListener);
	}
	
}

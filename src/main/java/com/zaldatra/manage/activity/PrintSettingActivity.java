/*
 * Shows the store's smart-printer settings page inside a WebView and applies the page's bind and
 * unbind requests on the native side. The page calls a JavaScript bridge registered as "jsObj".
 * Its two entry points post message 101 (bind, carrying the parsed StoreInfoBean) or 102 (unbind)
 * to jsInterfaceHandler, which handles them on the UI thread. Each server call shows the shared
 * tipDialog, updates the logged-in user's cached StoreInfoBean on success, and reloads the page so
 * it shows the new binding.
 */
package com.zaldatra.manage.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.util.UIHelper;

/**
 * 智能打印机设置
 */
public class PrintSettingActivity extends BaseActivity {

	private WebView webView;
	private LoadingTipDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_setting_view);
		// The dialog must exist before initView, because the WebViewClient callbacks installed
		// there show and dismiss it.
		tipDialog = new LoadingTipDialog(this, "加载中...");
		DataUtil.initCookieSyncManager(this);
		initView();
	}

	/**
	 * The page URL is the scheme from MyHttpClient.getHttp plus the host from getHost plus the
	 * path resource, concatenated with nothing in between.
	 */
	private void initView() {
		findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.common_title_name)).setText("打印设置");
		findViewById(R.id.main_title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startPrintSettingHelpActivity(PrintSettingActivity.this);
			}
		});
		webView = (WebView) findViewById(R.id.common_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebJsInterface(this), "jsObj");
		// Returning true after loadUrl keeps every link click inside this WebView instead of
		// handing it to an external browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// onPageStarted also fires on reload and on each in-page navigation, so the check
				// stops the dialog being shown twice.
				if (!tipDialog.isShowing()) {
					tipDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(MyHttpClient.getHttp(ac) + MyHttpClient.getHost(ac) + getString(R.string.url_store_print_setting));
	}

	class WebJsInterface extends BaseWebJsInterface {
		public WebJsInterface(Context context) {
			super(context);
		}

		/**
		 * @param printInfo {printCode, spViporderCount, spOutsellCount, spReserveCount}
		 */
		@JavascriptInterface
		public void bindPrintCode(String printInfo) {
			// Methods marked @JavascriptInterface run on a WebView background thread, not the UI
			// thread, so the work is passed to a Handler. If printInfo is not valid JSON for
			// StoreInfoBean, Gson throws here and no message is sent.
			Message msg = jsInterfaceHandler.obtainMessage(101);
			msg.obj = new Gson().fromJson(printInfo, StoreInfoBean.class);
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void removePrintCode() {
			jsInterfaceHandler.sendEmptyMessage(102);
		}
	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views and show dialogs.
	 */
	private Handler jsInterfaceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				updatePrintCode((StoreInfoBean) msg.obj);
				break;
			case 102:
				// Unbinding only runs after the user confirms; cancelling the dialog leaves the
				// server and the cached store info unchanged.
				MyDialog removeDialog = new MyDialog(PrintSettingActivity.this, getString(R.string.print_setting_remove_print_code_tip), getString(R.string.tip));
				removeDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirm(View contentView) {
						removePrintCode();
					}
				});
				removeDialog.show();
				break;
			default:
				break;
			}
		}
	};

	private void updatePrintCode(final StoreInfoBean printInfo) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				// The DataUtil call is expected to reply with a ResultInfoBean in msg.obj; there
				// is no null check, so a missing result would throw here.
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					StoreInfoBean storeInfo = ac.getUserinfo().getStoreInfo();
					storeInfo.setPrintCode(printInfo.getPrintCode());
					// A bind flag of 1 marks the store as bound, matching the 0 that
					// removePrintCode writes.
					storeInfo.setSmartPrintBind(1);
					storeInfo.setSpViporderCount(printInfo.getSpViporderCount());
					storeInfo.setSpOutsellCount(printInfo.getSpOutsellCount());
					storeInfo.setSpReserveCount(printInfo.getSpReserveCount());
					UIHelper.ToastMessageCenter(PrintSettingActivity.this, "打印机绑定成功");
					webView.reload();
				} else {
					UIHelper.ToastMessageCenter(PrintSettingActivity.this, result.getMessage());
				}
			}
		};
		// This changes the text of the shared dialog and nothing sets it back, so later page loads
		// also show "数据提交中...".
		tipDialog.setContentText("数据提交中...");
		tipDialog.show();
		DataUtil.updatePrintCode(ac, handler, printInfo.getPrintCode(), printInfo.getSpViporderCount(),
				printInfo.getSpOutsellCount(), printInfo.getSpReserveCount());
	}

	private void removePrintCode() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					StoreInfoBean storeInfo = ac.getUserinfo().getStoreInfo();
					// Only the code and the bind flag are cleared; the three count values from the
					// last bind stay in the cached store info.
					storeInfo.setPrintCode("");
					storeInfo.setSmartPrintBind(0);
					UIHelper.ToastMessageCenter(PrintSettingActivity.this, "打印机已解除绑定");
					webView.reload();
				} else {
					UIHelper.ToastMessageCenter(PrintSettingActivity.this, result.getMessage());
				}
			}
		};
		tipDialog.setContentText("数据提交中...");
		tipDialog.show();
		DataUtil.removePrintCode(ac, handler);
	}
}

/*
 * Shows one daily suggestion at a time as a server page in a WebView, and lets that page drive the
 * app through a JavaScript bridge. A host supplies the list with setData and a ViewListener, then
 * calls updateView to pick an entry. onCreateView must have run before that, because it creates
 * the WebView and installs the user's cookies for the server host. Calls from page script become
 * numbered messages on handler. Handler acts only while the current page is on the server host,
 * and pages through the list, opens settings screens, dials a number or opens the share dialog.
 */
package com.zaldatra.manage.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.FilterDialogListAdapter;
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.wxapi.WxApiUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailySuggestDetailFragment extends Fragment{
	
	private WebView webView;
	private ViewListener viewListener;
	private List<DailySuggestBean> data;
	
	/**
	 * Position in data of the entry now loaded; only updateView changes it, and the paging
	 * messages step from it.
	 */
	private int currentIndex = 0;
	private AppContext ac;
	/**
	 * Set on every page start while a listener is attached: true when the URL is a store page,
	 * false otherwise.
	 */
	private boolean isShowShareIcon;
	
	/**
	 * Receives the messages posted by WebJsInterface, whose methods run on a WebView thread, and
	 * handles them on the Looper of the thread that built the fragment. A message is dropped when
	 * the WebView is gone or the current page is not on the app's server host.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(webView == null || !isAppPage(webView.getUrl())) {
				return;
			}
			switch (msg.what) {
			case 101://上一张
				// With currentIndex 0, message 101 only shows a toast; updateView would also
				// ignore index -1, but silently.
				if(currentIndex -1 < 0) {
					UIHelper.ToastMessage(getActivity(), "已经是第一条");
					return;
				}
				updateView(currentIndex - 1);
				break;
			case 102://下一张
				// With three entries and currentIndex 2, 2 + 1 >= 3, so the toast shows and
				// nothing loads.
				if(currentIndex + 1 >= data.size()) {
					UIHelper.ToastMessage(getActivity(), "已经是最后一条");
					return;
				}
				updateView(currentIndex + 1);
				break;
			
			case 103://进入设置抢购商品
				UIHelper.startWebStoreSettingActivity(getActivity());
				break;
			case 104://分享店铺
				shareStore();
				break;
			case 105://进入设置积分礼品
				UIHelper.startCustomSettingActivity(getActivity());
				break;
			case 106:
				// The phone number comes from page script through WebJsInterface.tel.
				String phone = (String)msg.obj;
				UIHelper.tel(getActivity(), phone);
				break;
			case 107://微信会员导入
				UIHelper.startWeChatImportActivity(getActivity());
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.daily_suggest_detial_fragment, null);
		ac = (AppContext)getActivity().getApplication();
		initCookieSyncManager();
		initView(view);
		return view;
	}
	
	/**
	 * 更新webview
	 * @param selectIndex
	 */
	@SuppressLint("NewApi")
	public void updateView(int selectIndex) {
		// A null list or an out-of-range index is ignored, leaving the current page and
		// currentIndex unchanged.
		if(this.data != null && selectIndex >= 0 && selectIndex < data.size()) {
			currentIndex = selectIndex;
			DailySuggestBean daily = data.get(currentIndex);
			
			// The URL is the server base plus a resource template filled with the business id, the
			// store id and the entry's date with its dashes removed, so a dash-separated date
			// becomes digits only.
			webView.loadUrl(MyHttpClient.getHttp(getActivity()) + MyHttpClient.getCommonHost(getActivity()) + getString(R.string.url_u_get_suggestion_detail,
					daily.getBusinessId()+"" , daily.getStoreId()+"", StringUtils.dateFormaterDate2.format(new Date(daily.getDate())).replace("-", "")));
			
			//更新未读数量
			daily.setReadCnt((daily.getReadCnt() + 1));
			// Each load counts as one more read of the entry, and the updated bean is handed to
			// the app context to save, so showing the same entry again adds another read.
			ac.saveNewDailySuggestInfo(daily);
		}
	}
	
	private LoadingTipDialog dialog;
	@SuppressLint("NewApi")
	private void initView(View view) {
		
		// One loading dialog serves all page loads: it opens when a page starts and closes when a
		// page finishes.
		dialog = new LoadingTipDialog(getActivity(), "页面加载中...");
		
		webView = (WebView)view.findViewById(R.id.daily_suggest_webView);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);// 可用JS
		// Exposes WebJsInterface to page script as the global jsObj; each call only posts a
		// message, so the real work happens in handler.
		webView.addJavascriptInterface(new WebJsInterface(), "jsObj");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Every link is loaded in this same WebView whatever its host; the host check
				// happens later, in handler.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(!dialog.isShowing()) { dialog.show();}
				if(viewListener != null) {
					// The share icon follows the URL of each page that starts; without a listener,
					// both the icon and isShowShareIcon keep their old state.
					if(isStoreWebUrl(url)) {
						viewListener.showShareIcon();
						isShowShareIcon = true;
					} else {
						viewListener.hideShareIcon();
						isShowShareIcon = false;
					}
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(dialog.isShowing() ) { dialog.dismiss(); }
				super.onPageFinished(view, url);
			}
		});
	}
	
	/**
	 * 是否是店铺web url
	 * @param url
	 * @return
	 */
	private boolean isStoreWebUrl(String url) {
		// Matches a store path anywhere in the URL: /u/wx/common/123456/store/7 matches, but
		// /u/wx/common/12345/store/7 does not, because the middle segment has only five digits.
		Pattern pattern = Pattern.compile("/u/wx/common/[0-9]{6,}/store/[0-9]+");
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
	}
	
	/**
	 * 是否是本应用服务器的页面
	 * @param url
	 * @return
	 */
	private boolean isAppPage(String url) {
		// Without an activity the base URL can't be built, so the page counts as foreign.
		if(url == null || getActivity() == null) {
			return false;
		}
		// Only host names are compared, ignoring case; ports and paths are ignored, and the page
		// scheme must be http or https.
		Uri base = Uri.parse(MyHttpClient.getHttp(getActivity()) + MyHttpClient.getCommonHost(getActivity()));
		Uri page = Uri.parse(url);
		String scheme = page.getScheme();
		if(scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost());
	}
	
	public boolean goBack() {
		boolean flag = false;
		// Returns true only when the WebView had history to step back through, so the caller can
		// do its own back handling otherwise.
		if(webView.canGoBack()) {
			webView.goBack();
			flag = true;
		}
		return flag;
	}
	
	public List<DailySuggestBean> getData() {
		return data;
	}

	public void setData(List<DailySuggestBean> data) {
		this.data = data;
	}
	
	//同步cookie
	private void initCookieSyncManager() {
		// Clears every stored WebView cookie, then sets the user's session cookies on the server
		// base URL. The clear must come first or it would drop the new cookies, and this must run
		// before any page loads so that the session is sent.
		CookieSyncManager.createInstance(getActivity());  
	    CookieManager cookieManager = CookieManager.getInstance();        
	    cookieManager.setAcceptCookie(true);
	    cookieManager.removeAllCookie(); // Remove all cookies.
	    cookieManager.setCookie(MyHttpClient.getHttp(getActivity()) + MyHttpClient.getCommonHost(getActivity()), MyHttpClient.getHttpUserCookies());
	    CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * 分享
	 */
	public void shareStore() {
		// 对弹层
		FilterDialogListAdapter adapter = new FilterDialogListAdapter(
				getActivity().getApplicationContext(), Arrays.asList(new String[]{"发送给微信好友", "分享到微信朋友圈"}), R.layout.filter_dialog_list_item);
		
		// Builds a two-row list dialog. The position of the clicked row, 0 for the friend entry
		// and 1 for the timeline entry, is passed on to WxApiUtil.shareWebPage.
		ListView filterListView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.filter_dialog_list_view, null);
		filterListView.setAdapter(adapter);
		final MyDialog shareFilterDialog = new MyDialog(getActivity(), filterListView, "分享店铺");
		
		shareFilterDialog.setCanceledOnTouchOutside(true);
		shareFilterDialog.hiddenButtonView();
		
		// The share title and link come from the logged-in user's store info and are read once,
		// when the dialog opens.
		final String title =  ac.getUserinfo().getStoreInfo().getName() + "支持微信点餐、APP点餐啦！提前点菜，到店即吃,不再等菜，还有机会免单哦！";  
		final String url = getString(R.string.url_wx_common_store, String.valueOf(ac.getUserinfo().getBusinessId()), String.valueOf(ac.getUserinfo().getStoreInfo().getId()));
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Fetches the store image at up to 200 by 200 pixels in RGB_565 as the thumbnail.
				// If the request fails, the default drawable is decoded instead, so sharing is
				// attempted in both outcomes.
				final IWXAPI api = WxApiUtil.createWXAPI(getActivity());
				// 缩略图取店铺图片，失败时用默认图
				ImageRequest imageRequest = new ImageRequest(ac.getUserinfo().getStoreInfo().getImgUrl(), new Response.Listener<Bitmap>(){

					@Override
					public void onResponse(Bitmap response) {
						WxApiUtil.shareWebPage(api, position,url, title, ac.getUserinfo().getStoreInfo().getAddress(), response);
					}
				}, 200,200, Bitmap.Config.RGB_565, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						WxApiUtil.shareWebPage(api, position,url, title, ac.getUserinfo().getStoreInfo().getAddress(), 
								BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
					}
				});
				ac.getRequestQueue().add(imageRequest);
				
				// The dialog closes right after the request is queued; the share itself starts
				// later, from an image callback.
				shareFilterDialog.dismiss();
			}
		});
		shareFilterDialog.show();
	}
	
	/**
	 * Methods called from page script through jsObj. Each one only posts the code that handler
	 * switches on, so none of them touches views directly.
	 */
	class WebJsInterface {
		
		@JavascriptInterface 
		public void tel(String phone) {//打电话
			Message msg = new Message();
			msg.what = 106;
			msg.obj = phone;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface 
		public void getPreviousPage() {
			Message msg = new Message();
			msg.what = 101;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface 
		public void getNextPage() {
			Message msg = new Message();
			msg.what = 102;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface 
		public void gotoPanicBuyingSetting() {//进入抢购设置
			Message msg = new Message();
			msg.what = 103;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface 
		public void shareStore() {//分享
			Message msg = new Message();
			msg.what = 104;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void gotoPointGiftSetting() {//积分礼品设置
			Message msg = new Message();
			msg.what = 105;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface 
		public void gotoWeChatImport() {//微信导入
			Message msg = new Message();
			msg.what = 107;
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Lets the host show or hide its share icon as each page starts.
	 */
	public interface ViewListener {
		void showShareIcon();
		void hideShareIcon();
	}

	public ViewListener getViewListener() {
		return viewListener;
	}

	public void setViewListener(ViewListener viewListener) {
		this.viewListener = viewListener;
	}
	
}

/*
 * Shows the store's article list in a WebView and connects it to native features through the jsObj
 * bridge: the page can ask to share an article, take a photo, pick a gallery image or choose a
 * product. Share requests go to a main-thread Handler, which fetches the article image with Volley
 * and passes it to the WeChat share helper. Camera, gallery and product results come back through
 * onActivityResult. There the picked image is uploaded, or the product is serialized, and the
 * outcome is pushed into the page by running JavaScript. The "+新增" title button first asks the
 * server whether the store's ordering service is on, and only then loads the add page.
 */
package com.zaldatra.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.bean.ImageInfoBean;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.wxapi.WxApiUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

/**
 * 文章设置
 *
 */
public class ArticlesSettingActivity extends BaseActivity{

	private WebView webView;
	private TextView newArticle;
	/**
	 * Name of the pending camera file. cameraImg sets it before the camera starts, and
	 * onActivityResult reads it back to rebuild the full path, so the two must run in that order.
	 */
	private String  imgName = "";
	private LoadingTipDialog tipDialog;
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articles_setting_view);
		tipDialog = new LoadingTipDialog(this, "加载中...");
		DataUtil.initCookieSyncManager(this);
		initView();
	}
	
	private void initView() {
		
		findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView history first and makes the add button visible again
				// without checking the target URL. Only when there is no history does the activity
				// itself go back.
				if (webView.canGoBack()) {
					webView.goBack();
					newArticle.setVisibility(View.VISIBLE);
				}else {
					ArticlesSettingActivity.this.onBackPressed();
				}
			}
		});
		newArticle = (TextView) findViewById(R.id.main_title_right);
		newArticle.setText("+新增");
		newArticle.setVisibility(View.VISIBLE);
		newArticle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkStoreService();
			}
		});
		webView = (WebView) findViewById(R.id.common_webView);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes WebJsInterface to page scripts as window.jsObj, and the pages call its methods
		// by that name.
		webView.addJavascriptInterface(new WebJsInterface(this), "jsObj");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				tipDialog.setContentText("加载中...");
				tipDialog.show();
				// The add button is shown only while the URL contains the article-list path. For
				// the add page loaded in checkStoreService, the button is hidden directly instead.
				newArticle.setVisibility(url.contains(getString(R.string.url_store_article_list))?View.VISIBLE:View.GONE);
				// Loading the URL here and returning true keeps every link inside this WebView and
				// behind the loading dialog, which onPageFinished closes.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(tipDialog.isShowing())
					tipDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		// The first page is the scheme and host from MyHttpClient joined with the article-list
		// path resource.
		webView.loadUrl(MyHttpClient.getHttp(ac)+MyHttpClient.getHost(ac)+getString(R.string.url_store_article_list));
	}
	
	/**
	 * Bridge methods run on a WebView worker thread rather than the main thread, so the share
	 * calls hand their parsed article to handler instead of touching views or sharing directly.
	 */
	class WebJsInterface extends BaseWebJsInterface {
		public WebJsInterface(Context context) {
			super(context);
		}
		@JavascriptInterface  
		public void shareToOneFriend(String articleStr){
			// The page passes the article as a JSON string, and Gson maps it onto ArticleInfoBean.
			ArticleInfoBean articleInfo = new Gson().fromJson(articleStr, ArticleInfoBean.class);
			Message msg = new Message();
			msg.what = 101;
			msg.obj= articleInfo;
			handler.sendMessage(msg);
		}
		@JavascriptInterface  
		public void shareToCircleFriends(String articleStr){
			ArticleInfoBean articleInfo = new Gson().fromJson(articleStr, ArticleInfoBean.class);
			Message msg = new Message();
			msg.what = 102;
			msg.obj= articleInfo;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface  
		public void cameraImg(){
		    imgName= ImageUtil.getCameraImgName();
			UIHelper.startCameraActivity(ArticlesSettingActivity.this, imgName);
		}
		@JavascriptInterface  
		public void chooseImg(){
			UIHelper.startPhotosActivity(ArticlesSettingActivity.this);
		}
		
		@JavascriptInterface  
		public void produceChoose(){
			UIHelper.startChooseSingleProductActivity(ArticlesSettingActivity.this);
		}
	}
	
	/**
	 * Created during construction on the main thread, so its messages are handled there. 101 and
	 * 102 are the codes the bridge sends for friend and moments shares.
	 */
	private Handler handler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101://微信好友
			case 102://微信朋友圈
				// Maps the message code to the share type: 102 gives 1 (moments) and 101 gives 0
				// (single friend).
				sharePanicBuying(msg.what == 102 ? 1 : 0, (ArticleInfoBean) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/*************************************************检查店铺点餐服务******************************************/
	
	private void checkStoreService(){
		// Receives the ResultInfoBean posted by DataUtil.checkStoreService. Its value is a JSON
		// boolean telling whether the store's ordering service is enabled.
		Handler storeServiceHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if(result.isSuccess()){
					Boolean is = new Gson().fromJson(result.getValue(), Boolean.class);
					// true hides the add button and opens the add page. false shows a dialog whose
					// confirm opens the ordering settings for the logged-in user's store.
					if(is){
						newArticle.setVisibility(View.GONE);
						webView.loadUrl(MyHttpClient.getHttp(ac)+MyHttpClient.getHost(ac)+getString(R.string.url_store_article_add_panicBuying));
					}else {
						MyDialog myDialog = new MyDialog(ArticlesSettingActivity.this, "请先开启点餐服务后再新增抢购活动", "提示");
						myDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
							@Override
							public void onConfirm(View contentView) {
								UIHelper.startStoreOrderingSetActivity(ArticlesSettingActivity.this, ac.getUserinfo().getStoreInfo().getId());
							}
						});
						myDialog.show();
					}
				}else {
					UIHelper.ToastMessage(ArticlesSettingActivity.this, result.getMessage());
				}
			}
		};
		DataUtil.checkStoreService(ac, storeServiceHandler);
	}

	/**
	 * 微信分享文章信息
	 * 
	 * @param type 分享类型（ 0 好友/1朋友圈 ）
	 * @param articlesInfo 分享的文章数据
	 */
	private void sharePanicBuying(int type, ArticleInfoBean articlesInfo) {
		if (articlesInfo != null) {
			if (api == null) {
				api = WxApiUtil.createWXAPI(this);
			}
			// The share link is built from the scheme, the host and the tinysite format resource,
			// filled with the business id and then the article id.
			final String url = MyHttpClient.getHttp(ac)+MyHttpClient.getHost(ac) + getString(
					R.string.url_wx_biz_tinysite_article, "" + articlesInfo.getBusinessId(),
					"" + articlesInfo.getId());
			final String title = articlesInfo.getTitle();
			final int wType = type;
			final IWXAPI api = WxApiUtil.createWXAPI(this);
			// Volley decodes the image scaled to fit within 200 by 200 in RGB_565, which keeps the
			// thumbnail small. Either way the article is shared, using the bundled default image
			// when the download fails.
			ImageRequest imageRequest = new ImageRequest(articlesInfo.getImage(),
					new Response.Listener<Bitmap>() { // 图片请求成功的回调
						@Override
						public void onResponse(Bitmap response) {
							WxApiUtil.shareWebPage(api, wType, url, title, "", response);
						}
					}, 200, 200, Bitmap.Config.RGB_565, new Response.ErrorListener() { // 图片请求失败的回调
						@Override
						public void onErrorResponse(VolleyError error) {
							// 设置默认图片
							WxApiUtil.shareWebPage(api, wType, url, title, "", BitmapFactory.decodeResource(getResources(),R.drawable.img_default));
						}
					});
			// 配置图片请求队列
			RequestQueue queue = ((AppContext) getApplication()).getRequestQueue();
			queue.add(imageRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, whatever the request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UIHelper.REQUEST_CAMERA:
			case UIHelper.REQUEST_PHOTOS:
				String path = "";
				switch (requestCode) {
					case UIHelper.REQUEST_CAMERA:
						path = ImageUtil.getCameraImgDir(ac)+File.separator+imgName;
						break;
					case UIHelper.REQUEST_PHOTOS:
						// Image from local album
						path = ImageUtil.getPickedImagePath(this, data.getData());
						break;
				}
				// This break leaves the outer switch, so nothing is uploaded when no usable path
				// was found or the file is missing.
				if (path == null || path.equals("") || !new File(path).exists())
					break;
				// The compressed file is the one uploaded. Its path is final so that the handler
				// and the upload thread below can both use it.
				final String finalImgPath = ImageUtil.compressUploadImg(path);
				// Built on the main thread, so the upload result is handled there even though the
				// upload runs on a worker thread. The compressed file is deleted first, on success
				// or failure.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						new File(finalImgPath).delete();
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						// Once the activity is finishing, the result no longer updates the page or
						// shows a toast.
						if (!isFinishing()) {
							if (result.isSuccess()) {
								String imgPath = result.getValue();
								// Hands the uploaded image URL to the page's setImg function.
								webView.loadUrl("javascript:setImg('"+imgPath+"')");
								ImageInfoBean image = new ImageInfoBean();
								image.setImgUrl(result.getValue());
							} else {
								UIHelper.ToastMessageCenter(ac, "上传图片失败" + result.getMessage());
							}
						}
					}
				};
				// The upload runs off the main thread, and DataUtil posts its ResultInfoBean to
				// handler when done.
				new Thread() {
					public void run() {
						DataUtil.uploadImgFile(ac, handler, finalImgPath);
					};
				}.start();
				break;
				
			case UIHelper.REQUEST_CHOOSE_PRODUCT:
				ProductInfoBean productInfo = (ProductInfoBean) data.getSerializableExtra("product_info");
				if(productInfo != null){
					// The product is passed as a JSON object literal, not a quoted string, so
					// setProduce receives it already parsed.
					webView.loadUrl("javascript:setProduce("+new Gson().toJson(productInfo)+")");
				}
				break;
			}
		}
	}
	
}

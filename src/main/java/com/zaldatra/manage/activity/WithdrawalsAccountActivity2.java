/*
 * Shows a page from the app's own host in a WebView, either the account application page or the
 * withdrawal page depending on the isOpenAccountEditWeb intent extra, after copying the app's HTTP
 * cookies into the WebView cookie store. Page scripts call the jsObj bridge to open an order
 * screen, take or pick a photo, or download a template file. Photo results arrive in
 * onActivityResult, where the image is compressed and uploaded on a background thread and the
 * returned URL is passed to the page's setImg function. The download request is posted to a
 * Handler so that dialog work runs on the main thread instead of the bridge thread.
 */
package com.zaldatra.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ImageInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.DownloadFileUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.io.File;

public class WithdrawalsAccountActivity2 extends BaseActivity {
    /**
     * Read once from the launching intent; true loads the account application URL, false the
     * withdrawal URL.
     */
    private boolean isOpenAccountEditWeb;
    private WebView webView;
    private View back;
    private LoadingTipDialog dialog;
    /**
     * Set just before launching the camera so that onActivityResult can rebuild the path of the
     * photo it wrote.
     */
    private String imgName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_account_view);
        isOpenAccountEditWeb = getIntent().getBooleanExtra("isOpenAccountEditWeb", false);
        ac = (AppContext) getApplication();
        initCookieSyncManager();
        initView();
    }

    private void initView() {
        dialog = new LoadingTipDialog(this, "页面加载中...");
        back = findViewById(R.id.business_account_break);
        webView = (WebView) findViewById(R.id.business_account_webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the methods of WebJsInterface below under the name jsObj.
        webView.addJavascriptInterface(new WebJsInterface(this), "jsObj");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //允许在手机上打开窗口
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (MyHttpClient.isAppHostUrl(ac, url)) {
                    view.loadUrl(url);
                } else {
                    UIHelper.openBrowser(WithdrawalsAccountActivity2.this, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The isShowing check keeps a second page start, such as a redirect, from showing
                // the dialog again.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });
        if (isOpenAccountEditWeb) {
            webView.loadUrl(MyHttpClient.getHttp(ac) + MyHttpClient.getHost(ac) + getString(R.string.url_account_apply));
        } else {
            webView.loadUrl(MyHttpClient.getHttp(ac) + MyHttpClient.getHost(ac) + getString(R.string.url_withdraw_money));
        }
        //返回键先在Webview中后退，无法后退时再退出Activity
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

    }

    /**
     * Replaces all stored cookies with the HTTP client's cookies for the app host so pages share
     * that session; onCreate runs it before initView so the first loadUrl already carries them.
     */
    private void initCookieSyncManager() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.setCookie(MyHttpClient.getHost(this), MyHttpClient.getHttpCookies());
        CookieSyncManager.getInstance().sync();
    }

    class WebJsInterface extends BaseWebJsInterface {

        public WebJsInterface(Context mContext) {
            super(mContext);
        }

        @JavascriptInterface
        public void getOrder(String orderIdStr) {
            // Empty input is ignored; otherwise the string is parsed as JSON into an Integer, e.g.
            // "42" gives order id 42.
            if (StringUtils.isEmpty(orderIdStr)) {
                return;
            }
            int orderId = new Gson().fromJson(orderIdStr, Integer.class);
            UIHelper.startOrderingActivityWithOrderId(WithdrawalsAccountActivity2.this, orderId);
        }

        @JavascriptInterface
        public void cameraImg() {
            //拍照，上传图片
            imgName = ImageUtil.getCameraImgName();
            UIHelper.startCameraActivity(WithdrawalsAccountActivity2.this, imgName);
        }

        @JavascriptInterface
        public void chooseImg() {
            UIHelper.startPhotosActivity(WithdrawalsAccountActivity2.this);
        }

        @JavascriptInterface
        public void downLoadFile() {
            // Bridge methods are not called on the main thread, so the request is handed to
            // jsInterfaceHandler, which runs downloadFile where dialogs can be shown.
            Message msg = jsInterfaceHandler.obtainMessage();
            msg.what = 107;
            msg.sendToTarget();
        }
    }

    /**
     * Created during activity construction and so bound to the main thread's looper; it acts only
     * on message code 107.
     */
    private Handler jsInterfaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 107) {
                downloadFile();
            }
        }
    };

    private void downloadFile() {
        //弹窗提示
        final MyDialog downloadDialog = new MyDialog(WithdrawalsAccountActivity2.this, "模板下载中...");
        downloadDialog.hiddenTitle();
        downloadDialog.hiddenButtonView();
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setContentText("委托收款证明模板下载中");
        downloadDialog.show();

        // Receives the download result: msg.obj must be a ResultInfoBean whose value on success is
        // the local file path.
        Handler downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    final String fileUrl = result.getValue();
                    // Removes the external storage root and its slash so the dialog shows a path
                    // relative to the card, e.g. root/dir/a.doc becomes dir/a.doc.
                    String content = "下载文件保存在SD卡，路径为：" + fileUrl
                            .replace(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + "/", "");
                    downloadDialog.setContentText(content);
                    File file = new File(fileUrl);
                    // Even a successful result falls back to the failure text when the path is not
                    // an existing regular file.
                    if (file != null && file.isFile()) {
                        downloadDialog.showTitle();
                        downloadDialog.setTitle("模板下载成功！");
                        downloadDialog.setConfirmButtonText("打开文件");
                        downloadDialog.setCancelButtonText("取消");
                        downloadDialog.showButtonView();
                        downloadDialog.setAutoDismiss(false);
                        downloadDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The file is offered to any viewer app through a file URI with a
                                // generic application MIME type.
                                intent.setDataAndType(Uri.fromFile(new File(fileUrl)), "application/*");
                                startActivity(intent);
                            }
                        });
                        downloadDialog.setOnCancelListener(new MyDialog.OnCancelListener() {
                            @Override
                            public void onCancel(View view) {
                                downloadDialog.dismiss();
                            }
                        });
                        if (!downloadDialog.isShowing()) {
                            downloadDialog.show();
                        }
                    } else {
                        downloadDialog.setContentText("下载模板文件失败!");
                        downloadDialog.setCancelButtonText("取消");
                        downloadDialog.showCancelButtonOnly();
                        if (!downloadDialog.isShowing()) {
                            downloadDialog.show();
                        }
                    }
                } else {
                    // On a failed download the progress dialog is closed and the server's message
                    // is shown as a toast instead.
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    UIHelper.ToastMessage(WithdrawalsAccountActivity2.this, result.getMessage());
                }
            }
        };
        String url = getString(R.string.url_account_apply_business_material_template_down);
        DownloadFileUtil.downloadFile(WithdrawalsAccountActivity2.this, downloadHandler, null, url, "委托收款证明模板");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful camera or gallery results are handled; other result or request codes do
        // nothing.
        if (resultCode == RESULT_OK) {
            // 257: 拍照返回，258: 相册选图返回
            if (requestCode == UIHelper.REQUEST_CAMERA || requestCode == UIHelper.REQUEST_PHOTOS) {
                String filePath = "";
                switch (requestCode) {
                    case UIHelper.REQUEST_CAMERA:
                        filePath = ImageUtil.getCameraImgDir(ac) + File.separator + imgName;
                        break;
                    case UIHelper.REQUEST_PHOTOS:
                        filePath = ImageUtil.getPickedImagePath(this, data.getData());
                        break;
                }
                // Stops quietly when the path is null, empty or names no existing file.
                if (filePath == null || filePath.equals("") || !new File(filePath).exists())
                    return;
                final String finalImgPath = ImageUtil.compressUploadImg(filePath);
                // Runs on the main thread once the upload reports back: it deletes the file at
                // finalImgPath whatever the outcome, then, if the activity is still open, passes
                // the returned URL to the page or shows the error.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        new File(finalImgPath).delete();
                        ResultInfoBean result = (ResultInfoBean) msg.obj;
                        if (!isFinishing()) {
                            if (result.isSuccess()) {
                                String imgUrl = result.getValue();
                                // The URL becomes a single-quoted JavaScript string argument to
                                // the page's setImg function.
                                webView.loadUrl("javascript:setImg('" + imgUrl + "')");
                                ImageInfoBean image = new ImageInfoBean();
                                image.setImgUrl(result.getValue());
                            } else {
                                UIHelper.ToastMessageCenter(ac, "上传图片失败" + result.getMessage());
                            }
                        }
                    }
                };
                // The upload runs on a new thread to keep it off the main thread; DataUtil reports
                // back through handler.
                new Thread() {
                    @Override
                    public void run() {
                        DataUtil.uploadImgFile(ac, handler, finalImgPath);
                    }
                }.start();
            }
        }
    }


}

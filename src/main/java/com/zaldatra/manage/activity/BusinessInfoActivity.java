/*
 * Shows a merchant-info HTML page from the app's assets in a WebView and links it to native code
 * in both directions. When the page finishes loading, the business info for the user's business id
 * is fetched and pushed into the page through initBizInfo. The page's script calls back through
 * the "jsObj" bridge: submitInfo hands the form data to updateBusInfo, and camera or choosePhoto
 * starts image capture. onActivityResult resolves the image file, a worker thread compresses it,
 * and uploadImgHandler shows it in the page, uploads it and reports the result. The imgName field
 * links the camera launch to its later result.
 */
package com.zaldatra.manage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.UIHelper;

import java.io.File;

/**
 * 商家信息界面，使用内置webview加载商家信息html页面
 */
public class BusinessInfoActivity extends BaseActivity {

    /**
     * Every native-to-page call goes through loadUrl with a javascript: URL on this view.
     */
    private WebView infoWeb;
    private Button webSubmit;
    private View back;
    private TextView title;

    /**
     * Set each time the camera is launched and read back in onActivityResult, so it names the file
     * the camera was told to write.
     */
    private String imgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_content_view);
        initView();
    }

    /**
     * 初始化视图和监听器
     */
    private void initView() {
        back = findViewById(R.id.common_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.common_title_name);
        title.setText("商家信息");

        webSubmit = (Button)findViewById(R.id.main_webView_submit);
        infoWeb = (WebView)findViewById(R.id.main_webView);
        // JavaScript must be on for the page script to run and to reach the bridge registered
        // below as "jsObj".
        infoWeb.getSettings().setJavaScriptEnabled(true);
        infoWeb.getSettings().setAllowFileAccess(true);
        infoWeb.addJavascriptInterface(new WebJsInterface(this), "jsObj");
        infoWeb.loadUrl("file:///android_asset/web/businessInfo.html");
        // Each finished page load triggers loadBusinessInfo, so initBizInfo is only called once
        // the page script is there to receive it.
        infoWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                loadBusinessInfo();
            }
        });
        webSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Native code does not read the form itself; it only runs the page's submit()
                // function inside the WebView.
                infoWeb.loadUrl("javascript:submit()");
            }
        });
    }

    /**
     * 加载商家信息
     */
    private void loadBusinessInfo(){
        final LoadingTipDialog tipDialog = new LoadingTipDialog(this,"加载商家信息中...");
        tipDialog.show();
        // The Handler is built on the main thread, so its callback can safely dismiss the dialog
        // and drive the WebView.
        DataUtil.loadBusinessInfoById(ac, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                // On success the value is JSON text; on failure the message is shown as a toast
                // instead.
                ResultInfoBean result = (ResultInfoBean)msg.obj;
                if (result.isSuccess()) {
                    //将商家信息传给网页
                    infoWeb.loadUrl("javascript:initBizInfo("+jsJson(result.getValue())+")");
                }
                else {
                    UIHelper.ToastMessage(ac, result.getMessage());
                }
            }
        },ac.getUserinfo().getBusinessId());
    }

    /** 将JSON文本重新序列化，作为脚本中的值使用 */
    private static String jsJson(String json) {
        // Parsing and re-serialising means only what Gson reads as a JSON value is written into
        // the script, e.g. the text {"name":"A"} comes out as the same object literal passed to
        // initBizInfo.
        Gson gson = new Gson();
        return gson.toJson(gson.fromJson(json, JsonElement.class));
    }

    /** 将文本转为脚本中的字符串字面量 */
    private static String jsString(String text) {
        // Gson quotes and escapes the text, e.g. a"b becomes "a\"b", so the value cannot end the
        // script string early.
        return new Gson().toJson(text);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** 进入拍照和选择图片界面后返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            String imgPath = "";
            // Any other request code leaves imgPath empty, so the check below returns.
            switch (requestCode) {
                case UIHelper.REQUEST_CAMERA:
                    // The camera result carries no path, so it is rebuilt from the camera
                    // directory and the name stored when the camera was launched.
                    imgPath = ImageUtil.getCameraImgDir(ac)+ File.separator+imgName;
                    break;
                case UIHelper.REQUEST_PHOTOS:
                    imgPath = ImageUtil.getPickedImagePath(this, data.getData());
                    break;
            }
            // Stops on a null path, an empty path or a file that does not exist.
            if (imgPath == null || imgPath.equals("") || !new File(imgPath).exists())
                return;
            final String imgFilePath = imgPath;
            // Compression runs off the main thread; the compressed file's path is sent to
            // uploadImgHandler, which runs on the main thread.
            new Thread(){
                @Override
                public void run() {
                    Message msg = uploadImgHandler.obtainMessage();
                    msg.obj = ImageUtil.compressUploadImg(imgFilePath);;
                    msg.sendToTarget();
                }
            }.start();
        }
    }


    private Handler uploadImgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            final String imgPath = msg.obj.toString();
            //通知网页图片已经获取到，可以在页面显示了
            infoWeb.loadUrl("javascript:setImg("+jsString(imgPath)+")");
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // The compressed file is deleted whether the upload succeeded or failed.
                    new File(imgPath).delete();
                    ResultInfoBean result = (ResultInfoBean)msg.obj;
                    if (result.isSuccess()) {
                        UIHelper.ToastMessageCenter(ac, "图片上传成功");
                        //通知网页图片上传成功，并设置图片在服务器上的地址
                        infoWeb.loadUrl("javascript:imgUploadComplete("+jsString(imgPath)+","+jsString(result.getValue())+")");
                    }
                    else {
                        UIHelper.ToastMessageCenter(ac, "上传图片失败");
                        infoWeb.loadUrl("javascript:imgUploadFailure("+jsString(imgPath)+")");
                    }
                }
            };
            DataUtil.uploadImgFile(ac, handler, imgPath);
        }
    };
    /** 修改商家信息 */
    private void updateBusInfo(String busInfo,String passInfo){
        final LoadingTipDialog dialog = new LoadingTipDialog(this,"商家信息提交中...");
        dialog.show();
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean)msg.obj;
                if (result.isSuccess()) {
                    // The returned JSON replaces the business info held in ac's user info.
                    BusinessInfoBean bizInfo = new Gson().fromJson(result.getValue(),BusinessInfoBean.class);
                    ac.getUserinfo().setBib(bizInfo);
                    UIHelper.ToastMessageCenter(ac, "商户信息修改成功");
                }
                else {
                    UIHelper.ToastMessageCenter(ac, result.getMessage());
                }
            }
        };
        // The submitted data is logged only when isTestVersion is true.
        if (ac.isTestVersion()) {
            Log.e(getClass().getSimpleName(), busInfo);
            Log.e(getClass().getSimpleName(), passInfo);
        }
        DataUtil.modifyBusinessInfo(ac, handler, busInfo, passInfo);
    }
    /**
     * JavaScript调本地方法
     */
    class WebJsInterface extends BaseWebJsInterface {
        public WebJsInterface(Context context) {
            super(context);
        }
        @JavascriptInterface
        public void choosePhoto() {
            UIHelper.startPhotosActivity(BusinessInfoActivity.this);
        }
        @JavascriptInterface
        public void camera() {
            // Message code 100 means start the camera.
            jsInterfaceHandler.sendEmptyMessage(100);
        }
        @JavascriptInterface
        public void showToastMsg(String str) {
            UIHelper.ToastMessageCenter(ac, str);
        }
        @JavascriptInterface
        public void submitInfo(String busInfo,String passInfo) {
            Message msg = jsInterfaceHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("busInfo",busInfo);
            bundle.putString("passInfo",passInfo);
            msg.setData(bundle);
            // Message code 106 means submit; the two strings travel in the message's Bundle.
            msg.what = 106;
            msg.sendToTarget();
        }
        private Handler jsInterfaceHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //action==100拍照获取图片
                    case 100:
                        // A new file name is made for each shot and kept in imgName for
                        // onActivityResult.
                        imgName = ImageUtil.getCameraImgName();
                        UIHelper.startCameraActivity(BusinessInfoActivity.this,imgName);
                        break;
                    case 106:
                        Bundle bundle = msg.getData();
                        updateBusInfo(bundle.getString("busInfo"), bundle.getString("passInfo"));
                        break;
                }
            }
        };

    }
}

/*
 * Hosts a bundled HTML page in a WebView for editing business information and links it to native
 * code in both directions. When the page finishes loading, the fragment fetches the info for the
 * user's business id and passes it as JSON to the page's initBizInfo function. The page calls back
 * through the "jsObj" interface to pick or take a photo, show a toast or submit. A chosen image is
 * compressed on a worker thread, shown in the page, uploaded and then deleted, and the page is
 * told the outcome. Submitted data goes to modifyBusinessInfo, and on success it replaces the
 * user's cached business info.
 */
package com.zaldatra.manage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragmentImp.SettingFragmentImp;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.UIHelper;

import java.io.File;

public class SetBizInfoFragment extends Fragment implements SettingFragmentImp {
    private WebView infoWeb;
    /**
     * Camera file name chosen when the camera is launched and read back in onActivityResult to
     * rebuild the photo's path.
     */
    private String imgName;
    private AppContext ac;
    /**
     * Expects the compressed image path in msg.obj, posted from the worker thread started in
     * onActivityResult.
     */
    private Handler uploadImgHandler = new Handler() {
        public void handleMessage(Message msg) {
            final String imgPath = msg.obj.toString();

            // The page is handed the local image before the upload starts.
            infoWeb.loadUrl("javascript:setImg(" + jsString(imgPath) + ",true)");

            Handler uploadHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // The compressed file is deleted as soon as the upload answers, whether it
                    // succeeded or failed.
                    new File(imgPath).delete();
                    ResultInfoBean resultInfoBean = (ResultInfoBean) msg.obj;

                    if (resultInfoBean.isSuccess()) {
                        UIHelper.ToastMessageCenter(ac, "图片上传成功");
                        // Both the local path and the value returned by the server are passed, so
                        // the page can pair the upload with the image it showed.
                        infoWeb.loadUrl("javascript:imgUploadComplete(" + jsString(imgPath) + "," + jsString(resultInfoBean.getValue()) + ")");
                    } else {
                        UIHelper.ToastMessageCenter(ac, "上传图片失败");
                        infoWeb.loadUrl("javascript:imgUploadFailure()");
                    }
                }
            };
            DataUtil.uploadImgFile(ac, uploadHandler, imgPath);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_biz_store_frag_biz, null);
        // ac must be set here, before the page can finish loading and trigger loadBusinessInfo,
        // which reads it.
        ac = (AppContext) getActivity().getApplication();
        initView(view);
        return view;
    }

    @Override
    public void addClick() {

    }

    @Override
    public void onSubmit() {
        // Submission is driven by the page; nothing is saved natively unless the page later calls
        // submitInfo.
        infoWeb.loadUrl("javascript:submit()");
    }

    private void initView(View view) {
        infoWeb = (WebView) view.findViewById(R.id.main_webView);
        infoWeb.getSettings().setJavaScriptEnabled(true);
        infoWeb.getSettings().setAllowFileAccess(true);

        infoWeb.addJavascriptInterface(new WebJsInterface(getActivity()), "jsObj");
        infoWeb.loadUrl("file:///android_asset/web/businessInfo.html");

        // The fetch waits for onPageFinished so that initBizInfo exists in the page when it is
        // called; every finished page load fetches again.
        infoWeb.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                loadBusinessInfo();
            }
        });
    }

    private void loadBusinessInfo() {
        final LoadingTipDialog tipDialog = new LoadingTipDialog(getActivity(), "加载商家信息中...");
        tipDialog.show();

        DataUtil.loadBusinessInfoById(ac, new Handler() {
            public void handleMessage(Message msg) {
                if (tipDialog.isShowing())
                    tipDialog.dismiss();

                ResultInfoBean resultInfoBean = (ResultInfoBean) msg.obj;
                if (resultInfoBean.isSuccess()) {
                    // Parsing and re-serializing with Gson turns the returned text into a compact
                    // JSON literal spliced in as an object argument; text that is not valid JSON
                    // makes parse throw.
                    infoWeb.loadUrl("javascript:initBizInfo(" + new Gson().toJson(new JsonParser().parse(resultInfoBean.getValue())) + ")");
                } else {
                    UIHelper.ToastMessage(ac, resultInfoBean.getMessage());
                }
            }
        }, ac.getUserinfo().getBusinessId());
    }

    /**
     * Gson's string serialization yields a quoted, escaped JavaScript string literal: for example,
     * ab"c becomes "ab\"c", and a null value becomes null.
     */
    private static String jsString(String value) {
        return new Gson().toJson(value);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled camera or gallery pick does nothing.
        if (resultCode == Activity.RESULT_OK) {
            String imgPath = "";
            switch (requestCode) {
                case UIHelper.REQUEST_CAMERA:
                    // A camera photo is located from the camera directory plus the imgName saved
                    // before the launch.
                    imgPath = ImageUtil.getCameraImgDir(ac) + File.separator + imgName;
                    break;
                case UIHelper.REQUEST_PHOTOS:
                    imgPath = ImageUtil.getPickedImagePath(getActivity(), data.getData());
                    break;
            }
            // Stops on a null, empty or missing path, including an unknown request code, which
            // leaves the path as "".
            if (imgPath == null || imgPath.equals("") || !new File(imgPath).exists())
                return;
            final String finalImgPath = imgPath;

            // Compression runs off the main thread, and its result is posted to uploadImgHandler.
            new Thread() {
                @Override
                public void run() {
                    Message msg = uploadImgHandler.obtainMessage();
                    msg.obj = ImageUtil.compressUploadImg(finalImgPath);
                    msg.sendToTarget();
                }
            }.start();
        }
    }

    private void updateBusInfo(String busInfo, String passInfo) {
        final LoadingTipDialog dialog = new LoadingTipDialog(getActivity(), "商家信息提交中...");
        dialog.show();


        Handler modifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The result is ignored if the activity is gone or finishing, so a closed screen's
                // dialog and toasts are not touched.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (dialog.isShowing())
                        dialog.dismiss();

                    ResultInfoBean resultInfoBean = (ResultInfoBean) msg.obj;
                    if (resultInfoBean.isSuccess()) {
                        // The server answers with the updated info as JSON, which replaces the
                        // cached BusinessInfoBean.
                        BusinessInfoBean bizInfo = new Gson().fromJson(resultInfoBean.getValue(), BusinessInfoBean.class);
                        ac.getUserinfo().setBib(bizInfo);
                        UIHelper.ToastMessageCenter(ac, "商户信息修改成功");
                    } else {
                        UIHelper.ToastMessageCenter(ac, resultInfoBean.getMessage());
                    }
                }
            }
        };
        // Only test versions log the submitted payload.
        if (ac.isTestVersion()) {
            Log.e(getClass().getSimpleName(), busInfo);
        }

        DataUtil.modifyBusinessInfo(ac, modifyHandler, busInfo, passInfo);
    }

    @Override
    public void loadData() {

    }

    class WebJsInterface extends BaseWebJsInterface {

        public WebJsInterface(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void choosePhoto() {
            UIHelper.startPhotosActivity(SetBizInfoFragment.this);
        }

        @JavascriptInterface
        public void camera() {
            jsInterfaceHandler.sendEmptyMessage(100);
        }

        @JavascriptInterface
        public void showToastMsg(String msg) {
            UIHelper.ToastMessageCenter(ac, msg);
        }

        @JavascriptInterface
        public void submitInfo(String busInfo, String passInfo){
            Message msg = jsInterfaceHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("busInfo", busInfo);
            data.putString("passInfo", passInfo);
            msg.setData(data);
            // The what codes 100 and 106 must match the cases in jsInterfaceHandler, or the
            // request is silently dropped.
            msg.what = 106;
            msg.sendToTarget();
        }

        /**
         * Created while the interface is built in initView, so its messages are handled on the
         * thread that ran initView.
         */
        private Handler jsInterfaceHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // The name is stored before the camera starts so that onActivityResult can
                        // find the photo afterwards.
                        imgName = ImageUtil.getCameraImgName();
                        UIHelper.startCameraActivity(SetBizInfoFragment.this, imgName);
                        break;
                    case 106:
                        Bundle data = msg.getData();
                        updateBusInfo(data.getString("busInfo"), data.getString("passInfo"));
                }
            }
        };
    }
}

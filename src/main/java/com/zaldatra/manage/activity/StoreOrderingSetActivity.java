/*
 * Hosts a local HTML page that edits one store's settings, using the positive id passed in the
 * store_id extra. Once the page finishes loading, the store is fetched and its JSON is passed to
 * the page's initStoreInfo. The page calls back through the jsObj bridge to submit changes, pick a
 * time, edit time slots, open the online-payment agreement, and download or regenerate QR images.
 * Most bridge calls become numbered messages to jsInterfaceHandler, which shows dialogs and
 * answers the page with javascript: URLs. The QR branches and the background download runnable all
 * read storeInfoBean, so it must be loaded first.
 */
package com.zaldatra.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.dialog.EditTimeSlotDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.dialog.StoreTimeSelectDialog;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.NotificationUtil;
import com.zaldatra.manage.util.UIHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class StoreOrderingSetActivity extends BaseActivity {

	private View back;
	private TextView title;
	private WebView infoWeb;
	private Button webSubmit;

	private StoreTimeSelectDialog timePickerDialog;
	private LoadingTipDialog dialog;
	private StoreInfoBean storeInfoBean;
	private boolean isAgreement = false;
	private MyDialog downloadDialog;
	private Thread downLoadThread;
	private int qrCodeType;

	private String qrCodeUrl = "";
	private String qCodeimgName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content_view);
		initView();
		initDialog();
	}

	private void initView() {
		// A missing extra reads as 0, so a store without a positive id calls finish().
		final int sid = getIntent().getIntExtra("store_id", 0);
		if (sid <= 0) {
			finish();
		}
		back = findViewById(R.id.common_title_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StoreOrderingSetActivity.this.onBackPressed();
			}
		});

		title = (TextView) this.findViewById(R.id.common_title_name);
		title.setText("点餐/外卖/预约设置");

		webSubmit = (Button) this.findViewById(R.id.main_webView_submit);
		infoWeb = (WebView) this.findViewById(R.id.main_webView);
		// JavaScript must be on both for the jsObj bridge and for the javascript: URLs this class
		// loads to call page functions.
		infoWeb.getSettings().setJavaScriptEnabled(true);
		infoWeb.getSettings().setAllowFileAccess(true);
		infoWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		infoWeb.addJavascriptInterface(new WebJsInterface(this), "jsObj");

		infoWeb.loadUrl("file:///android_asset/web/storeOrderingSet.html");
		// Loading store info waits for onPageFinished, so initStoreInfo exists in the page when it
		// is called.
		infoWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				loadStoreInfo(sid);
			}
		});
	}

	private void initDialog() {
		timePickerDialog = new StoreTimeSelectDialog(this);
		timePickerDialog.setOnTimeSelectedListener(new StoreTimeSelectDialog.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int hours, int minute) {
				// Both parts are zero-padded, so 9 and 5 become "09:05" when passed to timeResult.
				String h = String.format("%02d", hours);
				final String m = String.format("%02d", minute);
				// A Handler made here uses the Looper of the thread calling onTimeSelected, and
				// loadUrl runs when that thread handles the message.
				final Handler timeHandler = new Handler() {
					public void handleMessage(Message msg) {
						infoWeb.loadUrl("javascript:timeResult('" + msg.obj.toString() + "')");
					};

				};
				Message msg = timeHandler.obtainMessage();
				msg.obj = h + ":" + m;
				msg.sendToTarget();

			}
		});
		webSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page's submit() decides what is sent. Stored data changes only when the page
				// calls submitInfo.
				infoWeb.loadUrl("javascript:submit()");
			}
		});
		dialog = new LoadingTipDialog(this, "加载中...");
	}

	/**
	 * DataUtil posts a ResultInfoBean to the handler. On success the JSON is parsed twice. One
	 * parse fills storeInfoBean for native use. The other produces a JsonElement, which is
	 * serialized again and injected as a JavaScript object literal into initStoreInfo.
	 */
	private void loadStoreInfo(int sid) {
		dialog.setContentText("店铺信息加载中...");
		dialog.show();
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					storeInfoBean = new Gson().fromJson(result.getValue(), StoreInfoBean.class);
					// isAgreement starts true when either online-payment flag equals 1, and the
					// agreement dialog's buttons change it later.
					isAgreement = (storeInfoBean.getIsSupportOnlinePayment() == 1 || storeInfoBean.getIsOutsellSupportOnlinePayment() == 1);
					Gson gson = new Gson();
					JsonElement storeJson = gson.fromJson(result.getValue(), JsonElement.class);
					infoWeb.loadUrl("javascript:initStoreInfo(" + gson.toJson(storeJson) + ")");
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		DataUtil.loadStoreInfoById(ac, handler, sid);
	}

	private void updateStoreSetItem(String storeInfo) {
		// A separate loading dialog is used here instead of the shared field. The isFinishing
		// check keeps the reply from touching it or showing a toast while the activity is closing.
		final LoadingTipDialog dialog = new LoadingTipDialog(this, "信息提交中...");
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing()) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						StoreInfoBean storeInfo = new Gson().fromJson(result.getValue(), StoreInfoBean.class);
						// The entry with the returned store's id is replaced in the shared store
						// list and also set as the current store info. StoreManageActivity shows
						// the change when its adapter next redraws.
						int index = -1;
						for (int i = 0; i < ac.getUserinfo().getStoreList().size(); i++) {
							if (ac.getUserinfo().getStoreList().get(i).getId() == storeInfo.getId()) {
								index = i;
								break;
							}
						}
						ac.getUserinfo().getStoreList().set(index, storeInfo);
						ac.getUserinfo().setStoreInfo(storeInfo);
						UIHelper.ToastMessageCenter(ac, "信息修改成功");
					} else {
						UIHelper.ToastMessageCenter(ac, result.getMessage());
					}
				}
			}
		};
		StoreOrderingSetActivity.this.consoleError(StoreOrderingSetActivity.this, storeInfo);
		DataUtil.updateStoreSetItem(ac, handler, storeInfo);
	}

	/**
	 * Created as a field while the activity is constructed, so it runs on the main thread. It
	 * handles what codes 105 (edit time slot), 106 (payment agreement), 107 (download QR image)
	 * and 108 (regenerate QR image).
	 */
	private Handler jsInterfaceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 105) {
				// msg.obj is the slot string from the page. The edited value is encoded by Gson,
				// so updateTimeSlot receives a quoted, escaped string literal.
				EditTimeSlotDialog dialog = new EditTimeSlotDialog(StoreOrderingSetActivity.this, msg.obj.toString());
				dialog.show();
				dialog.setOnTimeSlotSelectCompleteListener(new EditTimeSlotDialog.OnTimeSlotSelectCompleteListener() {

					@Override
					public void onTimeSlotResult(String value) {
						infoWeb.loadUrl("javascript:updateTimeSlot(" + new Gson().toJson(value) + ")");
					}
				});
			} else if (msg.what == 106) {
				final MyDialog dialog = new MyDialog(StoreOrderingSetActivity.this, "", "示范平台“线上支付”服务协议");
				dialog.setTitle("示范平台“线上支付”服务协议");
				View view = LayoutInflater.from(StoreOrderingSetActivity.this).inflate(R.layout.order_online_payment_agreement_view, null);
				WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				// The content is sized from the default display, so a 1080x1920 screen gives
				// 864x1440.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(display.getWidth() * 4 / 5, display.getHeight() * 3 / 4);
				view.setLayoutParams(lp);

				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.agreement_checkbox);
				WebView webView = (WebView) view.findViewById(R.id.agreement_webView);

				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webView.loadUrl("file:///android_asset/web/onlinePaymentAgreement.html");
				dialog.setContentView(view);
				// Confirm stays disabled until the checkbox is ticked, and unticking disables it
				// again.
				dialog.setConfirmEnabled(false);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						dialog.setConfirmEnabled(checkBox.isChecked());
					}
				});
				// Cancel clears isAgreement and calls the page's notSignAgreement. Confirm only
				// sets the flag and makes no call into the page.
				dialog.setOnCancelListener(new MyDialog.OnCancelListener() {

					@Override
					public void onCancel(View contentView) {
						isAgreement = false;
						infoWeb.loadUrl("javascript:notSignAgreement()");

					}
				});
				dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {

					@Override
					public void onConfirm(View contentView) {
						isAgreement = true;
					}
				});
				dialog.show();
			} else if (msg.what == 107) {
				// Both QR branches do nothing until loadStoreInfo has filled storeInfoBean.
				if (storeInfoBean != null) {
					qrCodeType = (Integer) msg.obj;
					// The download dialog is built once and reused, and only its text changes for
					// each request.
					if (downloadDialog == null) {
						downloadDialog = new MyDialog(StoreOrderingSetActivity.this, "图片下载中...");
						downloadDialog.hiddenTitle();
						downloadDialog.showCancelButtonOnly();
						downloadDialog.setCancelButtonText("关闭");
					}
					// Type 2 picks the takeaway image URL and type 1 the ordering one. The file
					// name is the store name plus a suffix for that type.
					if (qrCodeType == 2) {
						qrCodeUrl = storeInfoBean.getOutsellQrImg();
						qCodeimgName = storeInfoBean.getName() + "_外卖二维码.jpg";
						downloadDialog.setContentText("外卖二维码图片下载中");
					} else if (qrCodeType == 1) {
						qrCodeUrl = storeInfoBean.getVipOrderQrImg();
						qCodeimgName = storeInfoBean.getName() + "_点餐二维码.jpg";
						downloadDialog.setContentText("点餐二维码图片下载中");
					}
					// Without a URL, neither the dialog nor the download thread is started.
					if (qrCodeUrl != null && !qrCodeUrl.equals("")) {
						downloadDialog.show();
						// The runnable reads qrCodeUrl and qCodeimgName from fields, so they must
						// be set before start().
						downLoadThread = new Thread(mdownImgRunnable);
						downLoadThread.start();
					}
				}
			} else if (msg.what == 108) {
				if (storeInfoBean != null) {
					qrCodeType = (Integer) msg.obj;
					final Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							// Inside this reply handler, dialog is the shared loading dialog
							// field, shown just below.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							ResultInfoBean result = (ResultInfoBean) msg.obj;
							if (result.isSuccess()) {
								String url = result.getValue();
								// The new URL is stored on storeInfoBean under the matching type,
								// so a later 107 download uses it. The page is then told through
								// createQrCodeSeccess with the type and the URL quoted by Gson.
								if (qrCodeType == 1) {
									storeInfoBean.setVipOrderQrImg(url);
								} else if (qrCodeType == 2) {
									storeInfoBean.setOutsellQrImg(url);
								}
								infoWeb.loadUrl("javascript:createQrCodeSeccess(" + qrCodeType + "," + new Gson().toJson(url) + ")");
							} else {
								UIHelper.ToastMessageCenter(StoreOrderingSetActivity.this, result.getMessage());
							}
						}
					};
					dialog.setContentText("正在生成二维码...");
					dialog.show();
					DataUtil.refreshOrderQRcode(ac, handler, qrCodeType);
				}
			}
		}
	};

	/**
	 * Exposed to the page as jsObj. Bridge methods run on a WebView thread, not the main thread,
	 * so UI work goes through runOnUiThread or through a what code sent to jsInterfaceHandler.
	 */
	class WebJsInterface extends BaseWebJsInterface {

		public WebJsInterface(Context context) {
			super(context);
		}

		@JavascriptInterface
		public void submitInfo(String storeInfo) {
			updateStoreSetItem(storeInfo);
		}

		@JavascriptInterface
		public void selectTime() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timePickerDialog.show();
				}
			});
		}

		@JavascriptInterface
		public void showToastMsg(String str) {
			UIHelper.ToastMessageCenter(ac, str);
		}

		@JavascriptInterface
		public void editTimeSlot(String value) {
			android.os.Message msg = jsInterfaceHandler.obtainMessage();
			msg.obj = value;
			msg.what = 105;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void onlinPaymentAgreement(String isCheckId, boolean isCheck) {
			android.os.Message msg = jsInterfaceHandler.obtainMessage();
			msg.obj = isCheckId;
			msg.what = 106;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void downLoadQrImg(int type) {
			android.os.Message msg = jsInterfaceHandler.obtainMessage();
			// The int is boxed to Integer, which the 107 and 108 branches unbox with a cast.
			msg.obj = type;
			msg.what = 107;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void createQrImg(int type) {
			android.os.Message msg = jsInterfaceHandler.obtainMessage();
			msg.obj = type;
			msg.what = 108;
			msg.sendToTarget();
		}
	}

	/**
	 * Receives the what 1 message that mdownImgRunnable posts after the file is written, and
	 * updates the dialog on the main thread.
	 */
	private Handler imgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				final String fileUrl = bundle.getString("FILE_PATH");
				String content = bundle.getString("CONTENT");
				// Removes the storage root and slash from the shown path, so /storage/x/qr/a.jpg
				// under root /storage/x shows as qr/a.jpg.
				downloadDialog.setContentText(Html.fromHtml("图片下载成功！文件保存在SD卡，路径为：\n" + fileUrl.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "")));
				// 发送通知
				NotificationUtil notify = new NotificationUtil(StoreOrderingSetActivity.this);
				notify.downLoadQrImgNotify(fileUrl, content);

				final File file = new File(fileUrl);
				if (file != null && file.isFile()) {
					downloadDialog.setConfirmButtonText("打开文件");
					downloadDialog.showConfirmButtonOnly();
					downloadDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {

						@Override
						public void onConfirm(View contentView) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							startActivity(intent);
						}
					});
				}
			}
		};
	};
	/**
	 * 二维码图片下载
	 */
	private Runnable mdownImgRunnable = new Runnable() {
		@Override
		public void run() {
			// The target path is built only when external storage is mounted. Otherwise qrFilePath
			// stays empty and the last else reports it.
			try {
				String qrFilePath = "";
				// sdcard存在
				if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					// 下载图片使用的目录
					String savePath_QR = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.update_qr_path);
					File savePathFile_QR = new File(savePath_QR);
					if (!savePathFile_QR.exists()) {
						savePathFile_QR.mkdirs();
					}
					// update_qr_path is joined to the storage root and then to the image name with
					// no separators added.
					qrFilePath = savePath_QR + qCodeimgName;
				}
				if (qrFilePath != null && !qrFilePath.equals("")) {
					File imgCache = new File(qrFilePath);
					// An older file with the same name is deleted before writing.
					if (imgCache.exists()) {
						imgCache.delete();
					}
					// 获取图片内容
					byte[] imgByte = ImageUtil.getImage(qrCodeUrl);
					if (imgByte != null) {
						// The fetched bytes are decoded and written again as JPEG at quality 80.
						// The finally block closes the stream even if compress throws.
						Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgCache));
						try {
							// 将bitmap压缩成jpg输出到指定的BufferedOutputStream中
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
						} finally {
							bos.close();
						}
						// On success, imgHandler gets the absolute path for the dialog and the
						// relative path for the notification.
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("FILE_PATH", qrFilePath);
						bundle.putString("CONTENT", getString(R.string.update_qr_path) + qCodeimgName);
						msg.setData(bundle);
						imgHandler.sendMessage(msg);
					} else {
						downloadDialog.dismiss();
						UIHelper.ToastMessageCenter(StoreOrderingSetActivity.this, "图片下载失败！");
					}
				} else {
					downloadDialog.dismiss();
					UIHelper.ToastMessageCenter(StoreOrderingSetActivity.this, "无法下载安装文件，请检查SD卡是否挂载");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions, such as write errors, are reported on the UI thread through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						UIHelper.ToastMessageCenter(StoreOrderingSetActivity.this, "图片下载失败！");
					}
				});
			}
		}
	};
}

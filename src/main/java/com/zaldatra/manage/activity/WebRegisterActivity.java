/*
 * Hosts a merchant registration form that runs as a local HTML page in a WebView and connects it
 * to native dialogs, location lookup, image upload and network calls. The page calls methods on
 * the bridge object named jsObj. Most of these post a numbered message to jsInterfaceHandler so
 * that dialogs and requests start on the main thread. Results return to the page as javascript:
 * URLs that call the page's functions, and each string placed in them first passes through
 * escapeJs. A single location fix is reverse geocoded, and its address both fills the form and
 * feeds the point chooser list. After a successful registration the merchant id is kept and
 * returned to the caller when the screen closes.
 */
package com.zaldatra.manage.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.LocationPointInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.EditTimeSlotDialog;
import com.zaldatra.manage.dialog.EditTimeSlotDialog.OnTimeSlotSelectCompleteListener;
import com.zaldatra.manage.dialog.ListItemChooseDialog;
import com.zaldatra.manage.dialog.ListItemChooseDialog.OnDialogItemClickListener;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.dialog.StoreKeyWordInputDialog;
import com.zaldatra.manage.dialog.StoreKeyWordInputDialog.OnInputConfirmListener;
import com.zaldatra.manage.dialog.StoreTimeSelectDialog;
import com.zaldatra.manage.dialog.StoreTimeSelectDialog.OnTimeSelectedListener;
import com.zaldatra.manage.js.BaseWebJsInterface;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.io.File;
import java.util.List;

/**
 * 商家注册界面
 */
public class WebRegisterActivity extends BaseActivity {

	private View back;
	private TextView title;
	private WebView infoWeb;
	private Button webSubmit;

	/**
	 * Shared loading dialog. Message 104 changes its text and shows it, and districtResultHandler
	 * dismisses it when the district answer arrives.
	 */
	private LoadingTipDialog dialog;

	/**
	 * Stays null until registration succeeds; onBackPressed reads it to choose between RESULT_OK
	 * with the id and RESULT_CANCELED.
	 */
	private BusinessInfoBean businessInfo;// 注册通过后的商家信息

	/**
	 * Set just before the camera is launched (message 100) and read in onActivityResult to rebuild
	 * the photo path, so it must survive until the camera returns.
	 */
	private String imgName;// 拍摄图片名称

	private StoreTimeSelectDialog timePickerDialog;// 时间选择对话框

	private StoreKeyWordInputDialog storeKeyWordDialog;// 关键词输入对话框

	private ListItemChooseDialog addressChooseDialog;// 地址选择对话框

	private LocationClient mLocationClient = null;
	// 反地理编码检索
	private GeoCoder mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content_view);
		// The location and geocoder listeners set up here use infoWeb and addressChooseDialog,
		// which initView and initDialog create next. The client itself only starts when the page
		// later calls getLocation.
		initLbs();
		initView();
		initDialog();
	}

	private void initDialog() {
		dialog = new LoadingTipDialog(WebRegisterActivity.this, "加载中...");

		timePickerDialog = new StoreTimeSelectDialog(WebRegisterActivity.this);
		timePickerDialog.setOnTimeSelectedListener(new OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int startHour, int startMinute) {
				// Zero-pads both parts, so 9 and 5 become "09:05". These are plain digits, so no
				// escaping is needed.
				String hourText = String.format("%02d", startHour);
				String minuteText = String.format("%02d", startMinute);
				// 将选择的时间传递到页面
				infoWeb.loadUrl("javascript:timeResult('" + hourText + ":"
						+ minuteText + "')");

			}
		});

		storeKeyWordDialog = new StoreKeyWordInputDialog(
				WebRegisterActivity.this);
		storeKeyWordDialog
				.setOnInputConfirmListener(new OnInputConfirmListener() {

					@Override
					public void onConfirm(List<String> keyWords) {
						// Prefixes each non-empty keyword with a comma: ["a", "", "b"] builds
						// ",a,b", and substring(1) gives "a,b". If there are no non-empty items,
						// the page gets an empty string.
						StringBuilder sb = new StringBuilder();
						for (String item : keyWords) {
							if (!StringUtils.isEmpty(item)) {
								sb.append(",");
								sb.append(item);
							}
						}
						infoWeb.loadUrl("javascript:updateKeyWord('"
								+ escapeJs(sb.length() > 0 ? sb.substring(1) : "")
								+ "')");
					}
				});

		// 选择地址
		addressChooseDialog = new ListItemChooseDialog(
				WebRegisterActivity.this, "位置选择");
		addressChooseDialog
				.setOnDialogItemClickListener(new OnDialogItemClickListener() {

					@Override
					public void onItemClick(Object value, int pos) {
						// List items come from DataUtil.getPointInfo on the last reverse geocode
						// result. Address and name are joined with no separator into one escaped
						// string, while latitude and longitude are written as number literals.
						LocationPointInfoBean pointInfo = (LocationPointInfoBean) value;
						String address = pointInfo.getAddress();
						String title = pointInfo.getName();
						double latitude = pointInfo.getLatitude();
						double longitude = pointInfo.getLongitude();
						infoWeb.loadUrl("javascript:updateAddressPoint("
								+ ("'" + escapeJs(address + title) + "'," + latitude + "," + longitude)
								+ ")");
					}
				});
	}

	private void initLbs() {
		// 初始化反地理编码相应信息
		mSearch = GeoCoder.newInstance();
		// 设置地理编码检索监听者
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				AddressComponent addressComponent = result.getAddressDetail();
				// A null address detail counts as a failed lookup. It is reported through
				// getLocationFailure, and the point list is left as it was.
				if (addressComponent == null) {
					infoWeb.loadUrl("javascript:getLocationFailure()");
				} else {
					// Refreshes the choices shown when the page calls chooseOtherPoint, so that
					// list follows the latest fix.
					addressChooseDialog.setListData(DataUtil
							.getPointInfo(result));
					StringBuilder outputInfo = new StringBuilder();
					outputInfo.append("\n");
					outputInfo.append("BusinessCircle:"
							+ result.getBusinessCircle());
					outputInfo.append("\nprovince:" + addressComponent.province);
					outputInfo.append("\ncity:" + addressComponent.city);
					outputInfo.append("\nDistrict:" + addressComponent.district);
					outputInfo.append("\nstreet:" + addressComponent.street);
					outputInfo.append("\nstreetNumber:"
							+ addressComponent.streetNumber);
					consoleError(this, outputInfo.toString());

					// Arguments for updateAddress are province, city, one string of district,
					// street and first POI name run together, business circle, latitude, longitude
					// and whether a POI was found. For P, C, D, S, X and circle B this yields
					// 'P','C','DSX','B',lat,lng,true.
					StringBuilder sb = new StringBuilder();
					sb.append("'");
					sb.append(escapeJs(addressComponent.province));
					sb.append("','");
					sb.append(escapeJs(addressComponent.city));
					sb.append("','");
					sb.append(escapeJs(addressComponent.district));
					sb.append(escapeJs(addressComponent.street));

					// The POI name is appended only for a non-empty list, and the trailing boolean
					// repeats the same test.
					if (result.getPoiList() != null
							&& result.getPoiList().size() > 0) {
						sb.append(escapeJs(result.getPoiList().get(0).name));
					}

					sb.append("','");
					sb.append(escapeJs(result.getBusinessCircle()));
					sb.append("',");
					sb.append(result.getLocation().latitude);
					sb.append(",");
					sb.append(result.getLocation().longitude);
					sb.append(",");
					sb.append(result.getPoiList() != null
							&& result.getPoiList().size() > 0);
					consoleError(this, sb.toString());
					// 传递到页面以完成地址填写
					infoWeb.loadUrl("javascript:updateAddress("
							+ sb.toString() + ")");
				}
			}
		});

		// With a scan span of 0, each start or requestLocation gives one fix rather than periodic
		// updates. Address text is taken from the reverse geocoder instead.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的位置是百度坐标系
		option.setScanSpan(0);// 设置0是单次定位，大于0是定时定位
		option.setIsNeedAddress(false);// 不需要地址
		option.setOpenGps(true);// 使用gps
		// 获得到LocationClient类的实例
		mLocationClient = new LocationClient(getApplicationContext());
		// 配置定位SDK各配置参数
		mLocationClient.setLocOption(option);
		// 注册定位监听者
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes that arrive while the activity is finishing are dropped, so no geocode
				// request is sent for a closing screen.
				if (location != null && !isFinishing()) {
					StringBuffer sb = new StringBuffer();
					sb.append("time : ");
					sb.append(location.getTime());
					sb.append("\nerror code : ");
					sb.append(location.getLocType());
					sb.append("\nlatitude : ");
					sb.append(location.getLatitude());
					sb.append("\nlontitude : ");
					sb.append(location.getLongitude());
					sb.append("\nradius : ");
					sb.append(location.getRadius());
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						sb.append("\nspeed : ");
						sb.append(location.getSpeed());
						sb.append("\nsatellite : ");
						sb.append(location.getSatelliteNumber());
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						sb.append("\naddr : ");
						sb.append(location.getAddrStr());
					}
					consoleError(this, sb.toString());
					// The answer arrives in onGetReverseGeoCodeResult above, which updates the
					// page.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(new LatLng(location.getLatitude(),
									location.getLongitude())));
				}
			}
		});
	}

	private void initView() {
		back = findViewById(R.id.common_title_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		title = (TextView) findViewById(R.id.common_title_name);
		title.setText("商家注册");

		webSubmit = (Button) findViewById(R.id.main_webView_submit);
		infoWeb = (WebView) findViewById(R.id.main_webView);
		infoWeb.getSettings().setAllowFileAccess(true);
		// JavaScript must be on for the page's scripts and for every javascript: URL this class
		// loads. The page reaches WebJsInterface under the name jsObj.
		infoWeb.getSettings().setJavaScriptEnabled(true);
		infoWeb.addJavascriptInterface(new WebJsInterface(this), "jsObj");
		infoWeb.loadUrl("file:///android_asset/web/register.html");
		infoWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				loadProvinceInfo();
				loadIndustryInfo();
			}
		});

		webSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 提交信息
				infoWeb.loadUrl("javascript:submitInfo()");
			}
		});
	}

	/**
	 * Shows its own loading dialog and passes a handler to DataUtil. The handler expects msg.obj
	 * to be a ResultInfoBean, then forwards the escaped value to the page or toasts the error.
	 * loadIndustryInfo below follows the same pattern.
	 */
	private void loadProvinceInfo() {
		final LoadingTipDialog tipDialog = new LoadingTipDialog(this,
				"加载省市信息中...");
		tipDialog.show();
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Skipped while the activity is finishing, so neither the dialog nor the page is
				// touched after exit.
				if (!isFinishing()) {
					if (tipDialog.isShowing()) {
						tipDialog.dismiss();
					}

					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						infoWeb.loadUrl("javascript:loadProvinceInfo('"
								+ escapeJs(result.getValue()) + "')");
					} else {
						UIHelper.ToastMessageCenter(ac, result.getMessage());
					}
				}
			}
		};

		DataUtil.loadProvinceInfo(ac, handler);
	}

	private void loadIndustryInfo() {
		final LoadingTipDialog tipDialog = new LoadingTipDialog(this,
				"加载店铺类别信息中...");
		tipDialog.show();
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing()) {
					if (tipDialog.isShowing()) {
						tipDialog.dismiss();
					}

					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						infoWeb.loadUrl("javascript:loadIndustryInfo('"
								+ escapeJs(result.getValue()) + "')");
					} else {
						UIHelper.ToastMessageCenter(ac, result.getMessage());
					}
				}
			}
		};

		DataUtil.loadIndustryInfo(ac, handler);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%'
					|| c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled camera or picker leaves the page
		// unchanged.
		if (resultCode == RESULT_OK) {
			String path = "";// 图片路径
			// Any other request code leaves path empty, which leads to the "image not found" toast
			// below.
			switch (requestCode) {
			case UIHelper.REQUEST_CAMERA:// 拍照
				path = ImageUtil.getCameraImgDir(ac) + File.separator + imgName;
				break;
			case UIHelper.REQUEST_PHOTOS:// 相册选图
				path = ImageUtil.getPickedImagePath(this, data.getData());
				break;
			}

			final String uploadPath = path;
			// Compression runs on a new thread, and its result is posted to uploadImgHandler on
			// the main thread, where the page is updated and the upload starts.
			if (uploadPath != null && !uploadPath.equals("") && new File(uploadPath).exists()) {
				// 上传图片
				new Thread() {
					public void run() {
						Message msg = uploadImgHandler.obtainMessage();
						msg.obj = ImageUtil.compressUploadImg(uploadPath);
						msg.sendToTarget();
					};
				}.start();
			} else {
				UIHelper.ToastMessage(this, "图片找不到");
			}
		}
	}

	/**
	 * Receives the answer to a district load started by message 104.
	 */
	private Handler districtResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					infoWeb.loadUrl("javascript:updateDistrictInfo('"
							+ escapeJs(result.getValue()) + "')");
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		}
	};

	// 图片上传
	private Handler uploadImgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds the compressed image path. setImg shows it at once, before the upload
			// result is known.
			final String imgPath = msg.obj.toString();
			// 替换为压缩后的图片
			infoWeb.loadUrl("javascript:setImg('" + escapeJs(imgPath) + "',true)");
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// The compressed copy is deleted only once the upload has answered, whatever
					// the outcome. On success the page still receives its path together with the
					// server's value.
					new File(imgPath).delete();// 删除压缩过的图片
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						UIHelper.ToastMessageCenter(ac, "图片上传成功");
						// 在标记图片
						infoWeb.loadUrl("javascript:imgUploadComplete('"
								+ escapeJs(imgPath) + "','" + escapeJs(result.getValue()) + "')");
					} else {
						UIHelper.ToastMessageCenter(ac, "上传图片失败");
						infoWeb.loadUrl("javascript:imgUploadFailure()");
					}
				}

			};
			DataUtil.uploadImgFile(ac, handler, imgPath);
		};
	};

	/**
	 * The page calls these methods through jsObj on the WebView's background bridge thread, so
	 * most of them only post a numbered message to jsInterfaceHandler: 100 camera, 101 time
	 * picker, 102 keyword editor, 103 point chooser, 104 district load, 105 submit, 106 time slot
	 * editor, 107 check code.
	 */
	class WebJsInterface extends BaseWebJsInterface {

		public WebJsInterface(Context context) {
			super(context);
		}

		@JavascriptInterface
		public void choosePhoto() {
			UIHelper.startPhotosActivity(WebRegisterActivity.this);
		}

		@JavascriptInterface
		public void camera() {
			jsInterfaceHandler.sendEmptyMessage(100);
		}

		@JavascriptInterface
		public void submitInfo(String busInfo, String password, String phone,
				String checkCode) {
			// The four form values travel in a Bundle, and case 105 reads them back under the same
			// keys.
			Message msg = jsInterfaceHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("busInfo", busInfo);
			bundle.putString("password", password);
			bundle.putString("phone", phone);
			bundle.putString("checkCode", checkCode);
			msg.setData(bundle);
			msg.what = 105;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void showToastMsg(String value) {
			UIHelper.ToastMessageCenter(ac, value);
		}

		@JavascriptInterface
		public void loadDistrictInfo(int cityId) {
			Message msg = jsInterfaceHandler.obtainMessage();
			msg.what = 104;
			msg.arg1 = cityId;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void selectTime() {
			jsInterfaceHandler.sendEmptyMessage(101);
		}

		@JavascriptInterface
		public void getLocation() {
			// The first call starts the client; later calls ask the already running client for a
			// new fix.
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			} else {
				mLocationClient.requestLocation();
			}
		}

		@JavascriptInterface
		public void keyWordEdit(String value) {
			Message msg = jsInterfaceHandler.obtainMessage();
			msg.what = 102;
			msg.obj = value;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void chooseOtherPoint() {
			jsInterfaceHandler.sendEmptyMessage(103);
		}
		
		@JavascriptInterface
		public void editTimeSlot(String value){
			Message msg = jsInterfaceHandler.obtainMessage();
			msg.obj = value;
			msg.what = 106;
			msg.sendToTarget();
		}
		
		@JavascriptInterface
		public void getCheckCode(String phone){
			Message msg = jsInterfaceHandler.obtainMessage();
			msg.obj = phone;
			msg.what = 107;
			msg.sendToTarget();
		}

		/**
		 * Built along with the bridge object in initView on the main thread, so every case below
		 * runs there.
		 */
		private Handler jsInterfaceHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					// A fresh name is made for each shot and kept in imgName for onActivityResult.
					imgName = ImageUtil.getCameraImgName();
					UIHelper.startCameraActivity(WebRegisterActivity.this,
							imgName);
					break;
				case 101:
					timePickerDialog.show();
					break;
				case 102:
					// Preloads the editor with the page's current keywords before showing it.
					storeKeyWordDialog.setData(msg.obj.toString());
					storeKeyWordDialog.show();
					break;
				case 103:
					addressChooseDialog.show();
					break;
				case 104:
					dialog.setContentText("商圈信息加载中...");
					dialog.show();
					DataUtil.loadDistrictInfo(ac, districtResultHandler,
							msg.arg1);
					break;
				case 105:
					Bundle bundle = msg.getData();
					addBusInfo(bundle.getString("busInfo"),
							bundle.getString("password"),
							bundle.getString("phone"), bundle.getString("checkCode"));
					break;
				case 106:
					// This local named dialog hides the activity's dialog field until the end of
					// the switch block. Any later case that needs the field must write
					// WebRegisterActivity.this.dialog.
					EditTimeSlotDialog dialog = new EditTimeSlotDialog(WebRegisterActivity.this, msg.obj.toString());
					dialog.show();
					dialog.setOnTimeSlotSelectCompleteListener(new OnTimeSlotSelectCompleteListener() {
						
						@Override
						public void onTimeSlotResult(String result) {
							infoWeb.loadUrl("javascript:updateTimeSlot('"+escapeJs(result)+"')");
						}
					});
					break;
				case 107:
					final LoadingTipDialog tipDialog = new LoadingTipDialog(
							WebRegisterActivity.this, "校验码获取中...");
					tipDialog.show();
					// On success the page's updateGetCheckCodeButton is called; on failure the
					// server message is shown.
					Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							if (!isFinishing()) {
								if (tipDialog.isShowing()) {
									tipDialog.dismiss();
								}

								ResultInfoBean result = (ResultInfoBean) msg.obj;
								if (result.isSuccess()) {
									infoWeb.loadUrl("javascript:updateGetCheckCodeButton()");
								} else {
									UIHelper.ToastMessageCenter(ac, result.getMessage());
								}
							}
						}
					};
					DataUtil.getCheckCode(ac, handler, msg.obj.toString());
					break;
				}
			};
		};

		/**
		 * On success the JSON value is parsed into businessInfo, and a one-button dialog shows the
		 * new id. Dismissing that dialog calls onBackPressed, which hands the id to the caller.
		 */
		private void addBusInfo(String busInfo, String password, String phone, String checkCode) {
			final LoadingTipDialog dialog = new LoadingTipDialog(
					WebRegisterActivity.this, "商家注册信息提交中...");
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
							// 商家注册成功
							businessInfo = new Gson().fromJson(
									result.getValue(), BusinessInfoBean.class);
							String html = getString(
									R.string.register_success_info,
									businessInfo.getId());
							MyDialog sysDialog = new MyDialog(
									WebRegisterActivity.this, "");
							sysDialog.setContentText(Html.fromHtml(html));
							sysDialog.setTextGravity(Gravity.LEFT);
							sysDialog.showConfirmButtonOnly();
							sysDialog.setConfirmButtonText("立即登陆");
							sysDialog
									.setOnDismissListener(new OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											onBackPressed();
										}
									});
							sysDialog.show();
						} else {
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				}
			};

			consoleError(this, busInfo);
			DataUtil.addBusinessInfo(ac, handler, busInfo, password, phone, checkCode);
		}
	}

	@Override
	public void onBackPressed() {
		// The caller receives biz_id with RESULT_OK only after a successful registration;
		// otherwise it gets RESULT_CANCELED.
		if (businessInfo != null) {
			Intent intent = new Intent();
			intent.putExtra("biz_id", businessInfo.getId());
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// 释放检索模块
		mSearch.destroy();
		// Stops the location client so that no further fixes start geocode requests for the
		// destroyed page.
		mLocationClient.stop();
		super.onDestroy();
	}

}

/*
 * Runs an add-or-edit store form whose fields live in a local HTML page inside a WebView. Java and
 * the page talk both ways: the page calls Java through the "jsObj" bridge, and Java calls page
 * functions by loading "javascript:" URLs. Location fixes are turned into addresses by reverse
 * geocoding and pushed to the page. Dialogs collect times, keywords, time slots and map points.
 * Server calls go through DataUtil, which replies to a Handler with a ResultInfoBean in msg.obj.
 * Picked or captured photos are compressed off the main thread, then uploaded.
 */
package com.zaldatra.manage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.LocationPointInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.bean.UserInfoBean.UserAuthority;
import com.zaldatra.manage.dialog.EditTimeSlotDialog;
import com.zaldatra.manage.dialog.EditTimeSlotDialog.OnTimeSlotSelectCompleteListener;
import com.zaldatra.manage.dialog.ListItemChooseDialog;
import com.zaldatra.manage.dialog.ListItemChooseDialog.OnDialogItemClickListener;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.dialog.MyDialog.OnConfirmListener;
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

public class AddStoreInfoActivity extends BaseActivity {
	private WebView infoWeb;
	private Button webSubmit;
	private View back;
	private TextView title, titleRight;
	/**
	 * Set just before the camera starts (JS_CAMERA). onActivityResult reads it back to rebuild the
	 * photo path under the camera image folder, so it must keep its value between those two steps.
	 */
	private String imgName;
	private StoreKeyWordInputDialog storeKeyWordDialog;
	private LoadingTipDialog tipDialog;
	private ListItemChooseDialog addressChooseDialog;
	private StoreTimeSelectDialog timePickerDialog;
	// 定位相关
	private LocationClient mLocationClient = null;
	// 地理编码检索相关
	private GeoCoder mSearch = null;
	/**
	 * Attached only in edit mode (non-zero store_id). Without DEL_STORE authority it only shows a
	 * toast. Otherwise it asks for confirmation, shows the loading dialog and calls
	 * DataUtil.delStoreInfo. The reply handler closes the dialog, and on success it sets the
	 * result code and finishes so the caller learns the store is gone.
	 */
	private OnClickListener delOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ac.getUserinfo()!=null && ac.getUserinfo().isHadAuthority(UserAuthority.DEL_STORE)) {
				MyDialog dialog = new MyDialog(AddStoreInfoActivity.this, "删除后将无法查看该店铺的所有数据", "确定删除店铺?");
				dialog.setOnConfirmListener(new OnConfirmListener() {
					@Override
					public void onConfirm(View contentView) {
						@SuppressLint("HandlerLeak")
						Handler handler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								if (tipDialog.isShowing())
									tipDialog.dismiss();
								ResultInfoBean result = (ResultInfoBean) msg.obj;
								if (result.isSuccess()) {
									UIHelper.ToastMessageCenter(ac, "店铺删除成功");
									// 店铺已删除的返回码
									setResult(65605);
									finish();
								} else {
									UIHelper.ToastMessage(AddStoreInfoActivity.this, result.getMessage());
								}
							};
						};
						tipDialog.setContentText("删除店铺中...");
						tipDialog.show();
						DataUtil.delStoreInfo(ac, handler);
					}
				});
				dialog.show();
			}else{
				UIHelper.ToastMessageCenter(AddStoreInfoActivity.this, getString(R.string.user_not_authority_tip));
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content_view);
		// Order matters here. initView may call mLocationClient.start(), so the client must
		// already exist. initDialog attaches a listener to webSubmit, which initView looks up.
		initLbs();
		initView();
		initDialog();
	}

	private void initDialog() {
		timePickerDialog = new StoreTimeSelectDialog(AddStoreInfoActivity.this);
		timePickerDialog.setOnTimeSelectedListener(new OnTimeSelectedListener() {
			
			@Override
			public void onTimeSelected(int hours, int minute) {
				// Zero-pads both parts, so 9 and 5 become "09:05". The string goes through
				// timeHandler, which passes it to the page's timeResult.
				String h = String.format("%02d", hours);
				String m = String.format("%02d", minute);
				Message msg = timeHandler.obtainMessage();
				msg.obj = h+":"+m;
				msg.sendToTarget();
			}
		});
		
		webSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The native button only triggers the page's submit(). Store data comes back to
				// Java only through the bridge's submitInfo.
				infoWeb.loadUrl("javascript:submit()");
			}
		});
		tipDialog = new LoadingTipDialog(AddStoreInfoActivity.this, "加载中...");
		storeKeyWordDialog = new StoreKeyWordInputDialog(AddStoreInfoActivity.this);
		storeKeyWordDialog.setOnInputConfirmListener(new OnInputConfirmListener() {
			@Override
			public void onConfirm(List<String> keyWords) {
				// Joins the non-empty keywords with a comma in front of each, then drops the first
				// character. For example, ["a","","b"] gives ",a,b" and then "a,b". An empty list
				// gives "". Gson.toJson turns the result into a quoted, escaped JS string literal.
				StringBuilder sb = new StringBuilder();
				for (String str : keyWords) {
					if (!StringUtils.isEmpty(str)) {
						sb.append(",");
						sb.append(str);
					}
				}
				infoWeb.loadUrl("javascript:updateKeyWord(" + new Gson().toJson(sb.length() > 0 ? sb.substring(1) : "") + ")");
			}
		});
		addressChooseDialog = new ListItemChooseDialog(AddStoreInfoActivity.this, "位置选择");
		addressChooseDialog.setOnDialogItemClickListener(new OnDialogItemClickListener() {
			
			@Override
			public void onItemClick(Object obj, int position) {
				LocationPointInfoBean info = (LocationPointInfoBean)obj;
				String address = info.getAddress();
				String name = info.getName();
				double latitude = info.getLatitude();
				double longitude = info.getLongitude();
				
				// Sends one quoted string made of the address followed by the point name, then the
				// latitude and longitude as bare numbers.
				infoWeb.loadUrl("javascript:updateAddressPoint("
				+ "'" + address + name + "'"
						+ "," + latitude + "," + longitude+")");
			}
		});
	}

	private void initLbs() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				consoleError(this, result.getAddress());
				AddressComponent addressComponent = result.getAddressDetail();
				if (addressComponent == null) {
					// With no address detail the page is told the lookup failed, and the
					// point-choice list keeps its earlier contents.
					infoWeb.loadUrl("javascript:getLocationFailure()");
				} else {
					// Refreshes the "other point" dialog with points from this result, so that
					// choice always reflects the latest fix.
					addressChooseDialog.setListData(DataUtil.getPointInfo(result));
					String str = "\nBusinessCircle:" + result.getBusinessCircle() + "\nprovince:" + addressComponent.province + "\ncity:" + addressComponent.city
							+ "\nDistrict:" + addressComponent.district + "\nstreet:" + addressComponent.street + "\nstreetNumber:" + addressComponent.streetNumber;
					consoleError(this, str);
					// Builds seven arguments: 'province','city','district+street+first POI
					// name','business circle',lat,lng,hasPoi. For example, province P, city C,
					// district D, street S and first POI N give 'P','C','DSN','B',lat,lng,true.
					// With no POIs the third argument is just "DS" and the last is false.
					StringBuilder sb = new StringBuilder();
					sb.append("'");
					sb.append(addressComponent.province);
					sb.append("','");
					sb.append(addressComponent.city);
					sb.append("','");
					sb.append(addressComponent.district);
					sb.append(addressComponent.street);
					if(result.getPoiList()!=null && result.getPoiList().size()>0){
						PoiInfo poiInfo = result.getPoiList().get(0);
						sb.append(poiInfo.name);
					}
					sb.append("','");
					sb.append(result.getBusinessCircle());
					sb.append("',");
					sb.append(result.getLocation().latitude);
					sb.append(",");
					sb.append(result.getLocation().longitude);
					sb.append(",");
					sb.append(result.getPoiList()!=null && result.getPoiList().size()>0);
					infoWeb.loadUrl("javascript:updateAddress(" + sb.toString() + ")");
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(0);// 只定位一次
		option.setIsNeedAddress(false);// 不需要地址信息
		option.setOpenGps(true);// 打开gps
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// One reverse geocode per fix. A null fix is ignored, so the page gets no address
				// callback for it.
				if (location != null) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
				}
			}
		});
	}

	private void initView() {
		Intent data = getIntent();
		// A missing or 0 store_id means a new store; any other id means editing that store. Only a
		// new store starts locating at once.
		final int sid = data.getIntExtra("store_id", 0);
		back = findViewById(R.id.common_title_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.common_title_name);
		titleRight = (TextView) findViewById(R.id.main_title_right);

		if (sid == 0) {
			title.setText("新增店铺");
			mLocationClient.start();
			titleRight.setVisibility(View.GONE);
		} else {
			title.setText("修改店铺");
			titleRight.setText("删除");
			titleRight.setOnClickListener(delOnclickListener);
			titleRight.setVisibility(View.VISIBLE);
		}
		webSubmit = (Button) findViewById(R.id.main_webView_submit);
		infoWeb = (WebView) findViewById(R.id.main_webView);
		WebSettings webSettings = infoWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// Exposes WebJsInterface to the page under the name "jsObj". Its annotated methods are the
		// only entry points from page script to Java.
		infoWeb.addJavascriptInterface(new WebJsInterface(this), "jsObj");
		infoWeb.loadUrl("file:///android_asset/web/newStore.html");
		infoWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Data is pushed only after the page finishes loading, so its JS functions exist.
				// In edit mode, province and industry lists load after the store itself loads. A
				// new store gets a default order of the current store count plus one (3 stores
				// gives 4), or 1 without a store list, and then the user's province and city.
				if (sid > 0) {
					loadStoreInfo(sid);
				} else {
					if(ac.getUserinfo()!=null && ac.getUserinfo().getStoreList()!=null)
						infoWeb.loadUrl("javascript:initOrder(" + (ac.getUserinfo().getStoreList().size()+1) + ")");
					else
						infoWeb.loadUrl("javascript:initOrder(" + 1 + ")");
					if (ac.getUserinfo() != null) {
						ac.getUserinfo().getStoreList().size();
						infoWeb.loadUrl("javascript:initBusinessCity(" + ac.getUserinfo().getBib().getProvinceId() + "," + ac.getUserinfo().getBib().getCityId() + ")");
					}
					loadProvinceInfo();
					loadIndustryInfo();
				}
			}
		});
		infoWeb.setWebChromeClient(new WebChromeClient(){
			  @Override
			  public boolean onJsAlert(WebView view, String url,
					  String message, JsResult result) {
				  // Page alerts are logged, and the default alert handling still runs.
				  consoleError(this, message);
				  return super.onJsAlert(view, url, message, result);
			  }

		}
	);
	}

	/**
	 * The loading dialog is shared, so each load replaces its text. On success the store value
	 * goes into initStoreInfo unquoted, so it reaches the page as a JS literal rather than a
	 * string. Province and industry lists load only after that success.
	 */
	private void loadStoreInfo(int sid) {
		tipDialog.setContentText("店铺信息加载中...");
		tipDialog.show();
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (tipDialog.isShowing())
					tipDialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					infoWeb.loadUrl("javascript:initStoreInfo(" + result.getValue() + ")");
					loadProvinceInfo();
					loadIndustryInfo();
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		DataUtil.loadStoreInfoById(ac, handler,sid);
	}

	private void loadIndustryInfo() {
		tipDialog.setContentText("加载店铺类别信息中...");
		tipDialog.show();
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The reply can arrive after the activity has started closing; in that case the
				// web view and dialog are left untouched.
				if (!isFinishing()) {
					if (tipDialog.isShowing())
						tipDialog.dismiss();
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						infoWeb.loadUrl("javascript:loadIndustryInfo('" + result.getValue() + "')");
					} else {
						UIHelper.ToastMessageCenter(ac, result.getMessage());
					}
				}
			}
		};
		DataUtil.loadIndustryInfo(ac, handler);
	}

	private void loadProvinceInfo() {
		tipDialog.setContentText("城市信息加载中...");
		tipDialog.show();
		
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (tipDialog.isShowing())
					tipDialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					// The value is wrapped in single quotes, so the page receives it as a string
					// to parse.
					infoWeb.loadUrl("javascript:loadProvinceInfo('" + result.getValue() + "')");
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		DataUtil.loadProvinceInfo(ac, handler);
	}

	/**
	 * Bridge methods run on a WebView thread, not the main thread. Methods that show dialogs or
	 * touch the web view therefore post a message to jsInterfaceHandler instead of acting
	 * directly.
	 */
	class WebJsInterface extends BaseWebJsInterface {

		public WebJsInterface(Context context) {
			super(context);
		}

		@JavascriptInterface
		public void choosePhoto() {
			UIHelper.startPhotosActivity(AddStoreInfoActivity.this);
		}

		@JavascriptInterface
		public void camera() {
			// The camera start is posted to the main thread, where imgName is also assigned.
			jsInterfaceHandler.sendEmptyMessage(JS_CAMERA);
		}

		@JavascriptInterface
		public void submitInfo(String storeInfo, boolean isNew) {
			Message msg = jsInterfaceHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("storeInfo", storeInfo);
			data.putBoolean("isNew", isNew);
			msg.setData(data);
			msg.what = JS_UPDATE_STORE_INFO;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void loadDistrictInfo(int cityId) {
			Message msg = jsInterfaceHandler.obtainMessage();
			msg.what = JS_DISTRICT;
			// The city id rides in arg1, so no object needs to be attached.
			msg.arg1 = cityId;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void selectTime() {
			jsInterfaceHandler.sendEmptyMessage(JS_SELECT_TIME);
		}

		@JavascriptInterface
		public void showToastMsg(String msg) {
			UIHelper.ToastMessageCenter(ac, msg);
		}

		@JavascriptInterface
		public void getLocation() {
			// The first call starts the client, which delivers one fix because the scan span is 0.
			// Later calls ask the running client for another fix.
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			} else {
				mLocationClient.requestLocation();
			}
		}

		@JavascriptInterface
		public void keyWordEdit(String value) {
			Message msg = jsInterfaceHandler.obtainMessage();
			msg.what = JS_KEY_WORD_EDIT;
			msg.obj = value;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void editTimeSlot(String str) {
			Message msg = jsInterfaceHandler.obtainMessage();
			msg.obj = str;
			msg.what = JS_EDIT_TIME_SLOT;
			msg.sendToTarget();
		}

		@JavascriptInterface
		public void chooseOtherPoint() {
			jsInterfaceHandler.sendEmptyMessage(JS_OTHER_POINT_CHOOSE);
		}

		@JavascriptInterface
		public void tip(String str) {
			UIHelper.ToastMessageCenter(ac, str);
		}

		/**
		 * On success the server's JSON is parsed into a StoreInfoBean. An edit replaces the entry
		 * with the same id in the cached store list, updates the current store and stays on the
		 * form. A new store is appended to the list and the screen closes.
		 */
		private void updateStoreInfo(String storeInfo, boolean isNew) {
			tipDialog.setContentText("店铺信息提交中...");
			tipDialog.show();
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (!isFinishing()) {
						if (tipDialog.isShowing())
							tipDialog.dismiss();
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if (result.isSuccess()) {
							StoreInfoBean sib = new Gson().fromJson(result.getValue(), StoreInfoBean.class);
							if (!isNew) {
								int index = -1;
								// Linear search of the cached list for the entry whose id matches
								// the returned store.
								for (int j = 0; j < ac.getUserinfo().getStoreList().size(); j++) {
									if (ac.getUserinfo().getStoreList().get(j).getId() == sib.getId()) {
										index = j;
										break;
									}
								}
								ac.getUserinfo().getStoreList().set(index, sib);
								ac.getUserinfo().setStoreInfo(sib);
								UIHelper.ToastMessageCenter(ac, "店铺信息修改成功");
							} else {
								ac.getUserinfo().getStoreList().add(sib);
								UIHelper.ToastMessageCenter(ac, "店铺信息新增成功");
								finish();
							}
						} else {
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				}
			};
			consoleError(this, storeInfo);
			if (isNew)
				DataUtil.addStoreInfo(ac, handler, storeInfo);
			else
				DataUtil.updateStoreInfo(ac, handler, storeInfo);
		}

		/**
		 * Message codes used only between the bridge methods and jsInterfaceHandler.
		 */
		private final static int JS_CAMERA = 100;
		private final static int JS_SELECT_TIME = 101;
		private final static int JS_KEY_WORD_EDIT = 102;
		private final static int JS_OTHER_POINT_CHOOSE = 103;
		private final static int JS_DISTRICT = 104;
		private final static int JS_EDIT_TIME_SLOT = 105;
		private final static int JS_UPDATE_STORE_INFO = 106;
		/**
		 * Created together with this bridge object in initView on the main thread, so its messages
		 * are handled there. Nothing runs once the activity is finishing.
		 */
		private Handler jsInterfaceHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (!isFinishing()) {
					switch (msg.what) {
					case JS_CAMERA:
						// A fresh name is generated for each shot. onActivityResult rebuilds the
						// full path from it.
						imgName = ImageUtil.getCameraImgName();
						UIHelper.startCameraActivity(AddStoreInfoActivity.this, imgName);
						break;
					case JS_SELECT_TIME:
						timePickerDialog.show();
						break;
					case JS_KEY_WORD_EDIT:
						storeKeyWordDialog.setData(msg.obj.toString());
						storeKeyWordDialog.show();
						break;
					case JS_OTHER_POINT_CHOOSE:
						addressChooseDialog.show();
						break;
					case JS_DISTRICT:
						tipDialog.setContentText("商圈信息加载中...");
						tipDialog.show();
						// The reply goes to districtResultHandler, which closes the loading dialog
						// opened here.
						DataUtil.loadDistrictInfo(ac, districtResultHandler, msg.arg1);
						break;
					case JS_EDIT_TIME_SLOT:
						// A new dialog is built for each request, seeded with the page's current
						// slot text. The edited slot is sent back through updateTimeSlot.
						EditTimeSlotDialog dialog = new EditTimeSlotDialog(AddStoreInfoActivity.this, msg.obj.toString());
						dialog.show();
						dialog.setOnTimeSlotSelectCompleteListener(new OnTimeSlotSelectCompleteListener() {
							
							@Override
							public void onTimeSlotResult(String str) {
								infoWeb.loadUrl("javascript:updateTimeSlot('" + str + "')");
							}
						});
						break;
					case JS_UPDATE_STORE_INFO:
						Bundle data = msg.getData();
						updateStoreInfo(data.getString("storeInfo"), data.getBoolean("isNew"));
						break;
					}
				}
			};
		};
	}
	
	
	/**
	 * Receives the "HH:mm" string built in the time picker callback and hands it to the page.
	 */
	private Handler timeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			infoWeb.loadUrl("javascript:timeResult('"+msg.obj.toString()+"')");
		}
	};
	/**
	 * Runs on the main thread with the compressed image path. The page previews the image first
	 * through setImg(path,true). The upload reply then reports success with both the local path
	 * and the server value, so the page can match them, or reports failure.
	 */
	private Handler uploadImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final String imgPath = msg.obj.toString();
			infoWeb.loadUrl("javascript:setImg('" + imgPath + "',true)");
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// The compressed file is deleted after either outcome, so each upload leaves
					// no file behind.
					new File(imgPath).delete();
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if (result.isSuccess()) {
						UIHelper.ToastMessageCenter(ac, "图片上传成功");
						infoWeb.loadUrl("javascript:imgUploadComplete('" + imgPath + "','" + result.getValue() + "')");
					} else {
						UIHelper.ToastMessageCenter(ac, "上传图片失败");
						infoWeb.loadUrl("javascript:imgUploadFailure()");
					}
				}
			};
			DataUtil.uploadImgFile(ac, handler, imgPath);
		}
	};
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled. Any other request code leaves imgPath as "",
		// and the existence check below then returns without uploading.
		if (resultCode == RESULT_OK) {
			String imgPath = "";
			switch (requestCode) {
			// 从相册选择
			case UIHelper.REQUEST_PHOTOS:
				imgPath = ImageUtil.getPickedImagePath(this, data.getData());
				break;
			// 拍照
			case UIHelper.REQUEST_CAMERA:
				// Rebuilds the photo path from the camera folder and the name saved when the
				// camera started.
				imgPath = ImageUtil.getCameraImgDir(ac) + File.separator + imgName;
				break;
			}
			// Stops when the path is null, empty or points to no file, for example when a gallery
			// pick cannot be resolved to a path.
			if (imgPath == null || imgPath.equals("") || !new File(imgPath).exists())
				return;
			final String str = imgPath;
			// Compression runs off the main thread. Its output path is handed to uploadImgHandler
			// on the main thread.
			new Thread() {
				@Override
				public void run() {
					Message msg = uploadImgHandler.obtainMessage();
					msg.obj = ImageUtil.compressUploadImg(str);
					msg.sendToTarget();
				}
			}.start();
		}
	}

	/**
	 * Handles business-district replies for JS_DISTRICT requests. It closes the loading dialog,
	 * then forwards the JSON or shows the server message.
	 */
	private Handler districtResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (tipDialog.isShowing())
				tipDialog.dismiss();
			ResultInfoBean result = (ResultInfoBean) msg.obj;
			if (result.isSuccess()) {
				updateDistrictInfo(result.getValue());
			} else {
				UIHelper.ToastMessageCenter(ac, result.getMessage());
			}
		};
	};

	private void updateDistrictInfo(String json) {
		// The JSON is wrapped in single quotes and passed as a string argument.
		infoWeb.loadUrl("javascript:updateDistrictInfo('" + json + "')");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the base class.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder and stops the location client before the base teardown.
		mSearch.destroy();
		mLocationClient.stop();
		super.onDestroy();
	}
}

/*
 * Process-wide application state. At startup it reads a DEBUG_MODE flag from manifest meta-data,
 * initialises the Baidu map SDK and installs AppException as the default crash handler. It keeps
 * the logged-in user, the server info and several cached lists in memory. The user and
 * daily-suggest records go to a database through a DBHelper that each call opens and closes. Small
 * string settings go through AppConfig. getUserinfo restores the last saved user on first access
 * and sets the online flag, and setOnline sends a broadcast only when that flag actually changes.
 */
package com.zaldatra.manage;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.zaldatra.manage.bean.CategoryInfoBean;
import com.zaldatra.manage.bean.CustomSetInfoBean;
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.bean.ServerLocationInfoBean;
import com.zaldatra.manage.bean.StoreRoomInfoBean;
import com.zaldatra.manage.bean.UnitInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.db.DBHelper;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext extends Application {

	private boolean isTestVersion;
	private UserInfoBean userinfo;
	private ServerLocationInfoBean serverInfo;

	private List<CategoryInfoBean> categoryInfos;
	private List<UnitInfoBean> unit;
	private List<ProductInfoBean> productInfos;
	private List<StoreRoomInfoBean> storeRoomInfos;
	private CustomSetInfoBean customSetInfoBean;
	private Map<String,Integer> customerNewMap;
	private boolean showPrintErrorTip;
	/**
	 * The help flag starts as true, while the other boolean flags start as false.
	 */
	private boolean isHelpFrag = true;

	private boolean isOnline = false;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// getBoolean returns false for a missing key, so an app without DEBUG_MODE in its
			// meta-data runs as a non-test version.
			this.isTestVersion = info.metaData.getBoolean("DEBUG_MODE");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SDKInitializer.initialize(this);
		// AppException's constructor captures the handler that was the default before this call,
		// so it can fall back to that handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
	}

	/** The one request queue of the app's images, which every screen and list shares. */
	public synchronized RequestQueue getRequestQueue() {
		// The queue is created lazily on the first call. The method is synchronized so that two
		// threads cannot each build a queue.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);
		return requestQueue;
	}

	public boolean isShowOrderDealTip() {
		String perf_tip = getProperty("perf_order_with_deal_tip");
		// An unset preference counts as true, so this tip is shown by default until the user turns
		// it off.
		return StringUtils.isEmpty(perf_tip) || perf_tip.equals("true");
	}

	public void setShowOrderDealTip(boolean selected) {
		setProperty("perf_order_with_deal_tip", String.valueOf(selected));
	}

	public boolean isOrderAutoCheckOut() {
		String perf_tip = getProperty("perf_order_outo_check_out");
		// Here an unset preference counts as false, so auto check-out stays off until it is
		// enabled. The key string must match the one used in the setter exactly.
		return !StringUtils.isEmpty(perf_tip) && perf_tip.equals("true");
	}

	public void setOrderAutoCheckOut(boolean selected) {
		setProperty("perf_order_outo_check_out",
				String.valueOf(selected));
	}

	public void setProperty(String key, String value) {
		// All settings are stored as strings, so boolean and number preferences are written with
		// String.valueOf and compared as text.
		AppConfig.getAppConfig(this).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that case reads
		// as not connected.
		return ni != null && ni.isAvailable();
	}

	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;

		try {
			PackageManager pm = this.getPackageManager();
			pi = pm.getPackageInfo(this.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// If the lookup fails, an empty PackageInfo is returned instead of null, so callers see
		// versionName as null and versionCode as 0.
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	public boolean isTestVersion() {
		return isTestVersion;
	}


	public ServerLocationInfoBean getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerLocationInfoBean serverInfo) {
		this.serverInfo = serverInfo;
		// Every assignment, even of the same object, also calls MyHttpClient.cleanCookie.
		MyHttpClient.cleanCookie();
	}

	public void changeUserRemovePassword() {
		if (userinfo != null) {
			// Only the password is blanked, and then the whole bean is written back through
			// insertUserInfo.
			userinfo.setPassword("");
			DBHelper dbHelper = new DBHelper(this);
			dbHelper.insertUserInfo(userinfo);
			dbHelper.close();
		}
	}

	public void saveLoginInfo(UserInfoBean userinfo) {
		this.userinfo = userinfo;
		String id = getString(R.string.test_account_id);

		// The resource string must parse as an int, or valueOf throws. A login whose business id
		// equals that value, for example 1000 against 1000, is held in memory only and never
		// stored, so getLastLoginUserInfoCache will not restore it.
		int businessId = Integer.valueOf(id).intValue();
		if (businessId != userinfo.getBusinessId()) {
			DBHelper dbHelper = new DBHelper(this);
			dbHelper.insertUserInfo(userinfo);
			dbHelper.close();
		}
	}

	public UserInfoBean getLastLoginUserInfoCache() {
		DBHelper dbHelper = new DBHelper(this);
		UserInfoBean result = dbHelper.getLastUserInfo();
		dbHelper.close();
		return result;
	}

	public void saveNewDailySuggestInfo(DailySuggestBean data) {
		DBHelper dbHelper = new DBHelper(this);
		dbHelper.insertDailySuggest(data);
		dbHelper.close();
	}

	public DailySuggestBean getDailySuggest(int bizId, int storeId,
			long compdate) {
		DBHelper dbHelper = new DBHelper(this);
		DailySuggestBean result = dbHelper.getDailySuggest(bizId, storeId,
				compdate);
		dbHelper.close();
		return result;
	}

	public int getNotReadDailySuggestCnt() {
		int cnt = 0;
		// Without a user or a store, the count is 0 and the database is never opened.
		if (userinfo != null && userinfo.getStoreInfo() != null) {
			DBHelper dbHelper = new DBHelper(this);
			cnt = dbHelper.getNotReadDailySuggestCnt(userinfo.getBusinessId(),
					userinfo.getStoreInfo().getId());
			dbHelper.close();
		}
		return cnt;
	}

	public List<DailySuggestBean> getDailySuggestList(int limit, int offset) {
		// getUserinfo() may load the user from the database first, and the field it fills is then
		// read directly.
		if (getUserinfo() == null || userinfo.getStoreInfo() == null)
			return null;
		DBHelper dbHelper = new DBHelper(this);
		List<DailySuggestBean> suggestList = dbHelper.getDailySugggestList(
				userinfo.getBusinessId(), userinfo.getStoreInfo().getId(),
				limit, offset);
		dbHelper.close();
		return suggestList;
	}

	public UserInfoBean getUserinfo() {
		if (userinfo == null) {
			// If no saved user exists, userinfo stays null, so every later call queries the
			// database again. A user counts as online only when one is found and MyHttpClient
			// reports that the login has not timed out.
			userinfo = getLastLoginUserInfoCache();
			setOnline(userinfo != null && !MyHttpClient.isLoginTimeOut());
		}
		return userinfo;
	}

	public List<CategoryInfoBean> getCategoryInfos() {
		// getCategoryInfos never returns null, whereas getUnit, getProductInfos and
		// getStoreRoomInfos return null until they are set.
		if(categoryInfos == null){
			categoryInfos = new ArrayList<CategoryInfoBean>();
		}
		return categoryInfos;
	}

	public void setCategoryInfos(List<CategoryInfoBean> categoryInfos) {
		this.categoryInfos = categoryInfos;
	}

	public List<UnitInfoBean> getUnit() {
		return unit;
	}

	public void setUnit(List<UnitInfoBean> unit) {
		this.unit = unit;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		// The XOR is true only when the new value differs from the old one. Going from false to
		// true sends one broadcast, and a repeated true sends none.
		if (this.isOnline ^ isOnline) {
			this.isOnline = isOnline;
			UIHelper.sendOnlineStatusChangeBroad(this);
		}
	}

	public List<ProductInfoBean> getProductInfos() {
		return productInfos;
	}

	public void setProductInfos(List<ProductInfoBean> productInfos) {
		this.productInfos = productInfos;
	}

	public File getLogFile() {
		File file;
		// When external storage is mounted, logs go under the path taken from the app_log_path
		// resource. Otherwise they go to files/logs in internal storage. The directory is created
		// if it is missing.
		if (isInsertSDcard()) {
			file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + getString(R.string.app_log_path));
		} else {
			file = new File(getFilesDir() + File.separator + "logs");
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The name is the current date as yyyy-MM-dd followed by -log.txt, giving one file per
		// calendar day in the default time zone.
		return new File(file.getAbsolutePath() + File.separator
				+ sdf.format(System.currentTimeMillis()) + "-log.txt");
	}

	public boolean isInsertSDcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public List<StoreRoomInfoBean> getStoreRoomInfos() {
		return storeRoomInfos;
	}

	public void setStoreRoomInfos(List<StoreRoomInfoBean> storeRoomInfos) {
		this.storeRoomInfos = storeRoomInfos;
	}

	public CustomSetInfoBean getCustomSetInfoBean() {
		return customSetInfoBean;
	}

	public void setCustomSetInfoBean(CustomSetInfoBean customSetInfoBean) {
		this.customSetInfoBean = customSetInfoBean;
	}

	public Map<String, Integer> getCustomerNewMap() {
		if(customerNewMap == null){
			customerNewMap = new HashMap<String, Integer>();
		}
		return customerNewMap;
	}

	public void setCustomerNewMap(Map<String, Integer> customerNewMap) {
		this.customerNewMap = customerNewMap;
	}

	public boolean isShowPrintErrorTip() {
		return showPrintErrorTip;
	}

	public void setShowPrintErrorTip(boolean showPrintErrorTip) {
		this.showPrintErrorTip = showPrintErrorTip;
	}

	public boolean isHelpFrag() {
		return isHelpFrag;
	}

	public void setHelpFrag(boolean isHelpFrag) {
		this.isHelpFrag = isHelpFrag;
	}

	public boolean isShowGuidePage() {
		String oldVersionCode = getProperty("perf_old_vision_code");
		// The guide shows only while no version code has been stored. Once setNotShowGuidePage
		// runs, it stays hidden for later versions too, because only emptiness is checked.
		return (StringUtils.isEmpty(oldVersionCode));

	}
	public void setNotShowGuidePage(){
		int currentVersionCode = getPackageInfo().versionCode;
		this.setProperty("perf_old_vision_code", currentVersionCode + "");
	}
	
	
}

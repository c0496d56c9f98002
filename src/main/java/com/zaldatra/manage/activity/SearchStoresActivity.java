/*
 * Shows an Android screen that searches stores near the device and pages the results into a
 * pull-to-refresh list. onCreate builds the loading dialog, configures the Baidu location client,
 * wires views and listeners, then asks for a location. Each location fix stores the coordinates
 * and reloads the first page. initDate sends a paged request with the coordinates and an optional
 * name filter, and its Handler drops any reply that is not from the latest request before
 * loadDataSuccess replaces or appends rows. The loadListDataState field is shared by the request
 * code and the scroll listener, and it decides whether reaching the bottom fetches another page.
 */
package com.zaldatra.manage.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.SearchStoreListAdapter;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.SearchStoresResultBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchStoresActivity extends BaseActivity {

	private Context context;

	private EditText search_et;

	private View search_clear;

	private View search_btn;

	private PullToRefreshListView pullToRefreshListView;

	private ListView storesListView;

	private SearchStoreListAdapter storeListAdapter;

	private List<StoreInfoBean> storeList;

	/**
	 * Load state for the footer: 1 means more pages may exist, 2 means a request is in flight, and
	 * 3 means the last page was short. It starts at 0, so scrolling cannot trigger a load before
	 * the first reply.
	 */
	private int loadListDataState;

	/**
	 * Incremented once per request so that a reply can tell whether a newer request has replaced
	 * it.
	 */
	private int lastRequest;

	private View footer_loading_icon;

	private TextView footer_text;

	private static final int PAGE_MAX_NUM = 20;

	private LocationClient mLocationClient = null;// 定位

	/**
	 * These coordinates are sent until onReceiveLocation overwrites them with a real fix.
	 */
	private double longitude = 113.577489;

	private double latitude = 22.377152;

	private LoadingTipDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.search_stores_view);
		initDialog();
		initLbs();
		initView();
		initListener();
		loadLocation();
	}

	private void initDialog() {
		tipDialog = new LoadingTipDialog(this,
				getString(R.string.load_location));
	}

	private void initView() {
		((TextView) findViewById(R.id.common_title_name))
				.setText(R.string.search_stores_title);
		findViewById(R.id.common_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		search_et = (EditText) findViewById(R.id.search_value_et);
		search_clear = findViewById(R.id.search_clear);
		search_btn = findViewById(R.id.search_btn);
		search_et.setHint(getResources().getString(R.string.search_stores_tip));

		View footer_view = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		footer_loading_icon = footer_view
				.findViewById(R.id.listview_footer_loading_icon);
		// The footer's spinner animation is started once here, and later code only shows or hides
		// it.
		footer_text = (TextView) footer_view
				.findViewById(R.id.listview_footer_text);
		((AnimationDrawable) footer_loading_icon.getBackground()).start();

		pullToRefreshListView = ((PullToRefreshListView) findViewById(R.id.search_stores_pullListView));
		pullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		storesListView = pullToRefreshListView.getRefreshableView();
		storesListView.setFooterDividersEnabled(true);
		storesListView.setHeaderDividersEnabled(true);
		storesListView.addFooterView(footer_view);

	}

	private void initListener() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						// Pulling down always reloads from page 0 with the current search text.
						initDate(0);
					}

					@Override
					public void onLoading() {
					}
				});

		storeListAdapter = new SearchStoreListAdapter(context);
		storesListView.setAdapter(storeListAdapter);
		storesListView.setOnItemClickListener(onItemClickListener);
		storesListView.setOnScrollListener(onScrollListener);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenInputKey();
				initDate(0);
			}
		});

		search_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_et.setText("");
			}
		});

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions past the adapter's item count, such as the footer row, are ignored.
			if (position >= 0 && position < storeListAdapter.getCount()) {
				StoreInfoBean storeInfoBean = storeListAdapter
						.getDate().get(position);
				UIHelper.getChooseStoreInfo(SearchStoresActivity.this,
						storeInfoBean);
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This fires only when scrolling stops with the last row, the footer, in view.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				if (loadListDataState == 1) {
					// The next page is derived from the rows already loaded. For example, 40 rows
					// divided by 20 gives page 2, and that request starts at offset 40.
					initDate(storeListAdapter.getCount() / PAGE_MAX_NUM);
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private void initDate(final int page) {
		// The handler captures this number, so replies from older searches or location reloads are
		// discarded.
		final int request = ++lastRequest;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 只处理最近一次请求的结果
				if (request != lastRequest) {
					return;
				}
				if (pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
				footer_loading_icon.setVisibility(View.GONE);
				ResultInfoBean bean = (ResultInfoBean) msg.obj;
				if (bean.isSuccess()) {
					SearchStoresResultBean resultBean = DataUtil
							.parseStroesGetResultInfo(ac, bean.getValue());
					loadDataSuccess(resultBean, page);
				} else {
					// On failure, the state is rebuilt from the row count. For example, 40 rows
					// gives state 1, so scrolling can retry, while 35 rows gives state 3. An empty
					// list also gives state 1.
					loadListDataState = storeListAdapter.getCount() % PAGE_MAX_NUM == 0 ? 1 : 3;
					footer_text.setText(context.getString(loadListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
					UIHelper.ToastMessageCenter(ac, bean.getMessage());
				}
			}
		};

		// Setting state 2 before the request stops the scroll listener from sending a duplicate
		// page request while this one is pending.
		loadListDataState = 2;
		footer_loading_icon.setVisibility(View.VISIBLE);
		footer_text.setText(context.getString(R.string.orderlist_footer_loading));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// The offset is page times the page size. For example, page 1 starts at 20.
		params.put("start", page * PAGE_MAX_NUM);
		params.put("limit", PAGE_MAX_NUM);

		String value = search_et.getText().toString();
		// With no name filter, the search returns all stores near the coordinates.
		if (!StringUtils.isEmpty(value)) {
			params.put("businessName", value);
		}

		DataUtil.searchStoreList((AppContext) getApplication(), handler, params);
	}

	private void loadDataSuccess(SearchStoresResultBean resultBean, int page) {

		// Later pages are appended. Page 0 replaces the list and scrolls back to the top, which is
		// used for new searches and refreshes.
		if (page > 0) {
			storeListAdapter.getDate().addAll(resultBean.getData());
		} else {
			storesListView.smoothScrollToPosition(0);
			storeListAdapter.setDate(resultBean.getData());
		}

		// A full page of 20 implies more may follow. If the final page holds exactly 20, one extra
		// request returns fewer rows and only then sets state 3.
		if (resultBean.getData().size() == PAGE_MAX_NUM) {
			loadListDataState = 1;
			footer_text.setText(context
					.getString(R.string.orderlist_footer_load_more));
		} else {
			loadListDataState = 3;
			footer_text.setText(context
					.getString(R.string.orderlist_footer_load_full));
		}
		storeListAdapter.notifyDataSetChanged();

	}

	private void initLbs() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// A span of 0 asks for a single fix per start or requestLocation call. That is why
		// loadLocation calls requestLocation when the client is already running.
		option.setScanSpan(0);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
		option.setOpenGps(true);// 打开gps
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// The dialog closes even when the location is null, but in that case no search
				// runs.
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				if (location != null) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					initDate(0);
				}
			}
		});
	}

	private void loadLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}
		// The dialog stays up until onReceiveLocation dismisses it.
		if (!tipDialog.isShowing()) {
			tipDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the client prevents location callbacks from reaching this activity after it is
		// destroyed.
		mLocationClient.stop();
		super.onDestroy();
	}

}

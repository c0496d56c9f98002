/*
 * Shows a member report for one month as a pull-to-refresh list of customer records plus two
 * totals. The chosen month is kept only as the text on the right of the title bar. initData reads
 * that text back, turns it into a date slot with StringUtils.getReportDateSlot and asks DataUtil
 * to load the report, which answers through a Handler. The first load, every pull-down refresh and
 * every month picked in the date dialog all reload through initData. initView must run first,
 * because both the listeners and initData use the views it looks up.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.CustomReportListAdapter;
import com.zaldatra.manage.bean.CustomGetResultInfoBean;
import com.zaldatra.manage.bean.CustomerRecordInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.ReportDateChooseDialog;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 会员报表
 */
public class CustomReportActivity extends BaseActivity{
	
	/**
	 * Pull-to-refresh wrapper; reportList is the ListView inside it.
	 */
	private PullToRefreshListView pullToRefreshListView;
	
	private CustomReportListAdapter listAdapter;
	
	/**
	 * Holds the selected month as text, which is the only place the month is stored between loads.
	 */
	private TextView titleRightTxt;
	
	private View back;
	
	private ListView reportList;
	
	private TextView offlineCount;
	
	private TextView onlineCount;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_custom_view);
		initView();
		initListener();
		initData();
	}
	
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReportDateChooseDialog dialog = new ReportDateChooseDialog(CustomReportActivity.this);
				dialog.show();
				dialog.setDateChooseListener(new ReportDateChooseDialog.OnDateChooseListener() {
					
					@Override
					public void onDateChoose(int year, int month) {
						// Written as year + "-" + month with no zero padding. initData then parses
						// this exact text, so this format is what getReportDateSlot receives.
						titleRightTxt.setText(year + "-" + month);
						initData();
					}
				});
			}
		});
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh reloads whatever month the title currently shows.
				initData();
			}

			@Override
			public void onLoading() {

			}
		});

	}
	
	private void initData(){
		// A new loading dialog is made on each call, and the handler below closes the one it
		// captured.
		final LoadingTipDialog tipDialog = new LoadingTipDialog(this, "数据加载中...");
		tipDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog and the refresh indicator are both cleared before the result is
				// checked, so they also close when the request fails.
				if(tipDialog.isShowing()){
					tipDialog.dismiss();
				}
				if (pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if(result.isSuccess()){
					// On success, getValue holds JSON that Gson maps onto the report bean.
					CustomGetResultInfoBean datas = new Gson().fromJson(result.getValue(), CustomGetResultInfoBean.class);
					listAdapter.setData(datas.getData());
					listAdapter.notifyDataSetChanged();
					// The offline figure is derived as getAllCustomer minus getWxCustomer: 120 and
					// 45 give 75 offline and 45 online. The "" + turns the int into a String, so
					// setText(CharSequence) is used and not the resource-id overload.
					offlineCount.setText("" + (datas.getAllCustomer() - datas.getWxCustomer()));
					onlineCount.setText("" + datas.getWxCustomer());
				}else{
					UIHelper.ToastMessageCenter(CustomReportActivity.this, result.getMessage());
				}
				
			}
		};
		// The request uses the month text as it stands at call time.
		DataUtil.loadCustomReportData(ac, handler, StringUtils.getReportDateSlot(titleRightTxt.getText().toString()));
		
	}
	
	private void initView(){
		back = findViewById(R.id.common_title_back);
		titleRightTxt = (TextView)findViewById(R.id.common_title_right_txt);
		titleRightTxt.setVisibility(View.VISIBLE);
		// The report defaults to the current month in yyyy-MM form.
		titleRightTxt.setText(new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()));
		TextView titleName = (TextView)findViewById(R.id.common_title_name);
		titleName.setText("会员报表");
		
		offlineCount = (TextView)findViewById(R.id.customer_report_offline_count);
		onlineCount = (TextView)findViewById(R.id.customer_report_online_count);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.customer_report_pullList);
		reportList = pullToRefreshListView.getRefreshableView();
		
		// The adapter starts with an empty list, so the ListView is valid before the first
		// response arrives.
		listAdapter = new CustomReportListAdapter(this, new ArrayList<CustomerRecordInfoBean>());
		
		reportList.setAdapter(listAdapter);
	}

}

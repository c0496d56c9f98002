/*
 * Shows a monthly member-order report as a pull-to-refresh list with a row of totals. The month is
 * kept only as the text of the title's right-hand TextView. It starts as the current month, and
 * the date dialog rewrites it. initData reads the text back, turns it into a date range with
 * StringUtils.getReportDateSlot and requests the data. The reply fills the list adapter and the
 * totals. onCreate calls initView, then initListener, then initData, because the later two use the
 * views found in initView.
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
import com.zaldatra.manage.adapter.VipOrderReportListAdapter;
import com.zaldatra.manage.bean.ReportVipOrderItemInfoBean;
import com.zaldatra.manage.bean.ReportVipOrderResultInfo;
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

public class VipOrderReportActivity extends BaseActivity{
	
	private PullToRefreshListView pullToRefreshListView;
	
	private VipOrderReportListAdapter listAdapter;
	
	private TextView titleRightTxt;
	
	private View back;
	
	private ListView reportList;
	
	private TextView orderSum;
	
	private TextView orderMoneySum;
	
	private TextView orderPaySum;
	
	private TextView orderPayMoneySum;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_vip_order_view);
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
				ReportDateChooseDialog dialog = new ReportDateChooseDialog(VipOrderReportActivity.this);
				dialog.show();
				dialog.setDateChooseListener(new ReportDateChooseDialog.OnDateChooseListener() {
					
					@Override
					public void onDateChoose(int year, int month) {
						// The month is not zero-padded, so month 3 becomes "-3", while initView
						// writes "-03"; getReportDateSlot receives both forms.
						titleRightTxt.setText(year + "-" + month);
						initData();
					}
				});
			}
		});
		
		// A pull reloads the same month shown in the title text.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoading() {

			}
		});

	}
	
	private void initData(){
		// Each load makes its own dialog, and that call's handler closes it, so overlapping loads
		// do not dismiss each other's dialogs.
		final LoadingTipDialog tipDialog = new LoadingTipDialog(this, "数据加载中...");
		tipDialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(tipDialog.isShowing()){
					tipDialog.dismiss();
				}
				// The pull indicator is only active when the load came from a pull, so it is only
				// reset in that case.
				if (pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if(result.isSuccess()){
					// On success, the result's value string holds JSON with the per-row list
					// (getVipOrder) and the totals (getVipSum).
					ReportVipOrderResultInfo datas = new Gson().fromJson(result.getValue(), ReportVipOrderResultInfo.class);
					listAdapter.setData(datas.getVipOrder());
					listAdapter.notifyDataSetChanged();
					updateTotalView(datas.getVipSum());
				}else{
					UIHelper.ToastMessageCenter(VipOrderReportActivity.this, result.getMessage());
				}
				
			}
		};
		DataUtil.loadVipOrderReportData(ac, handler, StringUtils.getReportDateSlot(titleRightTxt.getText().toString()));
		
	}
	
	/**
	 * A null total blanks all four fields. Null money sums show "0". The two counts are
	 * concatenated into strings directly.
	 */
	private void updateTotalView(ReportVipOrderItemInfoBean totalBean){
		if(totalBean == null){
			orderSum.setText("");
			orderMoneySum.setText("");
			orderPaySum.setText("");
			orderPayMoneySum.setText("");
		}else{
			orderSum.setText(""+totalBean.getVipOrderAmount());
			orderMoneySum.setText(totalBean.getVipOrderSum() == null ? "0" :totalBean.getVipOrderSum().toString());
			orderPaySum.setText(""+(totalBean.getVipOrderPayAmount()));
			orderPayMoneySum.setText(totalBean.getVipOrderPaySum() == null ? "0" : totalBean.getVipOrderPaySum().toString());
		}
	}
	
	
	private void initView(){
		back = findViewById(R.id.common_title_back);
		titleRightTxt = (TextView)findViewById(R.id.common_title_right_txt);
		titleRightTxt.setVisibility(View.VISIBLE);
		// SimpleDateFormat "yyyy-MM" gives a four-digit year and a two-digit month, which is also
		// the first month requested.
		titleRightTxt.setText(new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()));
		TextView titleName = (TextView)findViewById(R.id.common_title_name);
		titleName.setText("点餐报表");
		
		orderSum = (TextView)findViewById(R.id.report_vip_order_orderSum);
		orderMoneySum =  (TextView)findViewById(R.id.report_vip_order_orderMoneySum);
		orderPaySum = (TextView)findViewById(R.id.report_vip_order_orderPaySum);
		orderPayMoneySum = (TextView)findViewById(R.id.report_vip_order_orderPayMoneySum);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.vip_order_report_pullList);
		// The adapter goes on the inner ListView that the pull-to-refresh wrapper holds, not on
		// the wrapper itself.
		reportList = pullToRefreshListView.getRefreshableView();
		
		listAdapter = new VipOrderReportListAdapter(this, new ArrayList<ReportVipOrderItemInfoBean>());
		
		reportList.setAdapter(listAdapter);
	}

}

/*
 * Shows one row per CustomerRecordInfoBean in the report_custom_item layout, with a formatted date
 * and the four counters newsubCnt, unsubCnt, reallySubCnt and totSubCnt. Rows are recycled through
 * an ItemView holder held in the view tag. setData swaps the list reference without notifying the
 * adapter.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CustomerRecordInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.List;

public class CustomReportListAdapter extends BaseAdapter{

	private List<CustomerRecordInfoBean> data;
	private Context context;
	
	public CustomReportListAdapter(Context context,List<CustomerRecordInfoBean> data) {
		this.data = data;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never calls the indexing methods below.
		return this.data != null ? this.data.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id comes from the record's own id, not from its position.
		return this.data.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv;
		// The layout is inflated and its five views looked up only for a new row; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			iv = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.report_custom_item, null);
			iv.date = (TextView) convertView.findViewById(R.id.report_custom_date);
			iv.newsubCnt = (TextView) convertView.findViewById(R.id.report_custom_newsubCnt);
			iv.unsubCnt = (TextView) convertView.findViewById(R.id.report_custom_unsubCnt);
			iv.reallySubCnt = (TextView) convertView.findViewById(R.id.report_custom_reallySubCnt);
			iv.totSubCnt = (TextView) convertView.findViewById(R.id.report_custom_totSubCnt);
			
			convertView.setTag(iv);
		}else{
			iv = (ItemView) convertView.getTag();
		}
		CustomerRecordInfoBean c = data.get(position);
		// The record's date passes through StringUtils.getDateFormat before it is shown.
		iv.date.setText(StringUtils.getDateFormat(c.getDate()));
		// Each count goes through String.valueOf because setText(int) would treat the number as a
		// string resource id and fail to find it.
		iv.newsubCnt.setText(String.valueOf(c.getNewsubCnt()));
		iv.unsubCnt.setText(String.valueOf(c.getUnsubCnt()));
		iv.reallySubCnt.setText(String.valueOf(c.getReallySubCnt()));
		iv.totSubCnt.setText(String.valueOf(c.getTotSubCnt()));

		return convertView;
	}
	
	
	public List<CustomerRecordInfoBean> getData() {
		return data;
	}
	public void setData(List<CustomerRecordInfoBean> data) {
		this.data = data;
	}


	class ItemView{
		TextView date;
		TextView newsubCnt;
		TextView unsubCnt;
		TextView reallySubCnt;
		TextView totSubCnt;
	}
}

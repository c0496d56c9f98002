/*
 * Flattens order items and their sub-items into one list and shows each in
 * deal_order_list_item_view as name × quantity, an optional remark and a price line. Items that
 * have sub-items get a light gray background, so they stand out from the sub-item rows that follow
 * them. The flat list is built once in the constructor, and there is no setData to replace it.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.OrderItemBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 待处理点餐订单列表适配器
 */
public class DealTipOrderListAdapter extends BaseAdapter {

	private List<OrderItemBean> data;
	private Context context;

	public DealTipOrderListAdapter(Context context, List<OrderItemBean> data) {
		this.context = context;
		initData(data);
	}
	
	/**
	 * Each item is followed at once by its sub-items: [A with a1 and a2, B] becomes [A, a1, a2,
	 * B]. Only one level is expanded, and baseData and every getSubItems result must be non-null
	 * or the loop throws NullPointerException.
	 */
	private void initData(List<OrderItemBean> baseData){
		data = new ArrayList<OrderItemBean>();
		for(OrderItemBean item : baseData){
			data.add(item);
			data.addAll(item.getSubItems());
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv;
		if (convertView == null) {
			iv = new ItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.deal_order_list_item_view, null);
			iv.name = (TextView) convertView
					.findViewById(R.id.deal_order_list_item_name);
			iv.remark = (TextView) convertView
					.findViewById(R.id.deal_order_list_item_remark);
			iv.price = (TextView) convertView
					.findViewById(R.id.deal_order_list_item_price);
			convertView.setTag(iv);
		} else {
			iv = (ItemView) convertView.getTag();
		}

		OrderItemBean orderItem = data.get(position);
		// getSubItems is also called on sub-item rows, so they too must return a non-null list.
		// Both branches set a color because recycled rows would otherwise keep the old background.
		if(orderItem.getSubItems().size() > 0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.no_color));
		}
		iv.name.setText(orderItem.getProduceName() + " × "
				+ StringUtils.formatNum(orderItem.getNum()));

		// The remark row is hidden when StringUtils.isEmpty is true, and GONE frees its space.
		if (!StringUtils.isEmpty(orderItem.getRemark())) {
			iv.remark.setVisibility(View.VISIBLE);
			iv.remark.setText("备注:" + orderItem.getRemark());
		} else {
			iv.remark.setVisibility(View.GONE);
		}

		// The deal_list_item_price format string is filled with the formatted total and the unit,
		// then parsed as HTML so that markup in the resource is rendered.
		iv.price.setText(Html.fromHtml(context.getString(R.string.deal_list_item_price,StringUtils.formatNum(orderItem.getTotal()), orderItem.getUnit())));
		return convertView;
	}

	class ItemView {
		TextView name;
		TextView remark;
		TextView price;
	}
}

/*
 * Shows any list of objects in a dialog list, one row per item, using the row layout the caller
 * supplies. That layout must contain a TextView with id dialog_list_item_name. Rows show
 * String.valueOf(item), so the item's toString decides the label. With the two-argument
 * constructor the list starts null and shows no rows until setData is called.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;

import java.util.List;

/**
 * 弹出式列表(过滤/选择/处理过程)的适配器: 每项显示 item.toString()
 */
public class FilterDialogListAdapter extends BaseAdapter {

	private Context context;
	private List<?> data;
	private int itemLayoutRes;

	public FilterDialogListAdapter(Context context, List<?> data, int itemLayoutRes) {
		this.context = context;
		this.data = data;
		this.itemLayoutRes = itemLayoutRes;
	}

	public FilterDialogListAdapter(Context context, int itemLayoutRes) {
		this(context, null, itemLayoutRes);
	}

	/**
	 * Setting the data does not refresh the list; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<?> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
			itemView = new ItemView();
			itemView.name = (TextView) convertView.findViewById(R.id.dialog_list_item_name);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// String.valueOf turns a null element into the text "null" rather than throwing.
		itemView.name.setText(String.valueOf(data.get(position)));
		return convertView;
	}

	class ItemView {
		TextView name;
	}
}

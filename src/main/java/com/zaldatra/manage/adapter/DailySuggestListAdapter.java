/*
 * Lists scheduled suggestion messages in daily_suggest_list_item_view rows, each with an unread
 * marker, a title, an HTML abstract and a relative time. The list starts null until setData
 * supplies it, and getCount, getItem and getItemId each treat a null list as empty.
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
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 定时建议列表适配器
 */
public class DailySuggestListAdapter extends BaseAdapter {

	private List<DailySuggestBean> data;
	private Context context;
	
	public DailySuggestListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The bean's date, a millisecond timestamp also used for the shown time, serves as the row
		// id, so two items with the same date share an id.
		return data == null ? 0 : data.get(position).getDate();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv;
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.daily_suggest_list_item_view, null);
			iv = new ItemView();
			iv.readTag = convertView.findViewById(R.id.message_list_item_unReadTag);
			iv.time = (TextView) convertView.findViewById(R.id.message_list_item_time);
			iv.title = (TextView) convertView.findViewById(R.id.message_list_item_title);
			iv.context = (TextView) convertView.findViewById(R.id.message_list_item_content);
			convertView.setTag(iv);
		} else {
			iv = (ItemView) convertView.getTag();
		}
		DailySuggestBean daily = data.get(position);
		// The marker is visible only when getReadCnt is exactly 0; any other count hides it.
		iv.readTag.setVisibility(daily.getReadCnt() == 0 ? View.VISIBLE : View.GONE);
		iv.title.setText(daily.getTitle());
		// Html.fromHtml parses the abstract, so its markup is shown as styling rather than as
		// literal tags.
		iv.context.setText(Html.fromHtml(daily.getAbstractStr()));
		// The timestamp is wrapped in a Date and turned into relative text by
		// StringUtils.friendly_time.
		iv.time.setText(StringUtils.friendly_time(new Date(daily.getDate())));
		return convertView;
	}

	public List<DailySuggestBean> getData() {
		return data;
	}

	public void setData(List<DailySuggestBean> data) {
		this.data = data;
	}
	
	/**
	 * Its field named context holds the content TextView, not an Android Context.
	 */
	class ItemView {
		View readTag;
		TextView time;
		TextView title;
		TextView context;
	}
}

/*
 * Renders customer records into custom_list_item rows showing card number, display name, phone,
 * and consumption, balance and points totals. A row is highlighted when its customer id is a key
 * in the customer-new map held on AppContext, and that map is checked on every bind. Rows are
 * recycled through an ItemView holder stored in each view's tag.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CustomInfoBean;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {
	
	private List<CustomInfoBean> data;
	private Context context;
	private AppContext ac;
	
	public CustomListAdapter(Context context,List<CustomInfoBean> customInfoBeans) {
		this.context = context;
		this.data = customInfoBeans;
		// The application context must be an AppContext; it is kept so each getView can read the
		// shared map without casting again.
		ac = (AppContext) this.context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.custom_list_item, null);

			iv = new ItemView();
			iv.layout = (LinearLayout) convertView.findViewById(R.id.custom_list_item_lay);
			iv.img  = (ImageView) convertView.findViewById(R.id.custom_list_item_weixin_icon);
			iv.membersCard = (TextView) convertView.findViewById(R.id.custom_list_item_membersCard);
			iv.name = (TextView) convertView.findViewById(R.id.custom_list_item_name);
			iv.phone = (TextView) convertView
					.findViewById(R.id.custom_list_item_phone);
			iv.moneySum = (TextView) convertView
					.findViewById(R.id.custom_list_item_moneySum);
			iv.pointSum = (TextView) convertView
					.findViewById(R.id.custom_list_item_pointSum);
			iv.consumeSum = (TextView) convertView
					.findViewById(R.id.custom_list_item_consumeSum);

			convertView.setTag(iv);
		} else {
			iv = (ItemView) convertView.getTag();
		}
		CustomInfoBean c = data.get(position);
		// The map is keyed by strings, so the numeric id is converted first; id 42 is looked up as
		// "42". Both branches set a background so a recycled row never keeps another customer's
		// highlight.
		if(ac.getCustomerNewMap().containsKey(String.valueOf(c.getId())))
			iv.layout.setBackgroundResource(R.drawable.customer_select_list_item_bg);
		else
			iv.layout.setBackgroundResource(R.drawable.customer_list_item_bg);
		iv.membersCard.setText(c.getMembersCard());
		// A non-null, non-empty mark name is shown; a null or empty one falls back to getName.
		iv.name.setText((c.getMarkName() != null && !c.getMarkName().equals("")) ? c.getMarkName() : c.getName());
		iv.phone.setText(c.getPhone());
		// The three totals are concatenated straight into their labels, so they appear exactly as
		// the bean's getters format them.
		iv.consumeSum.setText("消费  ￥" + c.getConsumeSum());
		iv.moneySum.setText("余额  ￥" + c.getMoneySum());
		iv.pointSum.setText("积分  " + c.getPointSum());
		// The icon shows only when getWeixinId is positive; 0 or a negative value hides it, and
		// GONE also frees its space.
		iv.img.setVisibility(c.getWeixinId() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows; the other accessors index the list directly and assume it
		// is set.
		return this.data != null ? this.data.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return this.data.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	public List<CustomInfoBean> getData() {
		return data;
	}

	public void setData(List<CustomInfoBean> data) {
		this.data = data;
	}

	class ItemView {
		LinearLayout layout;
		ImageView img;
		TextView membersCard;
		TextView name;
		TextView phone;
		TextView moneySum;
		TextView pointSum;
		TextView consumeSum;
	}
}

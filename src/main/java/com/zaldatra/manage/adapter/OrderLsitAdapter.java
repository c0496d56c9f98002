/*
 * Displays orders in order_order_list_item rows with number, customer name and phone, a colored
 * status label, a payment badge and a time line. Status and payment are chosen by two separate
 * if-else chains over OrderInfoBean's tests, and in each chain the first test that matches wins.
 * Every row's layout stores its position under R.id.position and shares one click listener, which
 * finds that order in the current data and forwards it to the registered OnItemClickListaner. Data
 * can be passed to the constructor or set later with setData.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderLsitAdapter extends BaseAdapter {

	private List<OrderInfoBean> data;
	private Context context;
	/**
	 * Optional; while it is null, row clicks do nothing.
	 */
	private OnItemClickListaner onItemClickListaner;

	public OrderLsitAdapter(Context context) {
		this.context = context;
	}

	public OrderLsitAdapter(Context context, List<OrderInfoBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv;
		if (convertView == null) {
			iv = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_order_list_item, null);
			iv.layout = (LinearLayout) convertView.findViewById(R.id.order_order_list_item_layout);
			iv.status = (TextView) convertView.findViewById(R.id.order_order_list_item_status);
			iv.number = (TextView) convertView.findViewById(R.id.order_order_list_item_number);
			iv.username = (TextView) convertView.findViewById(R.id.order_order_list_item_username);
			iv.phone = (TextView) convertView.findViewById(R.id.order_order_list_item_phone);
			iv.dishTime = (TextView) convertView.findViewById(R.id.order_order_list_item_time);
			iv.prepayment_tv = (TextView) convertView.findViewById(R.id.order_order_list_item_payment);
			iv.remark = (TextView) convertView.findViewById(R.id.order_order_list_item_remark);
			convertView.setTag(iv);
		} else {
			iv = (ItemView) convertView.getTag();
		}
		OrderInfoBean oib = data.get(position);
		// The position must be stored again on every bind because recycled rows move to new
		// positions; the shared listener reads it back to know which order was clicked.
		iv.layout.setTag(R.id.position, position);
		iv.layout.setOnClickListener(onClickListener);
		iv.number.setText(oib.getNormalNumber());
		int statu = oib.getStatus();
		String statusStr;
		// black_half stays the color for the branches that set none: refunded, code 90, code 4 and
		// the final fallback.
		int color = R.color.black_half;
		// The order of the tests matters: an order that is both isWaitPay and isWaitRefund shows
		// the wait-pay text in blue.
		if (oib.isWaitPay()) {
			statusStr =context.getString(R.string.wait_pay);
			color = R.color.blue_deep;
		} else if (oib.isWaitAccept()) {
			statusStr = context.getString(R.string.wait_accept);
			color = R.color.red_deep;
		} else if (oib.isVipWaitDinner()) {
			statusStr = context.getString(R.string.wait_dinner);
			color = R.color.yellow_dark;
		} else if (statu == OrderInfoBean.OrderStatus.VIP_DINNER.value) {
			statusStr = context.getString(R.string.had_dinner);
			color = R.color.green_deep;
		} else if (oib.isWaitRefund()) {
			statusStr = context.getString(R.string.wait_refund);
			color = R.color.red_deep;
		} else if (oib.isHadRefund()) {
			statusStr = context.getString(R.string.had_refund);
		} else if (statu==90) {
			statusStr = context.getString(R.string.had_reject);
		} else if (statu==4) {
			statusStr = context.getString(R.string.had_cancel);
		} else if (statu ==OrderInfoBean.OrderStatus.ANTI_PAYMENT.value) {
			statusStr = context.getString(R.string.order_list_uncheckout);
			color = R.color.red_deep;
		} else {
			statusStr = context.getString(R.string.order_list_untreated);
		}
		iv.status.setText(statusStr);
		iv.status.setTextColor(context.getResources().getColor(color));

		// The badge chain is separate from the status chain above, so one row can combine, for
		// example, a wait-dinner status with a paid badge; isInvalidOrder reuses the wait-pay
		// badge.
		if (oib.isWaitPay()) {
			iv.prepayment_tv.setBackgroundResource(R.drawable.tip_info);
			iv.prepayment_tv.setText(context.getString(R.string.wait_pay));
		} else if (oib.isHadPay()) {
			iv.prepayment_tv.setBackgroundResource(R.drawable.tip_success);
			// For paid orders, isCustomerMoneyPay picks customer_money_pay over had_pay.
			iv.prepayment_tv.setText(context.getString(oib.isCustomerMoneyPay() ? R.string.customer_money_pay	: R.string.had_pay));
		} else if(oib.isWaitRefund()){
			iv.prepayment_tv.setBackgroundResource(R.drawable.tip_ignore);
			iv.prepayment_tv.setText(context.getString(R.string.wait_refund));
		} else if(oib.isHadRefund()){
			iv.prepayment_tv.setBackgroundResource(R.drawable.tip_ignore);
			iv.prepayment_tv.setText(context.getString(R.string.had_refund));
		} else if (oib.isInvalidOrder()) {
			iv.prepayment_tv.setBackgroundResource(R.drawable.tip_info);
			iv.prepayment_tv.setText(context.getString(R.string.wait_pay));
		} else {
			iv.prepayment_tv.setBackgroundResource(R.drawable.tip_import);
			iv.prepayment_tv.setText(context.getString(R.string.had_order_after_pay));
		}

		// The current day and the creation time are both formatted by StringUtils.getDate, and
		// equal strings mean the order was created today. Today's orders show a seat or a dinner
		// time; older ones show only the creation date.
		if (StringUtils.getDate(Calendar.getInstance().getTime()).equals(StringUtils.getDate(new Date(oib.getCreateTime())))) {
			String text;
			// In-store orders with a non-empty seat list show the first seat's name and skip the
			// dinner-type branches.
			if (oib.getStoreInnerOrder() == 1 && oib.getSeatList() != null && oib.getSeatList().size() > 0) {
				text = oib.getSeatList().get(0).getName();
			}else if(oib.getDinnerType() == 1){
				text = String.format(context.getString(R.string.f_dinner_type_serving), StringUtils.dateFormaterHours.format(new Date(oib.getDinnerTimeStamp())));
			}else if(oib.getDinnerType() == 2){
				text = String.format(context.getString(R.string.f_dinner_type_cooking), StringUtils.dateFormaterHours.format(new Date(oib.getDinnerTimeStamp())));
			}else if(oib.getDinnerType() == 3){
				text = String.format(context.getString(R.string.f_dinner_type_takeout), StringUtils.dateFormaterHours.format(new Date(oib.getDinnerTimeStamp())));
			}else{
				text = String.format(context.getString(R.string.dinner), oib.getDinnerTime());
			}
			iv.dishTime.setText(text);
		} else {
			iv.dishTime.setText(StringUtils.getDate(new Date(oib.getCreateTime())));
		}

		iv.phone.setText(oib.getClientPhone());
		iv.username.setText(oib.getClientName());
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, and getItemId returns 0 instead of indexing.
		return data == null ? 0 : data.size();
	}

	@Override
	public long getItemId(int position) {
		return data == null ? 0 : data.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public OnItemClickListaner getOnItemClickListaner() {
		return onItemClickListaner;
	}

	public void setOnItemClickListaner(OnItemClickListaner onItemClickListaner) {
		this.onItemClickListaner = onItemClickListaner;
	}

	public List<OrderInfoBean> getData() {
		return data;
	}

	public void setData(List<OrderInfoBean> data) {
		this.data = data;
	}

	/**
	 * item点击事件
	 */
	public interface OnItemClickListaner {
		/**
		 * item点击
		 * @param v
		 * @param oib
		 * @param position
		 */
		public void OnItemClick(View v, OrderInfoBean oib,int position);
	}

	/**
	 * A single listener is shared by every row; it tells rows apart only by the position tag set
	 * in getView.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds an Integer and is unboxed here. The order is read from the current
			// data, so after setData the position refers to the new list.
			int position = (Integer) v.getTag(R.id.position);

			if (onItemClickListaner != null) {
				onItemClickListaner.OnItemClick(v, data.get(position),position);
			}
		}
	};

	/**
	 * Row holder, filled once per inflated row and fetched back from the view tag on reuse.
	 */
	class ItemView {
		LinearLayout layout;
		TextView status;
		TextView number;
		TextView phone;
		TextView dishTime;
		TextView username;
		TextView prepayment_tv;
		TextView remark;
	}

}

/*
 * Binds a list of OrderInfoBean takeout orders into list rows, reusing inflated rows through an
 * ItemView holder kept as each row's tag. Each row shows a coloured status label, a payment badge,
 * a time line and the delivery address. getView writes the row's position into the row layout's
 * R.id.position tag and attaches one shared click listener. That listener reads the tag back,
 * looks up the order in data and passes it to the OnItemClickListaner if one is set. The list can
 * be given at construction or later through setData, and getCount reports zero while it is null.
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

public class OutSellLsitAdapter extends BaseAdapter {

    private Context				                   context;
    private List<OrderInfoBean>                    data;

    private OnItemClickListaner                    onItemClickListaner;

    /**
     * Shared by every row. The position comes from the tag written in getView, so the lookup uses
     * whatever list data holds at click time; with no listener registered a click does nothing.
     */
    View.OnClickListener                           onClickListener = new View.OnClickListener() {

                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           int position = (Integer) v.getTag(R.id.position);
                                                                           if (onItemClickListaner != null) {
                                                                               onItemClickListaner.OnItemClick(v, data.get(position), position);
                                                                           }
                                                                       }
                                                                   };

    /**
     * Leaves data null, so getCount returns 0 until setData supplies a list.
     */
    public OutSellLsitAdapter(Context context){
        this.context = context;
    }
    
    public OutSellLsitAdapter(Context context, List<OrderInfoBean> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the order's own id as the row id, or 0 when there is no list, in which case
        // getCount is 0 as well.
        return data == null ? 0 : data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView is only asked for positions below getCount, so data is non-null here.
        OrderInfoBean oib = data.get(position);
        ItemView iv = null;
        // A fresh row is inflated and its child views are cached in an ItemView stored as the
        // row's tag. A recycled row reuses that holder, so every field below is set again on each
        // call, otherwise the previous order's values would remain.
        if (convertView == null) {
            iv = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_outsell_list_item, null);
            iv.layout = (LinearLayout) convertView.findViewById(R.id.order_outsell_list_item_layout);
            iv.status = (TextView) convertView.findViewById(R.id.order_outsell_list_item_status);
            iv.dishTime = (TextView) convertView.findViewById(R.id.order_outsell_list_item_dishtime);
            iv.number = (TextView) convertView.findViewById(R.id.order_outsell_list_item_number);
            iv.address = (TextView) convertView.findViewById(R.id.order_outsell_list_item_address);
            iv.prepayment_tv = (TextView) convertView.findViewById(R.id.order_outsell_list_item_payment);
            convertView.setTag(iv);
        } else {
            iv = (ItemView) convertView.getTag();
        }
        // Re-tagged on every bind because a recycled row may have shown another position; the
        // shared click listener reads this tag.
        iv.layout.setTag(R.id.position, position);
        iv.layout.setOnClickListener(onClickListener);

        iv.number.setText(oib.getTakeoutNumber());
        int statu = oib.getStatus();
        String statusStr;
        // Default colour, kept by the refunded, rejected, cancelled and fallback branches, which
        // set only the text.
        int color = R.color.black_half;
        // The first matching test wins, so the order of checks decides the label. For example,
        // when isWaitPay() holds, the row shows wait_pay in blue_deep and none of the later tests
        // is reached.
        if (oib.isWaitPay()) {
            statusStr = context.getString(R.string.wait_pay);
            color = R.color.blue_deep;
        } else
            if (oib.isWaitAccept()) {
            statusStr = context.getString(R.string.wait_accept);
            color = R.color.red_deep;
        } else
            if (oib.isWaitCheckOut()) {
            statusStr = context.getString(R.string.wait_checkOut);
            color = R.color.yellow_dark;
        } else
            if (statu == OrderInfoBean.OrderStatus.OUTSELL_DELIVERY.value) {
            statusStr = context.getString(R.string.had_delivery);
            color = R.color.green_deep;
        } else
            if (statu == OrderInfoBean.OrderStatus.OUTSELL_PAYMENT.value) {
            statusStr = context.getString(R.string.order_list_complete);
            color = R.color.black_gray;
         } else
            if (oib.isWaitRefund()) {
            statusStr = context.getString(R.string.wait_refund);
            color = R.color.red_deep;
        } else if (oib.isHadRefund()) {
            statusStr = context.getString(R.string.had_refund);
        } else
            if (statu == OrderInfoBean.OrderStatus.OUTSELL_REFUSED.value) {
            statusStr = context.getString(R.string.had_reject);
        } else if (statu == OrderInfoBean.OrderStatus.OUTSELL_CANCEL.value) {
            statusStr = context.getString(R.string.had_cancel);
        } else if (statu == OrderInfoBean.OrderStatus.ANTI_PAYMENT.value) {
            statusStr = context.getString(R.string.order_list_uncheckout);
            color = R.color.red_deep;
        } else {
            statusStr = context.getString(R.string.order_list_untreated);
        }
        iv.status.setText(statusStr);
        // color holds a resource id, so it is resolved through getResources() into the colour
        // value the TextView needs.
        iv.status.setTextColor(context.getResources().getColor(color));
        // The payment badge is chosen separately from the status label, again by first match.
        // isHadPay() shows customer_money_pay instead of had_pay when isCustomerMoneyPay() is
        // true.
        if (oib.isWaitPay()) {
            iv.prepayment_tv.setBackgroundResource(R.drawable.tip_info);
            iv.prepayment_tv.setText(context.getString(R.string.wait_pay));
        } else if (oib.isHadPay()) {
            iv.prepayment_tv.setBackgroundResource(R.drawable.tip_success);
            iv.prepayment_tv.setText(context.getString(oib.isCustomerMoneyPay() ? R.string.customer_money_pay : R.string.had_pay));
        } else if (oib.isWaitRefund()) {
            iv.prepayment_tv.setBackgroundResource(R.drawable.tip_ignore);
            iv.prepayment_tv.setText(context.getString(R.string.wait_refund));
        } else if (oib.isHadRefund()) {
            iv.prepayment_tv.setBackgroundResource(R.drawable.tip_ignore);
            iv.prepayment_tv.setText(context.getString(R.string.had_refund));
        } else if (oib.isInvalidOrder()) {
            iv.prepayment_tv.setBackgroundResource(R.drawable.tip_info);
            iv.prepayment_tv.setText(context.getString(R.string.wait_pay));
        } else {
            iv.prepayment_tv.setBackgroundResource(R.drawable.tip_import);
            iv.prepayment_tv.setText(context.getString(R.string.had_delivery_after_pay));
        }
        // Compares the calendar dates of now and of the creation time, both formatted by
        // StringUtils.getDate. An order created today shows its dinner time, in hour format,
        // inside the delivery string; an older one shows only its creation date.
        if (StringUtils.getDate(Calendar.getInstance().getTime()).equals(StringUtils.getDate(new Date(oib.getCreateTime())))) {
            iv.dishTime.setText(String.format(context.getString(R.string.delivery), StringUtils.dateFormaterHours.format(new Date(oib.getDinnerTimeStamp()))));
        } else {
            iv.dishTime.setText(StringUtils.getDate(new Date(oib.getCreateTime())));
        }
        iv.address.setText(oib.getOutsellAddress());
        return convertView;
    }

    public OnItemClickListaner getOnItemClickListaner() {
        return onItemClickListaner;
    }

    public void setOnItemClickListaner(OnItemClickListaner onItemClickListaner) {
        this.onItemClickListaner = onItemClickListaner;
    }

    /**
     * View holder stored as the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ItemView {
        LinearLayout layout;
        TextView     status;
        TextView     dishTime;
        TextView     number;
        TextView     prepayment_tv;
        TextView     address;
    }

    public List<OrderInfoBean> getData() {
        return data;
    }

    public void setData(List<OrderInfoBean> data) {
        this.data = data;
    }

    /**
     * Called by the shared row click listener with the clicked view, the order at that position
     * and the position itself.
     */
    public interface OnItemClickListaner {
        void OnItemClick(View v, OrderInfoBean orderInfo, int position);
    }

}

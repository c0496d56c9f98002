/*
 * Fills a striped report table, one row per VIP order report entry. Each row shows the date, order
 * count and amount, completed count and amount, and a yes/no column. Numbers and nullable sums are
 * turned into text, and row colours alternate by position. Rows are recycled through a holder kept
 * in each view's tag.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ReportVipOrderItemInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.List;

public class VipOrderReportListAdapter extends BaseAdapter {

    private Context context;

    private List<ReportVipOrderItemInfoBean> data;

    public VipOrderReportListAdapter(Context context, List<ReportVipOrderItemInfoBean> data){
        this.context = context;
        this.data = data;
    }

    public void setData(List<ReportVipOrderItemInfoBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list must be non-null; setData(null) would make this call throw.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemView iv = null;
        // New rows are inflated and their six text views cached in the tag; recycled rows reuse
        // that holder.
        if(null == view){
            iv = new ItemView();
            view = LayoutInflater.from(context).inflate(R.layout.report_vip_order_item,null);
            iv.date = (TextView)view.findViewById(R.id.report_vip_order_item_date);
            iv.orderSum = (TextView)view.findViewById(R.id.report_vip_order_item_orderNum);
            iv.orderMoneySum = (TextView)view.findViewById(R.id.report_vip_order_item_moneySum);
            iv.completeOrderSum = (TextView)view.findViewById(R.id.report_vip_order_item_completeOrderSum);
            iv.completeOrderMoneySum = (TextView)view.findViewById(R.id.report_vip_order_item_completeOrderMoneySum);
            iv.isSquare = (TextView)view.findViewById(R.id.report_vip_order_item_isSquare);
            view.setTag(iv);
        }else{
            iv = (ItemView)view.getTag();
        }
        // Even positions get gray_light and odd positions get bg_color, so rows 0 and 2 are light
        // and rows 1 and 3 use the background colour. The colour is set on every bind, so a
        // recycled row matches its new position.
        if(i%2==0) {
            view.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        }else{
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        }
        ReportVipOrderItemInfoBean rvoii = data.get(i);
        iv.date.setText(StringUtils.getDateFormat(rvoii.getDate()));
        // Concatenating with an empty string turns the count into text.
        iv.orderSum.setText(""+rvoii.getVipOrderAmount());
        // A null sum shows "0" instead of failing on toString; the completed sum below follows the
        // same rule.
        iv.orderMoneySum.setText(null == rvoii.getVipOrderSum() ? "0" : rvoii.getVipOrderSum().toString());
        iv.completeOrderSum.setText(""+rvoii.getVipOrderPayAmount());
        iv.completeOrderMoneySum.setText(null == rvoii.getVipOrderPaySum() ? "0" : rvoii.getVipOrderPaySum().toString());
        // A check value above zero shows "否" (no); zero or a negative value shows "是" (yes).
        iv.isSquare.setText(rvoii.getCheck() > 0 ? "否" : "是" );
        return view;
    }

    class ItemView{
        TextView date;
        TextView orderSum;
        TextView orderMoneySum;
        TextView completeOrderSum;
        TextView completeOrderMoneySum;
        TextView isSquare;
    }

}

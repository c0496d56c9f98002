/*
 * Shows one row per ReportOutSellItemInfoBean of a takeout report: date, order count and amount,
 * paid order count and amount, and a settled flag. Rows are recycled through an ItemView holder
 * kept in the row tag, and the whole list is replaced with setData. getCount reads the list
 * without a null check, so a list must be given before the widget asks for rows.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ReportOutSellItemInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.List;

public class OutSellReportListAdapter extends BaseAdapter {

    private Context                       context;

    private List<ReportOutSellItemInfoBean> data;

    public OutSellReportListAdapter(Context context, List<ReportOutSellItemInfoBean> data){
        this.context = context;
        this.data = data;
    }

    public void setData(List<ReportOutSellItemInfoBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView iv = null;
        if (convertView == null) {
            iv = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.report_out_sell_item, null);
            iv.date = (TextView) convertView.findViewById(R.id.report_out_sell_item_date);
            iv.orderSum = (TextView) convertView.findViewById(R.id.report_out_sell_item_orderNum);
            iv.orderMoneySum = (TextView) convertView.findViewById(R.id.report_out_sell_item_moneySum);
            iv.completeOrderSum = (TextView) convertView.findViewById(R.id.report_out_sell_item_completeOrderSum);
            iv.completeOrderMoneySum = (TextView) convertView.findViewById(R.id.report_out_sell_item_completeOrderMoneySum);
            iv.isSquare = (TextView) convertView.findViewById(R.id.report_out_sell_item_isSquare);
            convertView.setTag(iv);
        } else {
            iv = (ItemView) convertView.getTag();
        }
        // The background alternates by position, gray_light for even rows and bg_color for odd
        // ones. It is set on every bind, so a recycled row takes the colour of its new position.
        convertView.setBackgroundColor(context.getResources().getColor(position % 2 == 0 ? R.color.gray_light : R.color.bg_color));
        // The date is formatted by StringUtils.getDateFormat, and the counts are turned into text
        // by appending them to an empty string.
        ReportOutSellItemInfoBean info = data.get(position);
        iv.date.setText(StringUtils.getDateFormat(info.getDate()));
        iv.orderSum.setText(info.getTakeoutOrderAmount() + "");
        // The amount getters can return null; null is shown as "0", otherwise the value's
        // toString() is shown.
        iv.orderMoneySum.setText(info.getTakeoutOrderSum() == null ? "0" : info.getTakeoutOrderSum().toString());
        iv.completeOrderSum.setText(info.getTakeoutOrderPayAmount() + "");
        iv.completeOrderMoneySum.setText(info.getTakeoutOrderPaySum() == null ? "0" : info.getTakeoutOrderPaySum().toString());
        // getCheck() above zero shows "否"; zero or below shows "是".
        iv.isSquare.setText(info.getCheck() > 0 ? "否" : "是");
        return convertView;
    }

    /**
     * Holder cached in the row tag so recycled rows skip the view lookups.
     */
    class ItemView {
        TextView date;
        TextView orderSum;
        TextView orderMoneySum;
        TextView completeOrderSum;
        TextView completeOrderMoneySum;
        TextView isSquare;
    }

}

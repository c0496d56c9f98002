/*
 * Lists withdrawal records with a title, amount, a status label and a time line that depends on
 * the status. Status 1 shows the application time and status 2 the payment time, each with its own
 * label and colour. Rows are recycled through a holder kept in each view's tag.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.WithdrawRecordBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 提现记录明细适配器
 */

public class WdrRecordListAdapter extends BaseAdapter {

    private Context context;

    private List<WithdrawRecordBean> data;

    public WdrRecordListAdapter(Context context, List<WithdrawRecordBean> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return null != data ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the withdrawal record ids.
        return data.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemView iv = null;
        // New rows are inflated and their four text views cached in the tag; recycled rows reuse
        // that holder.
        if(null == view){
            iv = new ItemView();
            view = LayoutInflater.from(context).inflate(R.layout.withdrawals_bill_list_item_view,null);
            iv.title = (TextView)view.findViewById(R.id.withdrawals_bill_title);
            iv.money = (TextView)view.findViewById(R.id.withdrawals_bill_money);
            iv.time = (TextView)view.findViewById(R.id.withdrawals_bill_time);
            iv.status = (TextView)view.findViewById(R.id.withdrawals_bill_status);
            view.setTag(iv);
        }else{
            iv = (ItemView)view.getTag();
        }
        WithdrawRecordBean wrb = data.get(i);
        // The title shows the record's order-time string as it is.
        iv.title.setText(wrb.getOrderTime());
        // The payment is turned into text by concatenation, with no currency sign.
        iv.money.setText(""+wrb.getPayment());
        String ts = "";
        // Status 1 shows "申请时间" (application time) from createTime with "付款中" (paying) in
        // yellow_dark. Status 2 shows "付款时间" (payment time) from finishTime with "已完成" (completed)
        // in green_deep.
        if(wrb.getStatus() == 1) {
            ts = "申请时间：" + StringUtils.dateFormatPrint.format(new Date(wrb.getCreateTime()));
            iv.status.setText("付款中");
            iv.status.setTextColor(context.getResources().getColor(R.color.yellow_dark));
        }else if(wrb.getStatus() == 2){
            ts = "付款时间："+StringUtils.dateFormatPrint.format(new Date(wrb.getFinishTime()));
            iv.status.setText("已完成");
            iv.status.setTextColor(context.getResources().getColor(R.color.green_deep));
        }
        // For any other status, ts stays empty and the time line is blank; only statuses 1 and 2
        // write the status label.
        iv.time.setText(ts);
        return view;
    }

    public List<WithdrawRecordBean> getData() {
        return data;
    }

    public void setData(List<WithdrawRecordBean> data) {
        this.data = data;
    }

    class ItemView{
        /** 订单时间 */
        TextView title;
        /** 提现金额 */
        TextView money;
        /** 申请时间或付款时间 */
        TextView time;
        /** 付款状态 */
        TextView status;
    }

}

/*
 * Lists order payments with amount, a short order number, order type, creation time and an
 * optional coloured status label. getView builds the number and type text from the order type,
 * then, when showStatus is set, runs one of two status mappings: one for takeout (order type 1)
 * and one for other orders. Each mapping turns the payment status and the order status into a
 * string resource and a colour. The last three calls apply the colour, text and visibility to the
 * status view. Rows are recycled through a holder in each view's tag.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.OrderPaymentInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * wdr order list adapter
 */

public class WdrOrderListAdapter extends BaseAdapter {

    /**
     * When false, both status mappings are skipped and the status view is hidden.
     */
    private boolean showStatus;

    private Context context;

    private List<OrderPaymentInfoBean> data;

    public WdrOrderListAdapter(Context context, List<OrderPaymentInfoBean> data, boolean showStatus){
        this.context = context;
        this.data = data;
        this.showStatus = showStatus;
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
        // Row ids come from each payment record's own id.
        return data.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemView iv = null;
        // New rows are inflated and their five text views cached in the tag; recycled rows reuse
        // that holder.
        if(view == null){
            iv = new ItemView();
            view = LayoutInflater.from(context).inflate(R.layout.withdrawals_order_item_view,null);
            iv.status = (TextView)view.findViewById(R.id.withdrawals_order_item_status);
            iv.number = (TextView)view.findViewById(R.id.withdrawals_order_item_number);
            iv.money = (TextView)view.findViewById(R.id.withdrawals_order_item_money);
            iv.time = (TextView)view.findViewById(R.id.withdrawals_order_item_time);
            iv.type = (TextView)view.findViewById(R.id.withdrawals_order_item_type);
            view.setTag(iv);
        }else{
            iv = (ItemView)view.getTag();
        }
        OrderPaymentInfoBean oib = data.get(i);
        // The amount is the bean's preformatted money string with the full-width yen sign in
        // front.
        iv.money.setText("￥"+oib.getMoneyStr());
        // Only the last four digits of the serial number are shown, zero-padded, with a W prefix
        // for order type 1. For example, serial 123456 of type 1 gives "W3456", and serial 7 of
        // another type gives "0007".
        iv.number.setText((oib.getOrderType() == 1 ? "W" : "")+ String.format("%04d",(oib.getSerialNumber()%10000)));
        // orderType 1 is labelled takeout (外卖). Otherwise storeInnerOrder 1 gives in-store
        // ordering (店内点餐), and any other value gives advance ordering (提前点餐).
        iv.type.setText(oib.getOrderType() == 1 ? "外卖" : (oib.getStoreInnerOrder() == 1 ? "店内点餐" : "提前点餐"));
        // Prefixed with "下单时间" (order time) and formatted with StringUtils.dateFormatPrint from
        // the millisecond creation time.
        iv.time.setText("下单时间 "+ StringUtils.dateFormatPrint.format(new Date(oib.getCreateTime())));
        int status = oib.getOrderStatus();
        // With showStatus false these defaults stay: empty text and the black_half colour.
        String str = "";
        // Default colour kept by the branches that set only text, such as had_refund, had_reject,
        // had_cancel and order_list_untreated.
        int color = R.color.black_half;
        // Payment status 1 is tested before any order status, so an unpaid order shows wait_pay
        // whatever its order status is. The first matching branch wins.
        if(showStatus && oib.getOrderType() == 1){
            if(oib.getStatus() == 1){
                str = context.getString(R.string.wait_pay);
                color = R.color.blue_deep;
            }else if(status == 99){
                str = context.getString(R.string.wait_accept);
                color = R.color.red_deep;
            }else if(status == 10){
                str = context.getString(R.string.wait_delivery);
                color = R.color.yellow_dark;
            }else if(status == OrderInfoBean.OrderStatus.OUTSELL_DELIVERY.value){
                str = context.getString(R.string.had_delivery);
                color = R.color.green_deep;
            }else if(status == OrderInfoBean.OrderStatus.OUTSELL_PAYMENT.value){
                str = context.getString(R.string.order_list_complete);
                color = R.color.black_gray;
            }else if(status == 7 && oib.getStatus() == 2){
                str = context.getString(R.string.wait_refund);
                color = R.color.red_deep;
            }else if(status == 7 && oib.getStatus() == 3){
                str = context.getString(R.string.had_refund);
            }else if(status == OrderInfoBean.OrderStatus.OUTSELL_REFUSED.value){
                str = context.getString(R.string.had_reject);
            }else if(status == OrderInfoBean.OrderStatus.OUTSELL_CANCEL.value){
                str = context.getString(R.string.had_cancel);
            }else if(status == OrderInfoBean.OrderStatus.ANTI_PAYMENT.value){
                str = context.getString(R.string.order_list_uncheckout);
                color = R.color.red_deep;
            }else{
                str = context.getString(R.string.order_list_untreated);
            }

        }else if(showStatus){
            if (oib.getStatus() == 1) {
                str = context.getString(R.string.wait_pay);
                color = R.color.blue_deep;
            } else if(status == 99) {
                str = context.getString(R.string.wait_accept);
                color = R.color.red_deep;
            }else if(status == 1 ||
                    status == 2) {
                str = context.getString(R.string.wait_dinner);
                color = R.color.yellow_dark;
            }else if(status == OrderInfoBean.OrderStatus.VIP_DINNER.value){
                str = context.getString(R.string.had_dinner);
                color = R.color.green_deep;
            }else if(status == 7 && oib.getStatus() == 2){
                str = context.getString(R.string.wait_refund);
                color = R.color.red_deep;
            }else if(status == 7 && oib.getStatus() == 3){
                str = context.getString(R.string.had_refund);
            }else if(status == 90){
                str = context.getString(R.string.had_reject);
            }else if(status == 4){
                str = context.getString(R.string.had_cancel);
            }else{
                str = context.getString(R.string.order_list_untreated);
            }
        }
        // Colour, text and visibility are written on every bind, so a recycled row never shows
        // another order's status. With showStatus false the text is empty and the view is GONE.
        iv.status.setTextColor(context.getResources().getColor(color));
        iv.status.setText(str);
        iv.status.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        return view;
    }

    public List<OrderPaymentInfoBean> getData() {
        return data;
    }

    public void setData(List<OrderPaymentInfoBean> data) {
        this.data = data;
    }

    public boolean isShowStatus() {
        return showStatus;
    }

    /**
     * Changes only the flag; rows already on screen keep their status until they are rebound.
     */
    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * Holder cached as the row view's tag.
     */
    class ItemView{
        /** 订单状态 */
        TextView status;
        /** 订单号 */
        TextView number;
        /** 订单金额 */
        TextView money;
        /** 下单时间 */
        TextView time;
        /** 订单类型：外卖、店内点餐、提前点餐 */
        TextView type;

    }
}

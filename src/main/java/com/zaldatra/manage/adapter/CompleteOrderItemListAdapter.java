/*
 * Shows the lines of a completed order using a row layout id the caller supplies. initData copies
 * in only the items whose sub-item list is present but empty, and getView shows the name without
 * its unit suffix, the total, the unit, a quantity when it isn't 1, an optional remark, and one
 * icon for a gift or a status-2 line. Delete controls are always hidden, so the rows are
 * read-only.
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

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.OrderItemBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单数据Adapter
 * 
 * ClassName: CompleteOrderItemListAdapter
 */
public class CompleteOrderItemListAdapter extends BaseAdapter {
  static class OrderItemView {
    public TextView foodName;
    public TextView delete;
    public LinearLayout list_item;
    public TextView number;
    public TextView remark;
    public TextView price;
    public TextView unit;
    public ImageView isGift;
    public View delView;
    
  }

  /**
   * A private list filled by initData, so later changes to the caller's list don't affect what is
   * shown.
   */
  private List<OrderItemBean> data = new ArrayList<OrderItemBean>();// 菜品列表
  private int resource;// 列表项布局
  private Context context;// 上下文

  public CompleteOrderItemListAdapter(Context context, int resource) {
    this.context = context;
    this.resource = resource;
  }
  
  public void initData(List<OrderItemBean> data){
    this.data.clear();
    for(OrderItemBean oib : data){
      // Items with a null sub-item list, or with one or more sub-items, are skipped. Only items
      // whose list is present and empty are shown.
      if(oib.getSubItems() != null && oib.getSubItems().size() == 0){
        this.data.add(oib);
      }
    }
  }

  public int getCount() {
    return data == null ? 0 : data.size();
  }

  public Object getItem(int position) {
    return data.get(position);
  }

  public long getItemId(int position) {
    return 0;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    OrderItemView v = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(resource, null);
      v = new OrderItemView();
      v.foodName = (TextView) convertView.findViewById(R.id.order_list_item_name);
      v.delete = (TextView) convertView.findViewById(R.id.order_list_item_delete);
      v.list_item = (LinearLayout) convertView.findViewById(R.id.order_list_item);
      v.number = (TextView) convertView.findViewById(R.id.order_list_item_num);
      v.remark = (TextView) convertView.findViewById(R.id.order_list_item_remark);
      v.price = (TextView) convertView.findViewById(R.id.order_list_item_price);
      v.unit = (TextView) convertView.findViewById(R.id.order_list_item_unit);
      v.isGift = (ImageView) convertView.findViewById(R.id.order_list_item_isGift);
      v.delView = convertView.findViewById(R.id.order_list_item_delView);
      convertView.setTag(v);
    } else {
      v = (OrderItemView) convertView.getTag();
    }

    OrderItemBean oib = data.get(position);
    // Removes the "-unit" suffix from the name. For example "Rice-bowl" with unit "bowl" is shown
    // as "Rice".
    v.foodName.setText(oib.getProduceName().replace("-" + oib.getUnit(), ""));
    v.price.setText("￥" + oib.getTotal());
    v.unit.setText("/" + oib.getUnit());
    // A quantity of 1 shows nothing, and any other quantity shows "×" followed by the formatted
    // number, for example "×2".
    v.number.setText(oib.getNum() != 1 ? "×" + StringUtils.formatNum(oib.getNum()) : "");
    
    if (!StringUtils.isEmpty(oib.getRemark())) {
      v.remark.setText(oib.getRemark());
      v.remark.setVisibility(View.VISIBLE);
    } else {
      v.remark.setText("");
      v.remark.setVisibility(View.GONE);
    }
    
    // The delete controls are hidden and the icon is made visible again on every bind, because a
    // recycled row may have hidden it for an earlier item.
    v.delete.setVisibility(View.GONE);
    v.delView.setVisibility(View.GONE);
    v.isGift.setVisibility(View.VISIBLE);
    // Gift takes priority: a gift line with status 2 still shows the gift icon, and the icon is
    // hidden only when neither case applies.
    if (oib.isGift()) {
      v.isGift.setImageDrawable(context.getResources().getDrawable(R.drawable.orderitem_gift));
    }else if(oib.getStatus() == 2){
      v.isGift.setImageDrawable(context.getResources().getDrawable(R.drawable.orderitem_chargeback_icon));
    }else {
      v.isGift.setVisibility(View.GONE);
    }
    
    return convertView;
  }
}

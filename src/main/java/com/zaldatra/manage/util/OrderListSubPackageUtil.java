/*
 * Renders the package items of an order, each with its sub-items, into a LinearLayout found inside
 * a supplied header view. The public constructor and initWidget bind the header and the item list.
 * initHeadView then clears the container and inflates one row for each item that has sub-items.
 * addSubPackView fills that row, and addSubPackageItem nests one child row per sub-item inside it.
 * setModifiable must be called before initHeadView to affect the delete control, and setOrderinfo
 * followed by initHeadView rebuilds the list from new data.
 */
package com.zaldatra.manage.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.OrderItemBean;

import java.util.List;

/**
 * 订单内子套餐信息显示类
 */
public class OrderListSubPackageUtil {
    private AppContext appContext;
    private LayoutInflater inflater;
    private Activity activity;
    private View headView;
    private List<OrderItemBean> orderinfo;
    private LinearLayout subPackageView;
    private boolean modifiable = true;
    /**
     * One params instance, shared by every package row added to the container.
     */
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout generalProductView;

    private OrderListSubPackageUtil(Activity activity) {
        this.activity = activity;
        appContext = (AppContext) activity.getApplication();
        inflater = LayoutInflater.from(activity);
        // Full width and wrap height, with a 5-pixel top margin (setMargins takes pixels)
        // separating package rows.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5, 0, 0);
    }

    public OrderListSubPackageUtil(Activity activity, View headView, List<OrderItemBean> orderinfo) {
        this(activity);
        initWidget(headView, orderinfo);
    }

    public void setOrderinfo(List<OrderItemBean> orderinfo) {
        this.orderinfo = orderinfo;
    }

    public void initWidget(View headView, List<OrderItemBean> orderinfo) {
        this.headView = headView;
        this.orderinfo = orderinfo;
        // Null when headView has no subpackage_info child; initHeadView then adds nothing and
        // returns false.
        subPackageView = (LinearLayout) headView.findViewById(R.id.subpackage_info);
    }

    /**
     * 设置订单子项是否可编辑
     */
    public void setModifiable(boolean modifiable) {
        // Read only while rows are being built, so rows already shown keep their delete control
        // until initHeadView runs again.
        this.modifiable = modifiable;
    }

    /**
     * 初始化view显示子项，
     */
    public boolean initHeadView() {
        boolean hasSubPackage = false;
        if (subPackageView != null && orderinfo != null) {
            // Clearing first makes repeated calls rebuild the rows instead of appending
            // duplicates.
            subPackageView.removeAllViews();
            if (orderinfo.size() > 0) {
                for (OrderItemBean oib : orderinfo) {
                    // Items with a null or empty sub-item list get no row; the result becomes true
                    // once any row is added.
                    if (oib.getSubItems() != null && oib.getSubItems().size() > 0) {
                        addSubPackView(oib);
                        hasSubPackage = true;
                    }
                }
            }
        }
        return hasSubPackage;
    }

    /**
     * 添加子项每个view
     *
     * @param oib
     *            订单中父子项集合
     */
    private void addSubPackView(OrderItemBean oib) {
        LinearLayout sub_View = (LinearLayout) inflater.inflate(R.layout.order_subpackage_view, null);
        // The row, and the delete control when editable, carry the package item as tag so code
        // holding the view can recover the item.
        sub_View.setTag(oib);
        sub_View.setLayoutParams(layoutParams);
        TextView subName = (TextView) sub_View.findViewById(R.id.order_subpackage_name);
        TextView subPrice = (TextView) sub_View.findViewById(R.id.order_subpackage_price);
        TextView subDelete = (TextView) sub_View.findViewById(R.id.order_subpackage_delete);
        TextView subNum = (TextView) sub_View.findViewById(R.id.order_subpackage_num);
        ImageView chargeIcon = (ImageView) sub_View.findViewById(R.id.order_subpackage_chargeBack);
        View delView = sub_View.findViewById(R.id.order_subpackage_del_view);
        // When not editable, the delete text is removed from layout (GONE) rather than left as
        // empty space.
        if (!modifiable) {
            subDelete.setVisibility(View.GONE);
        } else {
            subDelete.setTag(oib);
        }
        subName.setText(oib.getProduceName());
        subPrice.setText("￥" + oib.getTotal());
        // A count of exactly 1.0 shows nothing; otherwise 2.0 shows ×2 and 1.5 shows ×1.5 through
        // formatNum.
        subNum.setText((oib.getNum() == 1.0 ? "" : ("×" + StringUtils.formatNum(oib.getNum()))));
        // Reset before the status check. Status 0 shows the deleted marker and status 2 the
        // charge-back icon; for other statuses the icon keeps the visibility from its layout.
        delView.setVisibility(View.GONE);
        // 状态 0：已删除，2：已退单
        if (oib.getStatus() == 0) {
            delView.setVisibility(View.VISIBLE);
        } else if (oib.getStatus() == 2) {
            chargeIcon.setVisibility(View.VISIBLE);
        }
        // Sub-item rows go inside the package row itself, so they are removed along with it on the
        // next rebuild.
        addSubPackageItem(sub_View, oib);
        subPackageView.addView(sub_View);
    }

    /**
     * 添加子项相关信息
     *
     * @param sub_view
     * @param parentItem
     */
    private void addSubPackageItem(LinearLayout sub_view, OrderItemBean parentItem) {
        List<OrderItemBean> subItems = parentItem.getSubItems();
        for (OrderItemBean oib : subItems) {
            View itemView = inflater.inflate(R.layout.order_subpackage_item_view, null);
            TextView proName = (TextView) itemView.findViewById(R.id.order_subpackage_item_name);
            TextView proNum = (TextView) itemView.findViewById(R.id.order_subpackage_item_num);
            TextView proPrice = (TextView) itemView.findViewById(R.id.order_subpackage_item_price);
            TextView proRemark = (TextView) itemView.findViewById(R.id.order_subpackage_item_remark);
            ImageView proChargeIcon = (ImageView) itemView.findViewById(R.id.order_subpackage_item_chargeBack);
            // Any └ tree marker in the name is stripped for display.
            proName.setText(oib.getProduceName().replace("└", ""));
            // Shows the unit price per unit, while the package row shows its total.
            proPrice.setText("￥" + oib.getPrice() + "/" + oib.getUnit());
            proNum.setText((oib.getNum() == 1.0 ? "" : ("×" + StringUtils.formatNum(oib.getNum()))));
            // The remark takes space only when isEmpty finds text; blank, whitespace-only or
            // literal null remarks are hidden.
            if (!StringUtils.isEmpty(oib.getRemark())) {
                proRemark.setText(oib.getRemark());
                proRemark.setVisibility(View.VISIBLE);
            } else {
                proRemark.setText("");
                proRemark.setVisibility(View.GONE);
            }
            // Sub-items show only the status 2 icon; there is no deleted marker at this level.
            if (oib.getStatus() == 2) {
                proChargeIcon.setVisibility(View.VISIBLE);
            }
            // The default tag holds the sub-item and the orderItem key holds its parent package,
            // so a handler on the row can reach both.
            itemView.setTag(oib);
            itemView.setTag(R.id.orderItem, parentItem);
            sub_view.addView(itemView);
        }
    }
}

/*
 * Shows the orders behind a withdrawal in two tabs, normal and refund. Each tab has an order
 * count, a money total and a list whose rows open that order's detail screen. An intent flag picks
 * one of two modes. In record mode, one request covers a withdrawal record's time range, the
 * orders are split by status into both tab caches, and the tab bar is hidden. Otherwise each tab
 * is fetched on demand with a status filter, and only while its cache, normalOrders or
 * refundOrders, is still null. Requests start from tabOnSelect, and their Handlers are built on
 * the UI thread, so cache writes and view binding happen there.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.WdrOrderListAdapter;
import com.zaldatra.manage.bean.GetPaymentMoneyOrdersBean;
import com.zaldatra.manage.bean.OrderPaymentInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.WdrPaymentMoneyBean;
import com.zaldatra.manage.bean.WithdrawRecordBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.MyTab;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawalsOrdersActivity extends BaseActivity {

    private AppContext ac;
    /**
     * Cache for tab 0. It stays null until a successful response, and tabOnSelect sends a new
     * request while it is null.
     */
    private GetPaymentMoneyOrdersBean normalOrders;
    /**
     * Cache for tab 1. Like normalOrders, it is refetched while null.
     */
    private GetPaymentMoneyOrdersBean refundOrders;
    private LoadingTipDialog dialog;
    private View back;
    private TextView title;
    private MyTab myTab;
    /**
     * Labels in tab order: index 0 is the normal tab and index 1 the refund tab, matching
     * currentTabIndex. onCreate may replace the first label, which only works because initListener
     * hands the array to myTab after that.
     */
    String[] tabStr = {"收款订单", "退款订单"};
    private TextView totalNum;
    private TextView totalMoney;
    private ListView listView;
    /**
     * Intent data for on-demand mode. Its type picks the first tab label, the starting tab, the
     * adapter's status display and withdrawType. Its time range bounds the requests.
     */
    private WdrPaymentMoneyBean paymentMoneyBean;
    /**
     * Intent data for record mode; its order time range bounds the single combined request.
     */
    private WithdrawRecordBean withdrawRecordBean;


    private WdrOrderListAdapter adapter;

    /**
     * Response handlers compare their request against this value to decide whether to bind data or
     * only cache it.
     */
    private int currentTabIndex = 0;

    private boolean isWithOrdersType = false;//true为提款记录按钮点击为显示订单进入 false为点击显示可提款订单进入


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawals_order_list_view);
        ac = (AppContext) getApplication();
        isWithOrdersType = getIntent().getBooleanExtra("is_withdrawals_orders_type", false);
        withdrawRecordBean = (WithdrawRecordBean) getIntent().getSerializableExtra("withdrawals_record_info");
        paymentMoneyBean = (WdrPaymentMoneyBean) getIntent().getSerializableExtra("withdrawals_payment_info");
        // Types 1 and 3 relabel the first tab. This must run before initListener loads tabStr into
        // myTab.
        if (paymentMoneyBean != null && (paymentMoneyBean.getType() == 1
                || paymentMoneyBean.getType() == 3)) {
            tabStr[0] = "可提款订单";
        }
        dialog = new LoadingTipDialog(this, "");
        initView();
        initListener();
        // Types 3 and 4 open on the refund tab; any other type, or no bean, opens on tab 0. This
        // comes after initListener so that myTab already holds its labels and the adapter exists
        // when data is bound.
        if (paymentMoneyBean != null && (paymentMoneyBean.getType() == 3
                || paymentMoneyBean.getType() == 4)) {
            tabOnSelect(1);
        } else
            tabOnSelect(0);
        // In record mode the user cannot switch tabs, so only the tab selected above is ever
        // shown.
        if (isWithOrdersType) {
            myTab.setVisibility(View.GONE);
        }
    }

    private void initView() {
        title = findViewById(R.id.common_title_name);
        back = findViewById(R.id.common_title_back);
        myTab = findViewById(R.id.main_tab);
        totalNum = findViewById(R.id.withdrawals_order_total_num);
        totalMoney = findViewById(R.id.withdrawals_order_total_money);
        listView = findViewById(R.id.withdrawals_order_listview);
    }

    private boolean isRefundTab() {
        return currentTabIndex == 1;
    }

    /**
     * Records the tab, then binds cached data or fetches it. For example, in on-demand mode with
     * only normalOrders loaded, choosing tab 1 calls getPaymentOrder(true), and going back to tab
     * 0 binds normalOrders with no request.
     */
    private void tabOnSelect(int index) {
        currentTabIndex = index;
        myTab.selectView(index);
        if (isWithOrdersType && (normalOrders == null || refundOrders == null)) {//显示订单-需要加载两个订单列表以便计算账单的正常单和退款单信息
            getWithdrawOrder();
        } else if (isRefundTab() ? refundOrders != null : normalOrders != null) {//常规获取订单列表－切换tab时对应tab显示非空，则不用重新加载
            if (isRefundTab())
                loadDataView(refundOrders);
            else
                loadDataView(normalOrders);
        } else {//常规获取订单列表时对应的tab未加载过
            getPaymentOrder(isRefundTab());//根据tab来进行正退的列表获取，isRefundTab为true则退款列表
        }
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // If neither bean fits its mode, the title keeps whatever text the layout gives it.
        if (isWithOrdersType && withdrawRecordBean != null) {
            title.setText(withdrawRecordBean.getOrderTime());
        } else if (paymentMoneyBean != null) {
            title.setText(paymentMoneyBean.getTime());
        }
        myTab.loadView(tabStr);
        myTab.setOnItemClickListener(new MyTab.OnItemClickListener() {
            @Override
            public void OnItemClick(int position, View view) {
                tabOnSelect(position);
            }
        });
        // The adapter starts without rows; loadDataView supplies them once a response is cached.
        adapter = new WdrOrderListAdapter(WithdrawalsOrdersActivity.this, null, false);
        // Status is shown only in on-demand mode for types 2 and 4; record mode never shows it.
        adapter.setShowStatus(!isWithOrdersType
                && paymentMoneyBean != null && (paymentMoneyBean.getType() == 2
                || paymentMoneyBean.getType() == 4));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions the adapter does not hold, so get(position) is never called
                // out of range.
                if (position >= 0 && position < adapter.getCount()) {
                    OrderPaymentInfoBean order = adapter.getData().get(position);
                    UIHelper.startOrderingActivityWithOrderId(WithdrawalsOrdersActivity.this, order.getBizOrderId());
                }
            }
        });
    }

    /**
     * A null bean leaves the totals and rows from the last bound tab on screen. Otherwise the
     * adapter gets the bean's list and is told to redraw.
     */
    private void loadDataView(GetPaymentMoneyOrdersBean info) {
        if (info != null) {
            totalMoney.setText("合计 ￥" + info.getMoneySum());
            totalNum.setText("共" + info.getOrderCount() + "单");
            adapter.setData(info.getOrderList());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 提款清单
     */
    private void getPaymentOrder(final boolean isRefund) {
        // Without paymentMoneyBean, no request is sent and the tab stays empty.
        if (paymentMoneyBean != null) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The loading dialog is closed before either outcome is handled.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    ResultInfoBean result = (ResultInfoBean) msg.obj;
                    if (result.isSuccess()) {
                        GetPaymentMoneyOrdersBean bean = new Gson().fromJson(result.getValue(),
                                GetPaymentMoneyOrdersBean.class);
                        // The result is cached under the tab it was requested for, even if the
                        // user has since switched tabs.
                        if (isRefund)
                            refundOrders = bean;
                        else
                            normalOrders = bean;
                        // A response for a tab the user has left is only cached; it is bound later
                        // when that tab is selected again.
                        if (isRefund == isRefundTab())
                            loadDataView(isRefund ? refundOrders : normalOrders);
                    } else {
                        // On failure the tab's cache stays null, so selecting the tab again
                        // resends the request.
                        UIHelper.ToastMessageCenter(WithdrawalsOrdersActivity.this,
                                result.getMessage());
                    }
                }
            };
            dialog.setContentText("数据加载中...");
            dialog.show();
            Map<String, Object> param = new HashMap<>();
            // Asks for a single page from offset 0 with limit Integer.MAX_VALUE, so the whole time
            // range comes back at once.
            param.put("start", 0);
            param.put("limit", Integer.MAX_VALUE);
            // The bean's start and end times go through Date, so they are epoch milliseconds,
            // formatted with dateFormaterDate2.
            param.put("startTime", StringUtils.dateFormaterDate2.format(new Date(paymentMoneyBean.getStartTime())));
            param.put("endTime", StringUtils.dateFormaterDate2.format(new Date(paymentMoneyBean.getEndTime())));
            // Types 1 and 3 send withdrawType 1; every other type sends 2.
            param.put("withdrawType", (paymentMoneyBean.getType() == 1
                    || paymentMoneyBean.getType() == 3) ? 1 : 2);
            // Status 3 asks for refund orders and 2 for normal ones; getWithdrawOrder uses the
            // same 3 to split its combined list.
            param.put("status", isRefund ? 3 : 2);
            DataUtil.getPaymentOrders(ac, handler, param);
        }
    }

    /**
     * 显示账单获取两种订单列表
     */
    private void getWithdrawOrder() {
        // Without withdrawRecordBean, no request is sent and both caches stay null.
        if (withdrawRecordBean != null) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    ResultInfoBean result = (ResultInfoBean) msg.obj;
                    if (result.isSuccess()) {
                        List<OrderPaymentInfoBean> data = DataUtil.parseOrderPaymentInfoBean(
                                result.getValue());
                        GetPaymentMoneyOrdersBean bean = new GetPaymentMoneyOrdersBean();
                        bean.setOrderList(data);
                        // Both caches are rebuilt from this one response, which is why tabOnSelect
                        // refetches if either is null.
                        normalOrders = new GetPaymentMoneyOrdersBean();
                        refundOrders = new GetPaymentMoneyOrdersBean();
                        normalOrders.setOrderList(new ArrayList<OrderPaymentInfoBean>());
                        refundOrders.setOrderList(new ArrayList<OrderPaymentInfoBean>());
                        // Raw getMoney values are summed here and divided by 100.0 below. For
                        // example, normal orders of 12000 and 345 give a sum of 123.45.
                        int normalOrdersMoney = 0;
                        int refundOrdersMoney = 0;
                        /**
                         * 将正常订单和退款订单分开展示
                         */
                        for (OrderPaymentInfoBean order : bean.getOrderList()) {
                            // Only status 3 counts as a refund; every other status goes to the
                            // normal list.
                            if (order.getStatus() == 3) {
                                refundOrders.getOrderList().add(order);
                                refundOrdersMoney += order.getMoney();
                            } else {
                                normalOrders.getOrderList().add(order);
                                normalOrdersMoney += order.getMoney();
                            }
                        }
                        normalOrders.setMoneySum(normalOrdersMoney / 100.0);
                        refundOrders.setMoneySum(refundOrdersMoney / 100.0);
                        // Counts come from the split list sizes, not from any count in the
                        // response.
                        normalOrders.setOrderCount(normalOrders.getOrderList().size());
                        refundOrders.setOrderCount(refundOrders.getOrderList().size());
                        // Binds whichever tab is current, since both caches are now filled.
                        if (isRefundTab())
                            loadDataView(refundOrders);
                        else
                            loadDataView(normalOrders);
                    } else {
                        UIHelper.ToastMessageCenter(WithdrawalsOrdersActivity.this,
                                result.getMessage());
                    }
                }
            };
            dialog.setContentText("数据加载中...");
            dialog.show();
            Map<String, Object> param = new HashMap<>();
            param.put("start", 0);
            param.put("limit", Integer.MAX_VALUE);
            param.put("startTime", StringUtils.dateFormaterDate2.format(
                    new Date(withdrawRecordBean.getOrderStatrtTime())));
            param.put("endTime", StringUtils.dateFormaterDate2.format(
                    new Date(withdrawRecordBean.getOrderEndTime())));
            // The response is parsed with DataUtil.parseOrderPaymentInfoBean into a plain list,
            // unlike getPaymentOrder, which maps JSON straight into GetPaymentMoneyOrdersBean.
            DataUtil.getWithdrawalsRecordOrderList(ac, handler, param);
        }
    }
}

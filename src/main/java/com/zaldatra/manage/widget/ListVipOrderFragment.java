/*
 * Shows a pull-to-refresh, paged list of orders fetched with type 2, filtered by a selected status
 * label, and lets the host search them by value. Requests go through DataUtil.loadAllOrder with a
 * JSON body and a Handler whose reply fills OrderLsitAdapter and updates a footer row.
 * loadOrderListDataState is 1 when more may load, 2 while loading and 3 when all is loaded, and it
 * decides whether the scroll listener asks for another page. updateOrderList, which is normal,
 * updating or need, decides whether loadData reloads.
 */
package com.zaldatra.manage.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.OrderLsitAdapter;
import com.zaldatra.manage.bean.OrderGetResultInfoBean;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.fragment.OrderFragment;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListVipOrderFragment extends LinearLayout implements ListOrderFragmentImp {

    /**
     * setNeedUpdateFlag raises it to need; each request start sets it to updating and each reply
     * sets it back to normal.
     */
    private int updateOrderList = OrderFragment.ORDER_LIST_UPDATE_NORMAL;// 更新订单列表
    private AppContext ac;
    private Context context;
    private OrderLsitAdapter orderLsitAdapter;
    private ListView orderListView;// 订单
    private PullToRefreshListView orderPullListView;// 订单
    private View footer_loading_icon;// 更新所有订单的脚View
    private TextView footer_text;// 更新所有订单的脚View
    private List<String> orderStatusItem;
    /**
     * Selected filter label, which getOrderStatus compares against string resources.
     */
    private String statusStr;

    public ListVipOrderFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ac = (AppContext) context.getApplicationContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_orderlist_view, this);
        // initView must run first, because initListener attaches the adapter and listeners to the
        // list view it finds.
        initView(view);
        initListener();
    }

    private void initView(View view) {
        // Inflated without a parent so it can be attached as a list footer carrying the spinner
        // and the loading-state text.
        View footer_view = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
        footer_loading_icon = footer_view.findViewById(R.id.listview_footer_loading_icon);
        footer_text = (TextView) footer_view.findViewById(R.id.listview_footer_text);
        ((AnimationDrawable) footer_loading_icon.getBackground()).start();
        orderPullListView = (PullToRefreshListView) view.findViewById(R.id.order_order_listview);
        orderPullListView.setDisableScrollingWhileRefreshing(false);
        orderListView = orderPullListView.getRefreshableView();
        orderListView.setFooterDividersEnabled(true);
        orderListView.setHeaderDividersEnabled(true);
        // As the last row, the footer is what the scroll listener's last-position check detects.
        orderListView.addFooterView(footer_view);
    }

    /**
     * Needs orderListView from initView. The filter starts at the all_item label, and position 0
     * of orderStatusItem is the label that applies no filter.
     */
    private void initListener() {
        orderPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                updateVipOrderListView(1, 0);
            }

            @Override
            public void onLoading() {
            }
        });
        orderLsitAdapter = new OrderLsitAdapter(context);
        orderLsitAdapter.setOnItemClickListaner(orderOnItemClickListaner);
        orderListView.setAdapter(orderLsitAdapter);
        orderListView.setOnScrollListener(orderListScrollListener);
        orderStatusItem = Arrays.asList(getResources().getStringArray(R.array.orderList_orderType));
        statusStr = context.getString(R.string.all_item);
    }

    /**
     * Replaces the list with search results, sending type 2 and the value with no start or limit,
     * and treats the result as complete (state 3). doneHandler gets an empty Message once the
     * reply arrives, before success is checked.
     */
    @Override
    public void searchOrder(Handler doneHandler, String value) {
        // new Handler() binds to the calling thread's Looper, so the reply runs on the thread that
        // began the search.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setUpdateOrderList(OrderFragment.ORDER_LIST_UPDATE_NORMAL);
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                doneHandler.sendMessage(new Message());
                if (result.isSuccess()) {
                    OrderGetResultInfoBean orderGetResultInfoBean = DataUtil.parseOrderGetResultInfo(ac,
                            result.getValue());
                    orderLsitAdapter.setData(orderGetResultInfoBean.getData());
                    orderListView.smoothScrollToPosition(0);
                    orderLsitAdapter.notifyDataSetChanged();
                    loadOrderListDataState = 3;
                    footer_loading_icon.setVisibility(View.GONE);
                    footer_text.setText(context.getString(R.string.orderlist_footer_load_full));
                } else {
                    footer_loading_icon.setVisibility(View.GONE);
                    // On failure the state is judged from the rows shown: with a limit of 20, 40
                    // rows give state 1 so scrolling may retry, 35 rows give state 3, and an empty
                    // list gives state 1.
                    loadOrderListDataState = orderLsitAdapter.getCount() % OrderFragment.DEFAULT_LIMIT == 0 ? 1 : 3;
                    footer_text.setText(context.getString(loadOrderListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
                    UIHelper.ToastMessage(context, result.getMessage());
                }
            }
        };

        loadOrderListDataState = 2;
        footer_loading_icon.setVisibility(View.VISIBLE);
        footer_text.setText(context.getString(R.string.orderlist_footer_loading));
        setUpdateOrderList(OrderFragment.ORDER_LIST_UPDATEING);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("type", 2);
        param.put("value", value);
        DataUtil.loadAllOrder(ac, handler, new Gson().toJson(param));
    }

    /**
     * 功能描述：更新所有餐数据
     */
    public void updateVipOrderListView(final int type, final int page) {
        // type 1 reloads from start 0 and replaces the list, while type 2 appends the page at page
        // * DEFAULT_LIMIT; for any other type no start is sent. The body always has limit and type
        // 2, and it has status only when a filter applies.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ends the pull animation only when the request came from a pull.
                if (orderPullListView.isRefreshing()) {
                    orderPullListView.onRefreshComplete();
                }
                setUpdateOrderList(OrderFragment.ORDER_LIST_UPDATE_NORMAL);
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    OrderGetResultInfoBean orderGetResultInfoBean = DataUtil.parseOrderGetResultInfo(ac,
                            result.getValue());
                    updateVipOrderListSuccess(orderGetResultInfoBean, type);
                } else {
                    footer_loading_icon.setVisibility(View.GONE);
                    loadOrderListDataState = orderLsitAdapter.getCount() % OrderFragment.DEFAULT_LIMIT == 0 ? 1 : 3;
                    footer_text.setText(context.getString(loadOrderListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
                    UIHelper.ToastMessageCenter(context, result.getMessage());
                }
            }
        };
        setUpdateOrderList(OrderFragment.ORDER_LIST_UPDATEING);
        loadOrderListDataState = 2;
        footer_loading_icon.setVisibility(View.VISIBLE);
        footer_text.setText(context.getString(R.string.orderlist_footer_loading));
        Map<String, Object> param = new HashMap<String, Object>();
        if (type == 1) {
            param.put("start", 0);
        } else if (type == 2) {
            param.put("start", page * OrderFragment.DEFAULT_LIMIT);
        }
        param.put("limit", OrderFragment.DEFAULT_LIMIT);
        // Status is a JSON string nested in the body: wait_dinner gives the list [1, 2], sent as
        // the string "[1,2]", and the all label or an unknown label sends no status.
        List<Integer> status = getOrderStatus();
        if (status != null && status.size() > 0) {
            param.put("status", new Gson().toJson(status));
        }
        param.put("type", 2);
        DataUtil.loadAllOrder(ac, handler, new Gson().toJson(param));
    }

    /**
     * Turns the selected label into the status codes to filter by. It checks position 0 of
     * orderStatusItem first, then named string resources, and the first match wins. For example,
     * had_dinner adds 3 and refund adds 7. An empty list means no filter.
     */
    private List<Integer> getOrderStatus() {
        List<Integer> types = new ArrayList<Integer>();
        String str = statusStr;
        if (StringUtils.isEmpty(str)) {
            return types;
        }
        if (str.equals(orderStatusItem.get(0))) {
            // 全部：不按状态过滤
        } else if (str.equals(context.getString(R.string.wait_accept))) {
            types.add(99);
        } else if (str.equals(context.getString(R.string.wait_dinner))) {
            types.add(1);
            types.add(2);
        } else if (str.equals(context.getString(R.string.wait_dinner))) {
            types.add(2);
        } else if (str.equals(context.getString(R.string.had_dinner))) {
            types.add(3);
        } else if (str.equals(context.getString(R.string.had_cancel))) {
            types.add(4);
        } else if (str.equals(context.getString(R.string.had_reject))) {
            types.add(90);
        } else if (str.equals(context.getString(R.string.order_list_uncheckout))) {
            types.add(5);
        } else if (str.equals(context.getString(R.string.refund))) {
            types.add(7);
        }
        return types;
    }

    /**
     * Unlike the failure path, this takes the state from the size of the page just received: fewer
     * than DEFAULT_LIMIT rows means state 3, exactly DEFAULT_LIMIT means state 1.
     */
    private void updateVipOrderListSuccess(OrderGetResultInfoBean orderGetResultInfoBean, int type) {
        if (type == 1) {
            orderLsitAdapter.setData(orderGetResultInfoBean.getData());
            orderListView.smoothScrollToPosition(0);
        } else if (type == 2) {
            // Appends into the adapter's own list, so an earlier type 1 load must already have set
            // it.
            orderLsitAdapter.getData().addAll(orderGetResultInfoBean.getData());
        }
        footer_loading_icon.setVisibility(View.GONE);
        int dataNum = orderGetResultInfoBean.getData().size();
        if (dataNum < OrderFragment.DEFAULT_LIMIT) {
            loadOrderListDataState = 3;
            footer_text.setText(context.getString(R.string.orderlist_footer_load_full));
        } else if (dataNum == OrderFragment.DEFAULT_LIMIT) {
            loadOrderListDataState = 1;
            footer_text.setText(context.getString(R.string.orderlist_footer_load_more));
        }
        orderLsitAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the status and the order, finish, delivery and handle times onto the first shown
     * order with the same id, with no server call. Ids of 0 or less are ignored, a missing adapter
     * list triggers a full reload, and an unknown id changes nothing.
     */
    public void updateVipOrderStatusByLocal(OrderInfoBean orderInfoBean) {
        int id = orderInfoBean.getId();
        if (id > 0) {
            if (orderLsitAdapter == null || orderLsitAdapter.getData() == null) {
                updateVipOrderListView(1, 0);
                return;
            }
            for (OrderInfoBean oib : orderLsitAdapter.getData()) {
                if (id == oib.getId()) {
                    oib.setStatus(orderInfoBean.getStatus());
                    oib.setOrderTime(orderInfoBean.getOrderTime());
                    oib.setFinishTime(orderInfoBean.getFinishTime());
                    oib.setDeliveryTime(orderInfoBean.getDeliveryTime());
                    oib.setHandleTime(orderInfoBean.getHandleTime());
                    orderLsitAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 1 means more pages may exist, 2 means loading and 3 means all loaded; only state 1 lets
     * scrolling fetch another page.
     */
    private int loadOrderListDataState;
    private AbsListView.OnScrollListener orderListScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts once scrolling stops with the footer, the last position, visible.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (loadOrderListDataState == 1) {
                    // Page index is the rows shown divided by the limit: 40 rows with a limit of
                    // 20 fetch page 2, start 40.
                    updateVipOrderListView(2, orderLsitAdapter.getCount() / OrderFragment.DEFAULT_LIMIT);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * 点击查看订单
     */
    private OrderLsitAdapter.OnItemClickListaner orderOnItemClickListaner = new OrderLsitAdapter.OnItemClickListaner() {
        @Override
        public void OnItemClick(View v, OrderInfoBean oib, int position) {
            UIHelper.startOrderingActivityWithOrderInfo(context, oib);
        }
    };

    /**
     * A first load always fetches page 0; later calls reload only if setNeedUpdateFlag was called
     * after the last request started.
     */
    @Override
    public void loadData(boolean isFrist) {
        if (isFrist) {
            updateVipOrderListView(1, 0);
        } else if (isUpdateOrderList()) {
            updateVipOrderListView(1, 0);
        }
    }

    @Override
    public List<String> getStatusItem() {
        return orderStatusItem;
    }

    @Override
    public void changeStatusValue(String status) {
        // Only stores the label; the next request reads it through getOrderStatus.
        statusStr = status;
    }

    @Override
    public String getStatusValue() {
        return statusStr;
    }

    @Override
    public void setNeedUpdateFlag() {
        this.updateOrderList = OrderFragment.ORDER_LIST_UPDATE_NEED;
    }

    /**
     * @return the updateOrderList
     */
    public boolean isUpdateOrderList() {
        return updateOrderList == OrderFragment.ORDER_LIST_UPDATE_NEED;
    }

    /**
     * @param updateOrderList
     *            the updateOrderList to set
     */
    public void setUpdateOrderList(int updateOrderList) {
        this.updateOrderList = updateOrderList;
    }

}

/*
 * Shows a pull-to-refresh, paged list of reservations filtered by a selected status label, and
 * lets the host search them by value. Every request goes through DataUtil.loadAllReservation with
 * a Handler whose reply fills the adapter and updates a footer row. The request methods, the
 * scroll listener and loadData share two pieces of state. loadReserveListDataState is 1 when more
 * may load, 2 while loading and 3 when all is loaded. updateReservationList is normal, updating or
 * need. Scrolling to the footer in state 1 fetches and appends the next page, while a pull refresh
 * or loadData reloads from page 0.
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
import com.zaldatra.manage.adapter.ReservationLsitAdapter;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.fragment.OrderFragment;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListReserveFragment extends LinearLayout implements ListOrderFragmentImp {

    private PullToRefreshListView reservationPullListView;// 预约
    private ListView reservationListView;// 预约
    /**
     * Holds only the rows parsed from the latest successful reply, not everything loaded so far;
     * after an append, the rows on screen live in the adapter's data list.
     */
    private List<ReservationInfoBean> reservation_data_all;// 预约所有数据列表
    private AppContext ac;
    private ReservationLsitAdapter reservationLsitAdapter;
    /**
     * Set to updating when a request starts and back to normal when its reply arrives;
     * setNeedUpdateFlag raises it to need, which loadData(false) checks.
     */
    private int updateReservationList = OrderFragment.ORDER_LIST_UPDATE_NORMAL;// 更新订餐列表
    private View footer_loading_icon3;// 更新所有订餐的脚View
    private TextView footer_text3;// 更新所有订餐的脚View
    private List<String> reserveStatusItem;
    private String reservation_statu_str;
    private Context context;
    /**
     * One Gson instance reused to serialise each request's parameter map.
     */
    Gson gson = new Gson();

    public ListReserveFragment(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ac = (AppContext) context.getApplicationContext();
        // The constructor must call initView before initListener, because initListener attaches
        // the adapter and listeners to the list view that initView finds.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_reservelist_view, this);
        initView(view);
        initListener();
    }

    private void initView(View view) {
        // Inflated without a parent so it can be attached as a list footer; it carries the loading
        // spinner and the text that shows the loading state.
        View footer_view3 = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
        footer_loading_icon3 = footer_view3.findViewById(R.id.listview_footer_loading_icon);
        footer_text3 = (TextView) footer_view3.findViewById(R.id.listview_footer_text);
        ((AnimationDrawable) footer_loading_icon3.getBackground()).start();
        reservationPullListView = (PullToRefreshListView) view.findViewById(R.id.order_order_listview);
        reservationPullListView.setDisableScrollingWhileRefreshing(false);
        reservationListView = reservationPullListView.getRefreshableView();
        reservationListView.setFooterDividersEnabled(false);
        reservationListView.setHeaderDividersEnabled(true);
        // The footer becomes the list's last row, so the scroll listener's last-position check is
        // met only when the footer is on screen.
        reservationListView.addFooterView(footer_view3);
    }

    /**
     * Replaces the list with search results for value and always treats them as complete (state
     * 3), so scrolling never pages a search. doneHandler gets an empty Message as soon as the
     * reply arrives, before the list is touched and whether or not the search succeeded.
     */
    @Override
    public void searchOrder(Handler doneHandler, String value) {
        // new Handler() binds to the calling thread's Looper, so the reply is handled on the
        // thread that started the search.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setUpdateReservationList(OrderFragment.ORDER_LIST_UPDATE_NORMAL);
                doneHandler.sendMessage(new Message());
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    reservation_data_all = DataUtil.parseReservationAllInfo(result.getValue());
                    loadReserveListDataState = 3;
                    footer_loading_icon3.setVisibility(View.GONE);
                    footer_text3.setText(context.getString(R.string.orderlist_footer_load_full));
                    reservationListView.smoothScrollToPosition(0);
                    reservationLsitAdapter.setData(reservation_data_all);
                    reservationLsitAdapter.notifyDataSetChanged();
                } else {
                    footer_loading_icon3.setVisibility(View.GONE);
                    // On failure the paging state is judged from the rows already shown. With a
                    // limit of 20, 40 rows give 40 % 20 == 0 and state 1, so scrolling may retry,
                    // while 35 rows give state 3. An empty list also gives state 1.
                    loadReserveListDataState = reservationLsitAdapter.getCount() % OrderFragment.DEFAULT_LIMIT == 0 ? 1 : 3;
                    footer_text3.setText(context.getString(loadReserveListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
                    UIHelper.ToastMessage(ac, result.getMessage());
                }
            }
        };
        setUpdateReservationList(OrderFragment.ORDER_LIST_UPDATEING);
        // Marks a request in flight; the scroll listener only pages in state 1, so no further page
        // is requested until the reply arrives.
        loadReserveListDataState = 2;
        footer_loading_icon3.setVisibility(View.VISIBLE);
        footer_text3.setText(context.getString(R.string.orderlist_footer_loading));
        Map<String, String> param = new HashMap<String, String>();
        param.put("value", value);
        // Asks only for the first page, offset 0 and DEFAULT_LIMIT rows, with a body holding just
        // the search value.
        DataUtil.loadAllReservation(ac, handler, 0, OrderFragment.DEFAULT_LIMIT, gson.toJson(param));
    }

    /**
     * Needs reservationListView from initView. The filter starts at the all_item label, and
     * getReserveStatus needs reserveStatusItem to hold at least six labels whenever the selected
     * label is not found earlier in the list.
     */
    private void initListener() {
        reservationPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refresh reloads page 0 and replaces the whole list.
                updateReservationView(1, 0);
            }

            @Override
            public void onLoading() {
            }
        });
        reservationLsitAdapter = new ReservationLsitAdapter(context);
        reservationLsitAdapter.setOnItemClickListaner(reservationOnItemClickListaner);
        reservationListView.setAdapter(reservationLsitAdapter);
        reservationListView.setOnScrollListener(orderListScrollListener);
        reserveStatusItem = Arrays.asList(getResources().getStringArray(R.array.reservation_status_item));
        reservation_statu_str = context.getString(R.string.all_item);
    }

    @Override
    public void setNeedUpdateFlag() {
        this.updateReservationList = OrderFragment.ORDER_LIST_UPDATE_NEED;
    }

    /**
     * @param updateReservationList
     *            the updateReservationList to set
     */
    public void setUpdateReservationList(int updateReservationList) {
        this.updateReservationList = updateReservationList;
    }

    /**
     * 功能描述：更新订餐数据
     */
    public void updateReservationView(final int type, final int page) {
        // type 1 replaces the list and scrolls to the top, type 2 appends the page, and any other
        // type only updates the footer. The offset is page * DEFAULT_LIMIT, so page 2 with a limit
        // of 20 starts at row 40. The body carries the numeric status code from getReserveStatus.
        final Handler handler = new Handler() {
            public void handleMessage(Message myMessage) {
                // Ends the pull-to-refresh animation when the request came from a pull; paging
                // requests leave it alone.
                if (reservationPullListView.isRefreshing()) {
                    reservationPullListView.onRefreshComplete();
                }
                ResultInfoBean result = (ResultInfoBean) myMessage.obj;
                setUpdateReservationList(OrderFragment.ORDER_LIST_UPDATE_NORMAL);
                if (result.isSuccess()) {
                    reservation_data_all = DataUtil.parseReservationAllInfo(result.getValue());
                    loadReserveListSuccess(type);
                } else {
                    footer_loading_icon3.setVisibility(View.GONE);
                    loadReserveListDataState = reservationLsitAdapter.getCount() % OrderFragment.DEFAULT_LIMIT == 0 ? 1 : 3;
                    footer_text3.setText(context.getString(loadReserveListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
                    UIHelper.ToastMessage(ac, result.getMessage());
                }
            }
        };

        setUpdateReservationList(OrderFragment.ORDER_LIST_UPDATEING);
        loadReserveListDataState = 2;
        footer_loading_icon3.setVisibility(View.VISIBLE);
        footer_text3.setText(context.getString(R.string.orderlist_footer_loading));
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("status", getReserveStatus());
        DataUtil.loadAllReservation(ac, handler, page * OrderFragment.DEFAULT_LIMIT, OrderFragment.DEFAULT_LIMIT, gson.toJson(param));
    }

    /**
     * Sets the footer from the size of the page just received. Fewer than DEFAULT_LIMIT rows means
     * nothing more is left (state 3), and exactly DEFAULT_LIMIT means another page may exist
     * (state 1).
     */
    private void loadReserveListSuccess(int type) {
        footer_loading_icon3.setVisibility(View.GONE);
        int dataNum = reservation_data_all.size();
        if (dataNum < OrderFragment.DEFAULT_LIMIT) {
            loadReserveListDataState = 3;
            footer_text3.setText(context.getString(R.string.orderlist_footer_load_full));
        } else if (dataNum == OrderFragment.DEFAULT_LIMIT) {
            loadReserveListDataState = 1;
            footer_text3.setText(context.getString(R.string.orderlist_footer_load_more));
        }
        if (type == 1) {
            reservationListView.smoothScrollToPosition(0);
            reservationLsitAdapter.setData(reservation_data_all);
        } else if (type == 2) {
            // Appends into the adapter's own list, so an earlier type 1 load must already have set
            // its data.
            reservationLsitAdapter.getData().addAll(reservation_data_all);
        }
        reservationLsitAdapter.notifyDataSetChanged();
    }

    /**
     * 1 means more pages may exist, 2 means a request is running and 3 means everything is loaded;
     * every request and reply writes it, and the scroll listener reads it.
     */
    private int loadReserveListDataState;
    private AbsListView.OnScrollListener orderListScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts once scrolling stops with the last position, which is the footer row, visible.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (loadReserveListDataState == 1) {
                    // The next page index is the number of rows shown divided by the limit, so 40
                    // rows with a limit of 20 ask for page 2, offset 40.
                    updateReservationView(2, reservationLsitAdapter.getCount() / OrderFragment.DEFAULT_LIMIT);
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
    private ReservationLsitAdapter.OnItemClickListaner reservationOnItemClickListaner = new ReservationLsitAdapter.OnItemClickListaner() {
        @Override
        public void OnItemClick(View v, ReservationInfoBean oib, int position) {
            UIHelper.startReservationActivityWithInfo(context, oib);
        }
    };

    @Override
    public void changeStatusValue(String status) {
        // Only stores the label; nothing reloads until the next request reads it through
        // getReserveStatus.
        reservation_statu_str = status;
    }

    @Override
    public List<String> getStatusItem() {
        return reserveStatusItem;
    }

    @Override
    public String getStatusValue() {
        return reservation_statu_str;
    }

    /**
     * Maps the selected label, by its position in reserveStatusItem, to the numeric status sent to
     * the server. Position 0 and an empty or unknown label give 0, position 1 gives 99, position 2
     * gives 1, and positions 3, 4 and 5 give 3, 4 and 5.
     */
    private int getReserveStatus() {
        int types = 0;
        String str = reservation_statu_str;
        if (StringUtils.isEmpty(str)) {
            return types;
        }
        if (str.equals(reserveStatusItem.get(0))) {
            types = 0;
        } else if (str.equals(reserveStatusItem.get(1))) {
            types = 99;
        } else if (str.equals(reserveStatusItem.get(2))) {
            types = 1;
        } else if (str.equals(reserveStatusItem.get(3))) {
            types = 3;
        } else if (str.equals(reserveStatusItem.get(4))) {
            types = 4;
        } else if (str.equals(reserveStatusItem.get(5))) {
            types = 5;
        }
        return types;
    }

    /**
     * Patches the status of the first shown row with the same id, with no server call. Ids of 0 or
     * less are ignored, a missing adapter list forces a full reload, and an id not shown changes
     * nothing.
     */
    public void updateReserveStatusByLocal(ReservationInfoBean orderInfoBean) {
        int id = orderInfoBean.getId();
        if (id > 0) {
            if (reservationLsitAdapter == null || reservationLsitAdapter.getData() == null) {
                updateReservationView(1, 0);
                return;
            }
            for (ReservationInfoBean oib : reservationLsitAdapter.getData()) {
                if (id == oib.getId()) {
                    oib.setStatus(orderInfoBean.getStatus());
                    reservationLsitAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public boolean isUpdateReservationList() {
        return updateReservationList == OrderFragment.ORDER_LIST_UPDATE_NEED;
    }

    /**
     * A first load always fetches page 0. Later calls refetch only if setNeedUpdateFlag was called
     * after the last request started, because starting a request resets the flag.
     */
    @Override
    public void loadData(boolean isFrist) {
        if (isFrist) {
            updateReservationView(1, 0);
        } else if (isUpdateReservationList()) {
            updateReservationView(1, 0);
        }
    }

}

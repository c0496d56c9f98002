/*
 * Shows the takeaway order list in a pull-to-refresh list view, fetching pages from the server
 * through DataUtil.loadAllOrder and filling an OutSellLsitAdapter. A pull-down reloads from the
 * start, scrolling to the last row while more data is expected requests the next page, and
 * searchOrder replaces the rows with search results. Each request builds a JSON parameter map and
 * a new Handler whose handleMessage reads a ResultInfoBean from msg.obj, then updates the adapter,
 * the footer text and spinner, and loadOutsellListDataState. The status label set through
 * changeStatusValue becomes server status codes on every list request, and the update flag decides
 * whether loadData reloads.
 */
package com.zaldatra.manage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.OutSellLsitAdapter;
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

public class ListOutsellFragment extends LinearLayout implements ListOrderFragmentImp{

	private View footer_loading_icon2;
	private TextView footer_text2;
	private PullToRefreshListView outSellPullListView;
	private ListView outsellListView;
	/**
	 * Holds one of OrderFragment's ORDER_LIST_UPDATE constants: UPDATEING when a request starts,
	 * NEED after setNeedUpdateFlag, and NORMAL when a pull refresh completes or a search succeeds;
	 * loadData reloads only when it is NEED.
	 */
	private int updateOutsellList = OrderFragment.ORDER_LIST_UPDATE_NORMAL;
	private OutSellLsitAdapter outSellLsitAdapter;
	/**
	 * Paging runs only in state 1, and each request sets state 2 first, so repeated idle scroll
	 * events at the bottom send no second request until a response arrives.
	 */
	private int loadOutsellListDataState;// 0default 1还有更多 2是在加载 3是数据全部加载完毕

	private AbsListView.OnScrollListener orderListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// ListView counts the footer in getCount, so this fires when scrolling stops with the
			// footer in view. The page index is the row count divided by the limit: with a limit
			// of 20 and 40 rows it asks for page 2, which becomes start 40.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& loadOutsellListDataState == 1) {
				updateOutsellListView(2,
						outSellLsitAdapter.getCount() / OrderFragment.DEFAULT_LIMIT);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private OutSellLsitAdapter.OnItemClickListaner outsellOnItemClickListaner = new OutSellLsitAdapter.OnItemClickListaner() {

		@Override
		public void OnItemClick(View v, OrderInfoBean oib, int i) {
			// Opens the ordering screen for the tapped order; the position argument is not used.
			UIHelper.startOrderingActivityWithOrderInfo(context, oib);
		}
	};
	
	private Context context;
	private AppContext ac;
	private String outsell_statu_str;
	private List<String> outsellStatusItem;

	public ListOutsellFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The application object is cast to AppContext and passed to every DataUtil call.
		this.ac = (AppContext) context.getApplicationContext();
		// Inflating with this view as root attaches the layout inside this LinearLayout, where
		// initView then finds the pull list.
		View view = LayoutInflater.from(context).inflate(
				R.layout.fragment_outselllist_view, this);
		// initView must run first, since initListener uses the list views it assigns.
		initView(view);
		initListener();
	}

	private void initView(View view) {
		// The footer is inflated without a parent and added below the rows; its spinner animation
		// starts once here, and loading is shown or hidden only by toggling its visibility.
		View footer_view2 = LayoutInflater.from(getContext()).inflate(
				R.layout.listview_footer, null);
		footer_loading_icon2 = footer_view2
				.findViewById(R.id.listview_footer_loading_icon);
		footer_text2 = (TextView) footer_view2
				.findViewById(R.id.listview_footer_text);
		((AnimationDrawable) footer_loading_icon2.getBackground()).start();

		outSellPullListView = (PullToRefreshListView) view
				.findViewById(R.id.order_order_listview);
		outSellPullListView.setDisableScrollingWhileRefreshing(false);
		outsellListView = outSellPullListView.getRefreshableView();
		outsellListView.setFooterDividersEnabled(true);
		outsellListView.setHeaderDividersEnabled(true);

		// Added before initListener sets the adapter, which older ListView versions require for
		// footer views.
		outsellListView.addFooterView(footer_view2);
	}

	private void initListener() {
		outSellPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						updateOutsellListView(1, 0);
					}

					@Override
					public void onLoading() {}
				});

		outSellLsitAdapter = new OutSellLsitAdapter(context);
		outSellLsitAdapter.setOnItemClickListaner(outsellOnItemClickListaner);
		outsellListView.setAdapter(outSellLsitAdapter);
		outsellListView.setOnScrollListener(orderListScrollListener);

		// The first filter is the all-items label, which getOutSellStatus turns into no codes
		// unless it equals one of the labels it checks.
		outsell_statu_str = context.getString(R.string.all_item);
		// Arrays.asList gives a fixed-size list backed by the array; getStatusItem hands out this
		// same list.
		outsellStatusItem = Arrays.asList(getResources().getStringArray(
				R.array.outsellList_orderType));
	}

	/**
	 * 设置 更新的状态，并更新数据
	 * 
	 * @param action
	 *            1刷新 2增加
	 * @param page
	 */
	@SuppressLint("HandlerLeak")
	private void updateOutsellListView(int action, int page) {
		// The no-argument Handler binds to the calling thread's Looper, so the response is handled
		// there; action is captured for the callback.
		Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {

				// Ends the pull-refresh animation on success and on failure; the update flag
				// returns to NORMAL only on this path.
				if (outSellPullListView.isRefreshing()) {
					outSellPullListView.onRefreshComplete();
					setUpdateOutsellList(OrderFragment.ORDER_LIST_UPDATE_NORMAL);
				}

				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					OrderGetResultInfoBean orderGetResultInfoBean = DataUtil
							.parseOrderGetResultInfo(ac, result.getValue());
					updateOutsellListSuccess(orderGetResultInfoBean, action);
				} else {
					footer_loading_icon2.setVisibility(View.GONE);
					// On failure the state is judged from the rows already shown: a count that is
					// a multiple of the limit, zero included, keeps scrolling able to retry. With
					// a limit of 20, 40 rows give 1 and 35 rows give 3.
					loadOutsellListDataState = outSellLsitAdapter.getCount() % OrderFragment.DEFAULT_LIMIT == 0 ? 1 : 3;
					footer_text2.setText(context.getString(loadOutsellListDataState == 1
							? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
					UIHelper.ToastMessageCenter(context, result.getMessage());
				}

			}
		};

		// Marked as loading before sending, so the scroll listener starts no other page request
		// meanwhile.
		loadOutsellListDataState = 2;
		footer_loading_icon2.setVisibility(View.VISIBLE);
		footer_text2.setText(context
				.getString(R.string.orderlist_footer_loading));
		setUpdateOutsellList(OrderFragment.ORDER_LIST_UPDATEING);

		Map<String, Object> param = new HashMap();
		// Action 1 starts at offset 0; action 2 turns the page index into an offset of page times
		// the limit; any other action sends no start.
		if (action == 1) {
			param.put("start", 0);
		} else if (action == 2) {
			param.put("start", page * OrderFragment.DEFAULT_LIMIT);
		}
		param.put("limit", OrderFragment.DEFAULT_LIMIT);
		List<Integer> status = getOutSellStatus();
		// An empty code list leaves the key out; otherwise the codes go as a JSON array string
		// inside the JSON body.
		if(status.size()>0)
			param.put("status", new Gson().toJson(status));
		param.put("type", 1);// 1 外卖订单
		DataUtil.loadAllOrder(ac, handler, new Gson().toJson(param));

	}

	/**
	 * Turns the selected label into server status codes by comparing it with localized strings; a
	 * null, empty or unmatched label gives an empty list, and the label matching wait_checkOut
	 * gives three codes.
	 */
	private List<Integer> getOutSellStatus() {
		String str = outsell_statu_str;
		List<Integer> status = new ArrayList<Integer>();
		if (!StringUtils.isEmpty(str)) {
			if (str.equals(context
					.getString(R.string.order_list_outsell_wait_todo))) {
				status.add(99);
			} else if (str.equals(context.getString(R.string.wait_checkOut))) {
				status.add(1);
				status.add(2);
				status.add(10);
			} else if (str.equals(context
					.getString(R.string.order_list_complete))) {
				status.add(3);
			} else if (str.equals(context.getString(R.string.had_cancel))) {
				status.add(4);
			} else if (str.equals(context.getString(R.string.had_reject))) {
				status.add(90);
			} else if (str.equals(context.getString(R.string.order_list_uncheckout))) {
				status.add(5);
			} else if (str.equals(context.getString(R.string.refund))) {
				status.add(7);
			}

		}
		return status;
	}

	private void updateOutsellListSuccess(OrderGetResultInfoBean orderGetResultInfoBean,
			int action) {
		// A refresh replaces the rows and scrolls to the top; a page load appends to the list
		// returned by getData, and notifyDataSetChanged below redraws both cases.
		if (action == 1) {
			outSellLsitAdapter.setData(orderGetResultInfoBean.getData());
			outsellListView.smoothScrollToPosition(0);
		} else if (action == 2) {
			outSellLsitAdapter.getData().addAll(orderGetResultInfoBean.getData());
		}

		footer_loading_icon2.setVisibility(View.GONE);

		int dataNum = orderGetResultInfoBean.getData().size();
		// A page shorter than the limit ends paging; a full page means more may follow, so with a
		// limit of 20, 20 returned rows give state 1 and 12 give state 3.
		if (dataNum < OrderFragment.DEFAULT_LIMIT) {
			loadOutsellListDataState = 3;
			footer_text2.setText(context
					.getString(R.string.orderlist_footer_load_full));
		} else if (dataNum == OrderFragment.DEFAULT_LIMIT) {
			loadOutsellListDataState = 1;
			footer_text2.setText(context
					.getString(R.string.orderlist_footer_load_more));
		}

		outSellLsitAdapter.notifyDataSetChanged();
	}
	/**
	 * 搜索后展示的订单
	 * @param doneHandler
	 * @param value
	 */
	@Override
	public void searchOrder(final Handler doneHandler, String value) {
		// Handles the search response; doneHandler gets an empty Message first, on success and on
		// failure alike.
		Handler handler = new Handler() {

					@SuppressLint("HandlerLeak")
					@Override
					public void handleMessage(Message msg) {

						doneHandler.sendMessage(new Message());
								
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if (result.isSuccess()) {
							OrderGetResultInfoBean orderGetResultInfoBean = DataUtil
									.parseOrderGetResultInfo(ac, result.getValue());
							outSellLsitAdapter.setData(orderGetResultInfoBean.getData());
							outsellListView.smoothScrollToPosition(0);
							outSellLsitAdapter.notifyDataSetChanged();
							
							setUpdateOutsellList(OrderFragment.ORDER_LIST_UPDATE_NORMAL);
							// Search results come in one batch without start or limit, so paging
							// stays off until the next refresh.
							loadOutsellListDataState = 3;
							
							footer_loading_icon2.setVisibility(View.GONE);
							footer_text2.setText(context
									.getString(R.string.orderlist_footer_load_full));
							
						} else {
							footer_loading_icon2.setVisibility(View.GONE);
							loadOutsellListDataState = outSellLsitAdapter.getCount() % OrderFragment.DEFAULT_LIMIT == 0 ? 1 : 3;
							footer_text2.setText(context.getString(loadOutsellListDataState == 1
									? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
							UIHelper.ToastMessage(context, result.getMessage());
						}
					}
				};

		loadOutsellListDataState = 2;
		footer_loading_icon2.setVisibility(View.VISIBLE);
		footer_text2.setText(context
				.getString(R.string.orderlist_footer_loading));
		setUpdateOutsellList(OrderFragment.ORDER_LIST_UPDATEING);
		
		// Only type and the search value are sent; the status filter and paging fields used by
		// list loads are left out.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", 1);// 1 外卖订单
		param.put("value", value);

		DataUtil.loadAllOrder(ac, handler, new Gson().toJson(param));

	}

	/**
	 * 根据订单id来更新列表
	 * 
	 * @param orderInfoBean
	 */
	public void updateOutsellStatusByLocal(OrderInfoBean orderInfoBean) {

		// Ids of zero or less are ignored.
		int id = orderInfoBean.getId();
		if (id > 0) {
            if (null != outSellLsitAdapter && null != outSellLsitAdapter.getData()) {
                // Copies the status and time fields onto the first row with the same id and
                // redraws; if no row matches, nothing changes.
                for (OrderInfoBean oib : outSellLsitAdapter.getData()) {
                    if (id == oib.getId()) {
                        oib.setStatus(orderInfoBean.getStatus());
                        oib.setOrderTime(orderInfoBean.getOrderTime());
                        oib.setFinishTime(orderInfoBean.getFinishTime());
                        oib.setDeliveryTime(orderInfoBean.getDeliveryTime());
                        oib.setHandleTime(orderInfoBean.getHandleTime());
                        outSellLsitAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }else{
                // With no adapter data yet, falls back to a full reload from offset 0.
                updateOutsellListView(1, 0);
            }
		}

	}

	public void setUpdateOutsellList(int updateOutsellList) {
		this.updateOutsellList = updateOutsellList;
	}
	@Override
	public List<String> getStatusItem() {
		return outsellStatusItem;
	}
	@Override
	public void setNeedUpdateFlag() {
		setUpdateOutsellList(OrderFragment.ORDER_LIST_UPDATE_NEED);
	}
	@Override
	public String getStatusValue() {
		return outsell_statu_str;
	}
	@Override
	public void changeStatusValue(String status) {
		outsell_statu_str = status;
	}
	@Override
	public void loadData(boolean refresh) {
		// Reloads from the start when forced or when setNeedUpdateFlag marked the list stale;
		// otherwise the current rows stay.
		if(refresh || isUpdateOutsellList())
			updateOutsellListView(1,0);
	}

	public boolean isUpdateOutsellList() {
		return updateOutsellList == OrderFragment.ORDER_LIST_UPDATE_NEED;
	}
}

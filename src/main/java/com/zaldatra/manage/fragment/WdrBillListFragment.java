package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.WdrRecordListAdapter;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.WithdrawRecordBean;
import com.zaldatra.manage.fragmentImp.SimpleFragmentImp;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.List;

public class WdrBillListFragment extends Fragment implements SimpleFragmentImp {

	private View footer_loading_icon;
	private TextView footer_text;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private WdrRecordListAdapter adapter;
	private int loadListDataState;
	public static final int DEFAULT_LIMIT = 20;
	private AppContext ac;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.withdrawals_bill_list_frag_view,
				null);
		ac = (AppContext) getActivity().getApplication();
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view) {
		View footer_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer, null);
		footer_loading_icon = footer_view
				.findViewById(R.id.listview_footer_loading_icon);
		footer_text = (TextView) footer_view
				.findViewById(R.id.listview_footer_text);
		((AnimationDrawable) footer_loading_icon.getBackground()).start();

		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.withdrawals_bill_list);
		pullListView.setDisableScrollingWhileRefreshing(false);
		listView = pullListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		listView.setHeaderDividersEnabled(true);
		listView.addFooterView(footer_view);
		adapter = new WdrRecordListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
	}

	private void updateListView(final int page) {
		// 1 = reload from the start, 2 = append the next page
		final int action = page > 0 ? 2 : 1;
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				if (getActivity() == null)
					return;
				if (pullListView.isRefreshing())
					pullListView.onRefreshComplete();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					List<WithdrawRecordBean> data = DataUtil
							.parseWdrRecord(result.getValue());
					loadDataSuccess(data, action);
				} else {
					footer_loading_icon.setVisibility(View.GONE);
					loadListDataState = adapter.getCount() % DEFAULT_LIMIT == 0 ? 1 : 3;
					footer_text.setText(getActivity().getString(loadListDataState == 1
							? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
					UIHelper.ToastMessageCenter(getActivity(),
							result.getMessage());
				}
			}

		};
		loadListDataState = 2;
		footer_loading_icon.setVisibility(View.VISIBLE);
		footer_text.setText(getActivity().getString(
				R.string.orderlist_footer_loading));
		int start = 0;
		if (action == 2) {
			start = page * DEFAULT_LIMIT;
		}
		DataUtil.getWithdrawalsRecordList(ac, handler, start, DEFAULT_LIMIT);
	}

	public void loadDataSuccess(List<WithdrawRecordBean> data,
			int action) {
		if (action == 1) {
			adapter.setData(data);
			listView.smoothScrollToPosition(0);
		} else if (action == 2) {
			adapter.getData().addAll(data);
		}
		footer_loading_icon.setVisibility(View.GONE);
		if (data.size() < DEFAULT_LIMIT) {
			loadListDataState = 3;
			footer_text.setText(getActivity().getString(
					R.string.orderlist_footer_load_full));
		} else {
			loadListDataState = 1;
			footer_text.setText(getActivity().getString(
					R.string.orderlist_footer_load_more));
		}
		adapter.notifyDataSetChanged();
	}

	private void initListener() {
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						updateListView(0);
					}

					@Override
					public void onLoading() {

					}
				});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& (loadListDataState == 1)) {
					updateListView(adapter.getCount() / DEFAULT_LIMIT);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position < adapter.getCount()) {
					UIHelper.startWithdrawalsRecordInfoActivity(getActivity(),
							adapter.getData().get(position).getStoreAccountId(),
							adapter.getData().get(position).getId());
				}
			}
		});
	}

	@Override
	public void loadData() {
		if (adapter.getData() == null)
			updateListView(0);
	}
}

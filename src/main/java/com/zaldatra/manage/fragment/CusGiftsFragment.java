/*
 * Shows the gift list as a paged list with pull-to-refresh and load-more when the list is scrolled
 * to its end. loadDataListDataState drives the footer: 1 means more may exist, 2 means a request
 * is running, 3 means everything is loaded. Action 1 fetches from start 0 and replaces the adapter
 * data; action 2 fetches the page given by the current row count and appends it. Tapping a row
 * opens the gift editor, onAddClick opens the add screen, and an edit that returns RESULT_OK
 * reloads from the first page.
 */
package com.zaldatra.manage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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
import com.zaldatra.manage.adapter.CusGiftListAdapter;
import com.zaldatra.manage.bean.GiftInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.fragmentImp.CusSetFragmentImp;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
@SuppressWarnings("unchecked")
public class CusGiftsFragment extends Fragment implements CusSetFragmentImp {

    /**
     * Page size, also used to decide whether more pages exist by comparing it with how many rows
     * came back.
     */
    private static final int DEFAULT_LIMIT = 20;
    private boolean isNeedUpdate = true;
    private ListView giftListView;
    private TextView footer_text;
    private View footer_loading_icon;
    /**
     * Starts at 0, so load-more cannot fire until a first response has set it to 1.
     */
    private int loadDataListDataState;

    private CusGiftListAdapter giftListAdapter;
    private PullToRefreshListView giftPullListView;

    private List<GiftInfoBean> giftInfoBeans;
    /**
     * 列表滑动监听
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Fires only when scrolling stops on the last position and state is 1; state 2
                // during a request blocks duplicate loads. With 40 rows the page is 40 / 20 = 2,
                // so the request starts at 40.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && loadDataListDataState == 1) {
                    updateListView(2, giftListAdapter.getCount() / DEFAULT_LIMIT);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    public CusGiftsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cus_set_frag_gifts_view, null);
        initView(view);
        return view;
    }

    public void initView(View view) {
        View footer_view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
        footer_loading_icon = footer_view.findViewById(R.id.listview_footer_loading_icon);
        footer_text = (TextView) footer_view.findViewById(R.id.listview_footer_text);
        ((AnimationDrawable) footer_loading_icon.getBackground()).start();

        giftPullListView = (PullToRefreshListView) view.findViewById(R.id.custom_gift_list);
        giftPullListView.setDisableScrollingWhileRefreshing(false);
        giftListView = giftPullListView.getRefreshableView();

        giftListView.setFooterDividersEnabled(true);
        giftListView.setHeaderDividersEnabled(true);
        // The footer is added before setAdapter, as older ListView versions require for footers to
        // show.
        giftListView.addFooterView(footer_view);
        giftListAdapter = new CusGiftListAdapter(getActivity(), new ArrayList<GiftInfoBean>());
        giftListView.setAdapter(giftListAdapter);
        giftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count, such as the footer row, are ignored.
                if (position < giftListAdapter.getCount()) {
                    UIHelper.startGiftEditActivity(CusGiftsFragment.this, giftListAdapter.getData().get(position).getId());
                }
            }
        });
        giftPullListView.setOnScrollListener(listScrollListener);
        giftPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                updateListView(1, 0);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    @Override
    public void loadData(boolean isRefresh) {
        // A non-refresh call does nothing until a list has been loaded once.
        if (giftInfoBeans != null || isRefresh) {
            updateListView(1, 0);
        }
    }

    private void updateListView(final int action, int page) {
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops responses that arrive after the fragment is detached, since getString and
                // the views would then be unusable.
                if (!isAdded()) return;
                if (giftPullListView.isRefreshing()) {
                    giftPullListView.onRefreshComplete();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    giftInfoBeans = DataUtil.parseGiftInfo(result.getValue());
                    updateListSuccess(giftInfoBeans, action);
                } else {
                    footer_loading_icon.setVisibility(View.GONE);
                    // On failure the state is inferred from the rows already shown: a multiple of
                    // 20, including 0, allows another try (1), while 35 rows means the last page
                    // was short (3).
                    loadDataListDataState = giftListAdapter.getCount() % DEFAULT_LIMIT == 0 ? 1 : 3;
                    footer_text.setText(getString(loadDataListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
                    UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
                }
            }
        };
        // Set before the request so the scroll listener cannot start a second load meanwhile.
        loadDataListDataState = 2;
        footer_loading_icon.setVisibility(View.VISIBLE);
        footer_text.setText(getActivity().getString(R.string.orderlist_footer_loading));
        Map<String, Object> param = new HashMap<>();
        if (action == 1) {
            param.put("start", 0);
        } else {
            param.put("start", (page * DEFAULT_LIMIT));
        }
        param.put("limit", DEFAULT_LIMIT);
        isNeedUpdate = false;
        DataUtil.getCustomGifts((AppContext) getActivity().getApplication(), handler, param);
    }

    private void updateListSuccess(List<GiftInfoBean> data, int action) {
        if (action == 1) {
            giftListAdapter.setData(data);
            // Scrolls back to the top after the data is replaced, so a refresh shows the first
            // rows.
            giftListView.smoothScrollToPosition(0);
        } else if (action == 2) {
            giftListAdapter.getData().addAll(data);
        }
        footer_loading_icon.setVisibility(View.GONE);
        // Fewer than 20 rows marks the list as full; exactly 20 leaves load-more open. Example: a
        // refresh returning 20 rows sets state 1, and the next load-more asks for start 20.
        if (data.size() < DEFAULT_LIMIT) {
            loadDataListDataState = 3;
            footer_text.setText(getString(R.string.orderlist_footer_load_full));
        } else if (data.size() == DEFAULT_LIMIT) {
            loadDataListDataState = 1;
            footer_text.setText(getString(R.string.orderlist_footer_load_more));
        }
        giftListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubmit() {

    }

    @Override
    public void onAddClick() {
        UIHelper.startGiftAddActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit request code reloads, and only from the first page.
        if (resultCode == Activity.RESULT_OK && requestCode == UIHelper.REQUEST_GIFT_EDIT) {
            updateListView(1, 0);
        }
    }
}

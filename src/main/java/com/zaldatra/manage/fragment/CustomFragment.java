/*
 * Lists customers page by page, with a search box, pull-to-refresh and loading of further pages
 * when the list is scrolled to its end. Requests go through DataUtil with a Handler, whose reply
 * either replaces the rows or appends a page and then updates the footer and
 * loadDataListDataState. That state stays at 2 while a request runs, which keeps the scroll
 * listener from starting a second page load. isNeedUpdate makes the next loadData refresh even
 * when no refresh is asked for. Tapping a customer, given the right authority, opens a dialog for
 * account operations and editing, and successful results for the add, edit and account request
 * codes reload the list.
 */
package com.zaldatra.manage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.adapter.CustomListAdapter;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.CustomSetInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.ListItemChooseDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragmentImp.FragmentImp;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFragment extends Fragment implements FragmentImp {
    private AppContext ac;

    /**
     * This is the page size for every request. It is also used to tell a full page, after which
     * more may follow, from a short one, which means all rows are loaded.
     */
    private final static int DEFAULT_LIMIT = 20;

    private EditText searchVal;
    private ImageView searchClose;
    private TextView searchSubmit;
    //会员设置
    private TextView setting_tv;

    private PullToRefreshListView customPullListView;
    private ListView customListView;
    private CustomListAdapter customListAdapter;
    //当前列表中状态: 1 可加载更多, 2 加载中, 3 已全部加载
    private int loadDataListDataState;
    //加载进度和文本
    private View footer_loading_icon;
    private TextView footer_text;
    /**
     * This is true until the first request is sent, so the first loadData fetches the list.
     * setNeedUpdate can set it again.
     */
    private boolean isNeedUpdate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_custom_view, null);
        // Views are bound only while the fragment is attached, since initView inflates with
        // getActivity().
        if (isAdded()) {
            initView(view);
            initListener();
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // ac is set here so it is available from attachment onward, before onCreateView runs.
        ac = (AppContext) getActivity().getApplication();
    }

    @Override
    public void onTitleRightClick() {
        UIHelper.startCustomerAddActivity(this);
    }

    @Override
    public void loadData(boolean isRefresh) {
        // A refresh is fetched when one is asked for or when isNeedUpdate is set. The shared
        // customer settings are loaded only while AppContext holds none.
        if (isRefresh || isNeedUpdate) {
            refershListView();
        }
        if (ac.getCustomSetInfoBean() == null) {
            loadCustomSet();
        }
    }
    private void loadCustomSet() {
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Replies that arrive after the fragment has left its activity are ignored.
                if (getActivity() == null) return;
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    // The reply value is JSON, which Gson parses into the settings bean before it
                    // is stored on AppContext.
                    CustomSetInfoBean setting = new Gson().fromJson(result.getValue(), CustomSetInfoBean.class);
                    ac.setCustomSetInfoBean(setting);
                }else {
                    UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
                }
            }
        };
        DataUtil.getCustomerSetting(ac, handler);
    }
    private void refershListView() {
        // A refresh always reads from offset 0, because the page argument is ignored for action 1.
        updateListView(1, 0);
    }

    // action: 1 刷新, 2 加载更多
    private void updateListView(final int action, final int page) {
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Replies that arrive after detaching are dropped, since the views and getString
                // need an attached fragment.
                if (!isAdded()) return;
                // The pull-to-refresh indicator is ended whether the request succeeded or failed.
                if (customPullListView.isRefreshing()) {
                    customPullListView.onRefreshComplete();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    List<CustomInfoBean> data = DataUtil.parseCustomInfo(result.getValue());
                    updateListSuccess(data, action);
                }else {
                    footer_loading_icon.setVisibility(View.GONE);
                    // On failure the state is worked out from the rows already held. A multiple of
                    // DEFAULT_LIMIT, including 0, allows another try (1); anything else counts as
                    // complete (3). For example, with 45 rows, 45 % 20 = 5, which gives 3.
                    loadDataListDataState = customListAdapter.getCount() % DEFAULT_LIMIT == 0 ? 1 : 3;
                    footer_text.setText(getString(loadDataListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
                    UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
                }
            }
        };
        // Marks a request as in flight, which blocks the scroll listener until the reply sets the
        // state to 1 or 3.
        loadDataListDataState = 2;
        footer_loading_icon.setVisibility(View.VISIBLE);
        footer_text.setText(getActivity().getString(R.string.orderlist_footer_loading));
        Map<String, Object> param = new HashMap<String, Object>();
        if (action == 1) {
            param.put("start", 0);
        }else {
            // Page n starts at n * DEFAULT_LIMIT. With 40 rows loaded the scroll listener passes
            // page 2, so start is 40.
            param.put("start", page * DEFAULT_LIMIT);
        }
        param.put("limit", DEFAULT_LIMIT);
        // The search text filters by member card or phone, and an empty box is sent as an empty
        // string.
        param.put("memCardOrPhone", searchVal.getText().toString());
        isNeedUpdate = false;
        DataUtil.getCustomers(ac, handler, param);
    }

    private void updateListSuccess(List<CustomInfoBean> data, int action) {
        // Action 1 replaces the rows and scrolls to the top; action 2 appends to the adapter's
        // existing list.
        if (action == 1) {
            customListAdapter.setData(data);
            customListView.smoothScrollToPosition(0);
        }else if (action == 2) {
            customListAdapter.getData().addAll(data);
        }
        footer_loading_icon.setVisibility(View.GONE);
        // A short page means nothing is left (state 3), and a full page means another may follow
        // (state 1).
        if (data.size() < DEFAULT_LIMIT) {
            loadDataListDataState = 3;
            footer_text.setText(getString(R.string.orderlist_footer_load_full));
        }else if (data.size() == DEFAULT_LIMIT) {
            loadDataListDataState = 1;
            footer_text.setText(getString(R.string.orderlist_footer_load_more));
        }
        customListAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        searchVal = (EditText) view.findViewById(R.id.search_value_et);
        searchClose = (ImageView) view.findViewById(R.id.search_clear);
        searchSubmit = (TextView) view.findViewById(R.id.search_btn);

        searchVal.setHint("输入会员卡号或手机号");

        View footer_view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
        footer_loading_icon = footer_view.findViewById(R.id.listview_footer_loading_icon);
        footer_text = (TextView) footer_view.findViewById(R.id.listview_footer_text);
        ((AnimationDrawable)footer_loading_icon.getBackground()).start();
        customPullListView = (PullToRefreshListView) view.findViewById(R.id.custom_list);
        customListView = customPullListView.getRefreshableView();
        customPullListView.setDisableScrollingWhileRefreshing(false);
        customListView.setFooterDividersEnabled(true);
        customListView.setHeaderDividersEnabled(true);
        // The footer is added before setAdapter. It becomes the list's last position, which the
        // scroll listener checks.
        customListView.addFooterView(footer_view);
        customListAdapter = new CustomListAdapter(getActivity(), new ArrayList<CustomInfoBean>());
        customListView.setAdapter(customListAdapter);
        // Scroll events are received through the pull-to-refresh wrapper rather than the inner
        // ListView.
        customPullListView.setOnScrollListener(listScrollListener);
    }

    private void initListener() {
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchVal.setText("");
            }
        });
        searchSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                refershListView();
            }
        });
        customPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refershListView();
            }
            @Override
            public void onLoading() {}
        });
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without the customer operation authority, tapping a row only shows a toast.
                if (!ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_CUSTOMER_OPERATION)) {
                    UIHelper.ToastMessage(getActivity(), "对不起，您没有会员信息修改操作权限");
                } else if (position < customListAdapter.getCount()) {
                    showOperationDialog(position);
                    // When MainActivity reports that it removed this customer's id, the rows are
                    // redrawn.
                    if (((MainActivity)getActivity()).removeOnlineCustomer(customListAdapter.getData().get(position).getId())) {
                        customListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Called from outside with a title TextView, which is kept and made to open the customer
     * setting screen.
     */
    public void settingOnClick(TextView setting_tv) {
        this.setting_tv = setting_tv;
        setting_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startCustomSettingActivity(getActivity());
            }
        });
    }


    private ListView.OnScrollListener listScrollListener = new ListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // This fires only when scrolling stops with the footer, the last row, in view, and
                // only when the state is 1. The page is count / DEFAULT_LIMIT, so 20 rows ask for
                // page 1.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (loadDataListDataState == 1) {
                        updateListView(2,customListAdapter.getCount()/DEFAULT_LIMIT);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };

    //显示操作对话框
    private void showOperationDialog(int position) {
        // info is final so that the dialog callbacks open screens for this customer's id.
        final CustomInfoBean info = customListAdapter.getData().get(position);
        ListItemChooseDialog itemChooseDialog = new ListItemChooseDialog(getActivity(), getOperateItems(info), "操作");
        itemChooseDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
            @Override
            public void onItemClick(Object obj, int position) {
                // Labels are matched by their text, so they must stay identical to the ones built
                // in getOperateItems.
                String str = obj.toString();
                if (str.equals("充值")) {
                    UIHelper.startCustomerRecharge(CustomFragment.this, info.getId());
                } else if (str.equals("消费")) {
                    UIHelper.startCustomerConsume(CustomFragment.this, info.getId());
                } else if (str.equals("积分换余额")) {
                    UIHelper.startCustomerFMoney(CustomFragment.this, info.getId());
                } else if (str.equals("积分换礼品")) {
                    UIHelper.startCustomerFGift(CustomFragment.this, info.getId());
                }
            }
        });
        itemChooseDialog.showConfirmButtonOnly();
        // The dialog's single button opens the edit screen for this customer.
        itemChooseDialog.setOnConfirmListener("修改", new MyDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View contentView) {
                UIHelper.startCustomerEditActivity(CustomFragment.this, info.getId());
            }
        });
        itemChooseDialog.show();
    }

    private List<String> getOperateItems(CustomInfoBean info) {
        List<String> items = new ArrayList<String>();
        items.add("充值");
        items.add("消费");
        items.add("积分换余额");
        items.add("积分换礼品");
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns from the add, edit and account screens reload the list from the
        // first page.
        if (resultCode == Activity.RESULT_OK && (requestCode == UIHelper.REQUEST_CUSTOMER_ADD || requestCode == UIHelper.REQUEST_CUSTOMER_EDIT || requestCode == UIHelper.REQUEST_CUSTOMER_ACCOUNT)) {
            refershListView();
        }
    }

    /**
     * Setting this to true makes the next loadData refresh even when isRefresh is false.
     */
    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }
}

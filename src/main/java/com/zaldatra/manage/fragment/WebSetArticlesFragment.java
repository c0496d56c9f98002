/*
 * Shows the server's articles in a paged pull-to-refresh list and runs per-article operations on
 * them. A pull reloads the first page, and scrolling to the bottom appends the next page through
 * DataUtil.getArticles. The field loadDataListDataState is 2 while a fetch is pending, 1 when more
 * pages may exist and 3 when the list is full, and only state 1 lets a scroll start a fetch.
 * Tapping an item opens a chooser whose entries depend on the article's flags, and every operation
 * reports through operateHandler, which then reloads the list. onCreateView must run before any
 * other method, because it creates the adapter, footer views and loading dialog.
 */
package com.zaldatra.manage.fragment;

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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.ArticleListAdapter;
import com.zaldatra.manage.bean.ArticleGetResultBean;
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.ListItemChooseDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragmentImp.SettingFragmentImp;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class WebSetArticlesFragment extends Fragment implements SettingFragmentImp {

    PullToRefreshListView pullListView;
    ListView listView;

    private AppContext ac;

    private ArticleListAdapter adapter;

    private View footer_loading_icon;
    private TextView footer_text;

    private int loadDataListDataState;

    private static final int DEFAULT_LIMIT = 20;

    private LoadingTipDialog dialog;

    private boolean isNeedUpdate = true;

    /**
     * Chooser entries are matched by their exact text, so each label built in getOperateItems must
     * equal one of the strings compared here.
     */
    private ArticleListAdapter.OnItemClickListener onItemClickListener = new ArticleListAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(int position) {
            final ArticleInfoBean info = adapter.getData().get(position);
            ListItemChooseDialog itemChooseDialog = new ListItemChooseDialog(getActivity(), getOperateItems(info), "操作");
            itemChooseDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
                @Override
                public void onItemClick(Object obj, int position) {
                    String str = obj.toString();
                    if (str.equals("置顶")) {
                        pushToTop(info);
                    } else if (str.equals("群发")) {

                    } else if (str.equals("取消关注后图文")) {
                        offFollowReply(info);
                    } else if (str.equals("关注后图文")) {
                        followReply(info);
                    } else if (str.equals("取消自动回复图文")) {
                        offAutoReply(info);
                    } else if (str.equals("自动回复图文")) {
                        autoReply(info);
                    } else if (str.equals("删除")) {
                        delete(info);
                    }
                }
            });
            // The single confirm button, labelled for editing, opens the edit screen for this
            // article's id and type instead of confirming a choice.
            itemChooseDialog.showConfirmButtonOnly();
            itemChooseDialog.setOnConfirmListener("修改", new MyDialog.OnConfirmListener() {
                @Override
                public void onConfirm(View contentView) {
                    UIHelper.startEditArticleActivity(WebSetArticlesFragment.this, info.getId(), info.getType());
                }
            });
            itemChooseDialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then the application context and the shared loading dialog
        // are set up before initView, which needs them.
        View view = inflater.inflate(R.layout.web_store_set_frag_article_view, null);
        ac = (AppContext) getActivity().getApplication();
        dialog = new LoadingTipDialog(getActivity(), "");
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The footer row shows either a spinning icon or a status text and is updated by
        // updateListView and updateListSuccess as paging state changes.
        final View footer_view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
        footer_loading_icon = footer_view.findViewById(R.id.listview_footer_loading_icon);
        footer_text = (TextView) footer_view.findViewById(R.id.listview_footer_text);
        ((AnimationDrawable) footer_loading_icon.getBackground()).start();

        pullListView = (PullToRefreshListView) view.findViewById(R.id.web_store_article_list);

        listView = pullListView.getRefreshableView();
        pullListView.setDisableScrollingWhileRefreshing(false);
        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);
        listView.addFooterView(footer_view);
        adapter = new ArticleListAdapter(getActivity(), new ArrayList<ArticleInfoBean>());
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);

        // The scroll listener is the only trigger for loading further pages; onScroll is left
        // empty.
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 表示滚到底部了
                if (scrollState == SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == view.getCount() - 1)
                        && loadDataListDataState == 1) {
                    // The page index is the item count divided by the page size of 10. With 20
                    // items it is page 2, which updateListView turns into start offset 20. State 1
                    // is reached only when the count is a multiple of 10, so the division is
                    // exact.
                    updateListView(2, adapter.getCount() / (DEFAULT_LIMIT / 2));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListView();
            }

            @Override
            public void onLoading() {

            }

        });
    }

    /**
     * Shared by all article operations. It returns early if the fragment has lost its activity
     * before the reply arrives, and on success it reloads the whole list so changed flags and
     * order show up.
     */
    private Handler operateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            // The dialog is dismissed only when it is showing, because delete sends its request
            // without showing it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            ResultInfoBean result = (ResultInfoBean) msg.obj;
            if (result.isSuccess()) {
                UIHelper.ToastMessageCenter(getActivity(), "操作成功");
                refreshListView();
            } else {
                UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
            }
        }
    };

    private void pushToTop(final ArticleInfoBean info) {
        dialog.setContentText("活动置顶中...");
        dialog.show();
        DataUtil.pushTopArticle(ac, operateHandler, info.getId());

    }

    /**
     * Asks for confirmation first; the loading dialog and request start only from the confirm
     * callback.
     */
    private void followReply(final ArticleInfoBean info) {
        MyDialog tipDialog = new MyDialog(getActivity(), "提示");
        tipDialog.showTitle();
        tipDialog.setContentText("该动态将作为用户关注微信公众号后收到的图文消息");
        tipDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View contentView) {
                dialog.setContentText("设置关注后图文...");
                dialog.show();
                DataUtil.followReplyArticle(ac, operateHandler, info.getId());
            }
        });
        tipDialog.show();
    }

    /**
     * Sends the same followReplyArticle request with the article id as followReply, but with no
     * confirmation prompt.
     */
    private void offFollowReply(final ArticleInfoBean info) {
        dialog.setContentText("取消关注后图文...");
        dialog.show();
        DataUtil.followReplyArticle(ac, operateHandler, info.getId());
    }

    private void autoReply(final ArticleInfoBean info) {
        MyDialog tipDialog = new MyDialog(getActivity(), "提示");
        tipDialog.showTitle();
        tipDialog.setContentText("该动态将作为用户在微信公众号输入内容后系统自动返回的图文消息");
        tipDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View contentView) {
                dialog.setContentText("自动回复图文...");
                dialog.show();
                DataUtil.autoReplyArticle(ac, operateHandler, info.getId());
            }
        });
        tipDialog.show();
    }

    /**
     * Sends the same autoReplyArticle request as autoReply, without a confirmation prompt.
     */
    private void offAutoReply(final ArticleInfoBean info) {
        dialog.setContentText("取消自动回复图文...");
        dialog.show();
        DataUtil.autoReplyArticle(ac, operateHandler, info.getId());
    }

    private void delete(final ArticleInfoBean info) {
        MyDialog tipDialog = new MyDialog(getActivity(), "提示");
        tipDialog.showTitle();
        tipDialog.setContentText("是否删除该活动？");
        tipDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View contentView) {
                DataUtil.deleteArticle(ac, operateHandler, info.getId());
            }
        });
        tipDialog.show();
    }

    /**
     * Builds the menu from the article's flags. The pin entry is always present. A flag of 1
     * offers the cancel entry; otherwise the set entry appears only when status is 1. Delete
     * appears only for status 0. Example: status 0, followReply 0, autoReply 1 gives pin, cancel
     * auto-reply and delete.
     */
    private List<String> getOperateItems(ArticleInfoBean info) {
        List<String> items = new ArrayList<>();
        if (info.getStatus() == 1) {
        }
        items.add("置顶");
        if (info.getFollowReply() == 1) {
            items.add("取消关注后图文");
        } else if (info.getStatus() == 1) {
            items.add("关注后图文");
        }
        if (info.getAutoReply() == 1) {
            items.add("取消自动回复图文");
        } else if (info.getStatus() == 1) {
            items.add("自动回复图文");
        }
        if (info.getStatus() == 0) {
            items.add("删除");
        }
        return items;
    }

    private void refreshListView() {
        updateListView(1, 0);
    }

    /**
     * Action 1 replaces the list from offset 0 and action 2 appends the given page. Each call
     * creates its own Handler, which captures the action so the reply is applied the right way.
     */
    private void updateListView(final int action, int page) {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Skips the reply if the fragment is no longer attached, since the views and
                // getString need a host.
                if (!isAdded()) return;
                if (pullListView.isRefreshing()) {
                    pullListView.onRefreshComplete();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    // A null parse result, for example from an empty value, is treated as an empty
                    // page, which marks the list as full.
                    ArticleGetResultBean data = new Gson().fromJson(result.getValue(), ArticleGetResultBean.class);
                    if (data != null) {
                        updateListSuccess(data.getData(), action);
                    } else {
                        updateListSuccess(new ArrayList<ArticleInfoBean>(), action);
                    }
                } else {
                    footer_loading_icon.setVisibility(View.GONE);
                    // On failure the state is set so that a later scroll can retry. It returns to
                    // 1 when the count is a multiple of 10, since a full page may follow.
                    // Otherwise it becomes 3.
                    loadDataListDataState = adapter.getCount() % (DEFAULT_LIMIT / 2) == 0 ? 1 : 3;
                    footer_text.setText(getString(loadDataListDataState == 1 ? R.string.orderlist_footer_load_more : R.string.orderlist_footer_load_full));
                    UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
                }
            }
        };
        loadDataListDataState = 2;//该值的设置会影响滚动事件，详情见onScrollStateChanged方法
        footer_loading_icon.setVisibility(View.VISIBLE);
        footer_text.setText(getActivity().getString(R.string.orderlist_footer_loading));
        // The page size of 10 is hard-coded here and must match DEFAULT_LIMIT / 2 passed as the
        // limit below.
        int start;
        if (action == 1) {
            start = 0;
        } else {
            start = page * 10;
        }
        isNeedUpdate = false;
        DataUtil.getArticles((AppContext) getActivity().getApplication(),
                handler, start, DEFAULT_LIMIT / 2);
    }

    private void updateListSuccess(List<ArticleInfoBean> data, int action) {
        if (action == 1) {
            adapter.setData(data);
            // After a full reload the list scrolls back to the top so the first page is visible.
            listView.smoothScrollToPosition(0);
        } else if (action == 2) {
            // Appends straight into the adapter's own list; the notifyDataSetChanged call below
            // makes the new rows appear.
            adapter.getData().addAll(data);
        }

        footer_loading_icon.setVisibility(View.GONE);
        // A short page means the server has no more rows. For example, 7 items against a page size
        // of 10 set state 3, so scrolling no longer fetches. A full page of 10 sets state 1.
        if (data.size() < DEFAULT_LIMIT / 2) {
            // 说明数据已加载完了
            loadDataListDataState = 3;
            footer_text.setText(getString(R.string.orderlist_footer_load_full));
        } else if (data.size() == DEFAULT_LIMIT / 2) {
            loadDataListDataState = 1;
            footer_text.setText(getString(R.string.orderlist_footer_load_more));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // Called by the host when this tab is shown. It fetches only while the list is empty, so
        // returning to the tab keeps the loaded pages. The null check covers calls made before
        // onCreateView.
        if (adapter != null && adapter.getCount() <= 0) {
            refreshListView();
        }
    }

    @Override
    public void onSubmit() {

    }

    /**
     * Offers two kinds of new article; the activity is started with type 2 or type 1 depending on
     * the chosen label.
     */
    @Override
    public void addClick() {
        List<String> items = new ArrayList<>();
        items.add("新增抢购活动");
        items.add("新增其他活动");
        ListItemChooseDialog itemChooseDialog = new ListItemChooseDialog(getActivity(), items, "操作");
        itemChooseDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
            @Override
            public void onItemClick(Object obj, int position) {
                String str = obj.toString();
                if (str.equals("新增抢购活动")) {
                    UIHelper.startNewArticleActivity(WebSetArticlesFragment.this, 2);
                } else if (str.equals("新增其他活动")) {
                    UIHelper.startNewArticleActivity(WebSetArticlesFragment.this, 1);
                }
            }
        });
        itemChooseDialog.showCancelButtonOnly();
        itemChooseDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return with the edit request code reloads the list, so that added or
        // edited articles appear.
        if (resultCode == Activity.RESULT_OK && requestCode == UIHelper.REQUEST_ARTICLE_EDIT) {
            refreshListView();
        }
    }
}

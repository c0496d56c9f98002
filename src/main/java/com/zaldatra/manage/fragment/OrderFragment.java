/*
 * Hosts three order lists (tab order 0, 1, 2: VIP orders, takeaway, reservations) as ViewPager
 * pages kept in step with a MyTab strip, with a number badge on each tab. currentFragment always
 * points at the selected page; the status filter dialog, search and reloads act on it alone.
 * loadData flags all three lists for update on a refresh or a store change, then reloads only the
 * visible one. onAttach must run before loadData or onResume because those read ac, and
 * statusOnClick supplies the TextView that filter choices write into.
 */
package com.zaldatra.manage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.FilterDialogListAdapter;
import com.zaldatra.manage.adapter.ListOrderViewPageAdapter;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.dialog.InputDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragmentImp.FragmentImp;
import com.zaldatra.manage.widget.ListOrderFragmentImp;
import com.zaldatra.manage.widget.ListOutsellFragment;
import com.zaldatra.manage.widget.ListReserveFragment;
import com.zaldatra.manage.widget.ListVipOrderFragment;
import com.zaldatra.manage.widget.MyFloadArea;
import com.zaldatra.manage.widget.MyTab;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment implements FragmentImp {
    // 当前订单菜单显示列表的全局变量声明
    private AppContext ac;

    // 显示当前状态的TextView
    private TextView status_tv;

    String[] tabStr = {"点餐", "外卖", "预约"};

    // 列表订单页
    private ViewPager order_view_page;

    // 保存订单列表的各个子页面
    private List<LinearLayout> arraylistView;

    // 定义自定义标题状态过滤框
    private MyDialog mydialog;
    private ListView dialog_list;
    private FilterDialogListAdapter dialogListAdapter;

    // 页面切换
    private MyTab myTab;

    private MyFloadArea vipOrderNumber;

    private MyFloadArea outsellNumber;

    private MyFloadArea reservationNumber;

    private LoadingTipDialog operationDialog;

    private ListVipOrderFragment viplistFrag;

    private ListOutsellFragment outsellListFrag;

    private ListReserveFragment reserveFrag;

    // 选中项改变监听
    private AdapterView.OnItemClickListener dialogItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (mydialog.isShowing()) {
                mydialog.dismiss();
            }
            TextView tv = (TextView) arg1.findViewById(R.id.dialog_list_item_name);
            String str = tv.getText().toString();
            status_tv.setText(str);
            currentFragment.changeStatusValue(str);
            currentFragment.loadData(true);
        }
    };

    /**
     * The list on the selected page; it is set in updateChangedView, which onCreateView calls with
     * index 0.
     */
    private ListOrderFragmentImp currentFragment;

    /**
     * Store id the lists were last flagged for. It starts at 0, so the first loadData with a real
     * store id flags every list.
     */
    private int lastStoreId;


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_view, null);
        // Setup needs getActivity() and resources, so it runs only while the fragment is attached.
        if (isAdded()) {
            initView(view);
            initListener();
            this.updateChangedView(0);

        }
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ac = (AppContext) getActivity().getApplication();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void loadData(boolean isRefresh) {
        // && binds tighter than ||, so this reads: refresh, or a store exists whose id differs
        // from lastStoreId. Example: lastStoreId 0 and store 5 flags all three lists and stores 5;
        // a later call with store 5 and no refresh skips the flags and only reloads the current
        // page.
        if (isRefresh || (ac.getUserinfo() != null && ac.getUserinfo().getStoreInfo() != null)
                && ac.getUserinfo().getStoreInfo().getId() != lastStoreId) {
            viplistFrag.setNeedUpdateFlag();
            outsellListFrag.setNeedUpdateFlag();
            reserveFrag.setNeedUpdateFlag();
            if (ac.getUserinfo() != null && ac.getUserinfo().getStoreInfo() != null) {
                lastStoreId = ac.getUserinfo().getStoreInfo().getId();
            }
        }
        // Runs on every call, flagged or not; only the visible list loads now.
        currentFragment.loadData(false);
    }

    @Override
    public void onTitleRightClick() {
        // 点击搜索订单按钮
        final InputDialog inputDialog = new InputDialog(getActivity(), getString(R.string.search_order_title),
                getString(R.string.search_order_tip));
        inputDialog.show();
        inputDialog.setOnInputConfirmListener(new InputDialog.OnInputConfirmListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onInputConfirm(String value) {
                // Made on the confirming thread; any message it gets closes the loading dialog, so
                // the search must post one when it finishes.
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (operationDialog.isShowing()) {
                            operationDialog.dismiss();
                        }
                    }
                };
                operationDialog.setContentText(getString(R.string.searching_tip));
                operationDialog.show();
                currentFragment.searchOrder(handler, value);
            }
        });
    }

    // 更新页面
    private void updateChangedView(int index) {
        currentFragment = (ListOrderFragmentImp) arraylistView.get(index);
        // status_tv stays null until the filter is first opened.
        if (status_tv != null) {
            status_tv.setText(currentFragment.getStatusValue());
        }
        myTab.selectView(index);
        order_view_page.setCurrentItem(index);
        currentFragment.loadData(false);
    }

    // 订单列表更新状态及默认分页数
    public final static int ORDER_LIST_UPDATE_NORMAL = 0;
    public final static int ORDER_LIST_UPDATE_NEED = 1;
    public final static int ORDER_LIST_UPDATEING = 2;
    public final static int DEFAULT_LIMIT = 10;

    // 恢复时在线则刷新当前列表
    @Override
    public void onResume() {
        // Reloads only when online; needs ac from onAttach and currentFragment from onCreateView.
        if (ac.isOnline()) {
            currentFragment.loadData(false);
        }
        super.onResume();
    }

    // 初始化页面控件
    private void initView(View view) {
        order_view_page = (ViewPager) view.findViewById(R.id.order_view_page);
        myTab = (MyTab) view.findViewById(R.id.main_tab);
    }

    private void initListener() {
        /**
         * 实例化子页面视图
         */
        arraylistView = new ArrayList<LinearLayout>();
        viplistFrag = new ListVipOrderFragment(getActivity(), null);
        arraylistView.add(viplistFrag);

        outsellListFrag = new ListOutsellFragment(getActivity(), null);
        arraylistView.add(outsellListFrag);

        reserveFrag = new ListReserveFragment(getActivity(), null);
        arraylistView.add(reserveFrag);
        // With three pages, a limit of 2 keeps every page alive, so lists keep their state when
        // the user swipes away.
        order_view_page.setOffscreenPageLimit(2);
        order_view_page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The range check and the comparison with the selected tab stop a page change set
                // by updateChangedView from running it again.
                if (position != myTab.currentSelectIndex() && position >= 0 && position < myTab.getCount()) {
                    updateChangedView(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        order_view_page.setAdapter(new ListOrderViewPageAdapter(getActivity(), arraylistView));
        order_view_page.setCurrentItem(0);


        /**
         * FloatArea视图
         */
        myTab.loadView(tabStr);
        // Badge x offset from screen width: 1080 px gives 1080 / 6 + 35 = 215. Each badge goes 10
        // px below its tab's Y inside that tab's FrameLayout, so loadView must run first to create
        // the tabs.
        int x = getResources().getDisplayMetrics().widthPixels / 6 + 35;
        vipOrderNumber = new MyFloadArea(getActivity(), x, myTab.getView(0).getY() + 10, (FrameLayout) myTab.getView(0));
        outsellNumber = new MyFloadArea(getActivity(), x, myTab.getView(1).getY() + 10, (FrameLayout) myTab.getView(1));
        reservationNumber = new MyFloadArea(getActivity(), x, myTab.getView(2).getY() + 10, (FrameLayout) myTab.getView(2));
        myTab.setOnItemClickListener(new MyTab.OnItemClickListener() {
            @Override
            public void OnItemClick(int position, View view) {
                updateChangedView(position);
            }
        });


        // 初始化过滤控件（自定义状态框，弹出式）
        dialog_list = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.filter_dialog_list_view, null);
        // 自适应屏幕的宽度
        WindowManager manager = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Integer division runs before the multiply: a width of 1000 gives 333 * 2 = 666 px, two
        // thirds of the screen rounded down.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(display.getWidth() / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog_list.setLayoutParams(lp);
        dialogListAdapter = new FilterDialogListAdapter(getActivity(), R.layout.filter_dialog_list_item);
        dialog_list.setAdapter(dialogListAdapter);
        dialog_list.setOnItemClickListener(dialogItemClickListener);
        mydialog = new MyDialog(getActivity(), dialog_list,
                getString(R.string.dialog_statu_title));
        // The filter closes on a row click, so the dialog shows no buttons.
        mydialog.hiddenButtonView();

        // Reused for every search; onInputConfirm sets its text before showing it.
        operationDialog = new LoadingTipDialog(getActivity(), "");
    }

    // 点击显示上下文状态过滤框
    public void statusOnClick(TextView status_tv) {
        this.status_tv = status_tv;
        dialogListAdapter.setData(currentFragment.getStatusItem());
        dialogListAdapter.notifyDataSetChanged();
        mydialog.show();
    }

    public void needUpdateOutsellList(boolean showTip) {
        // Only sets the list's flag; nothing loads here.
        outsellListFrag.setNeedUpdateFlag();
    }

    public void needUpdateOrderList(boolean showTip) {
        viplistFrag.setNeedUpdateFlag();
    }

    public void needUpdateReservationList(boolean showTip) {
        reserveFrag.setNeedUpdateFlag();
    }

    /**
     * Arguments map in order to the VIP order, takeaway and reservation badges.
     */
    public void updateOrderNumber(int needCallNumber, int needConfirmNumber,
                                  int needCallBackNumber) {
        vipOrderNumber.setText(needCallNumber);
        outsellNumber.setText(needConfirmNumber);
        reservationNumber.setText(needCallBackNumber);
    }


    /**
     * Each of the next three methods hands a locally changed record to the list that shows it,
     * whichever page is visible.
     */
    public void updateVipOrderStatusByLocal(OrderInfoBean orderInfoBean) {
        viplistFrag.updateVipOrderStatusByLocal(orderInfoBean);
    }


    public void updateOutsellStatusByLocal(OrderInfoBean orderInfoBean) {
        outsellListFrag.updateOutsellStatusByLocal(orderInfoBean);
    }


    public void updateReserveStatusByLocal(ReservationInfoBean orderInfoBean) {
        reserveFrag.updateReserveStatusByLocal(orderInfoBean);
    }

}

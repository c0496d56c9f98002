/*
 * Shows a full-screen alert for the reminder passed in the intent as "deal_tip_info". It turns on
 * and unlocks the display, vibrates repeatedly, and loads the related order or reservation into a
 * fragment in content_head_info. initData uses the reminder type to choose the visible buttons,
 * the loader and the title. Every button closes the screen, and "remind later" first reschedules
 * the reminder by rebroadcasting it. onDestroy stops the vibration and broadcasts completion
 * whenever the activity is destroyed.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.DealTipInfoBean;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragment.TipOrderInfoFragment;
import com.zaldatra.manage.fragment.TipOutSellInfoFragment;
import com.zaldatra.manage.fragment.TipReservationInfoFragment;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

public class RemindTipActivity extends BaseActivity {
    private View remindLater;
    private View alreadyOrder;
    private View readyCustomArrive;

    private View orderButtonView;

    private TextView info_number;
    private TextView title_tip;

    private DealTipInfoBean dealTipInfo;
    private Vibrator vibrator;

    /**
     * finish() only requests closing, so the rest of this method still runs. Only the remind-later
     * button reschedules: it adds 300000 ms to the stored timestamp and rebroadcasts the updated
     * bean. The other buttons just close.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            if (v == remindLater) {
                // 五分钟后再提醒
                dealTipInfo.setRemindTimestamp(dealTipInfo.getRemindTimestamp() + (1000 * 60 * 5));
                UIHelper.sendRemindInfoBroad(ac, dealTipInfo);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the alert appear over the lock screen, switch the display on and keep it
        // lit while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // 非常重要：点亮屏幕

        setContentView(R.layout.remind_tip_view);

        dealTipInfo = getIntent().getParcelableExtra("deal_tip_info");

        // The vibration keeps looping until vibrator.cancel() in onDestroy, so each way of closing
        // the screen also ends it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {50, 1000, 100, 2000};   //等待50ms，震动1000ms，暂停100ms，震动2000ms
        vibrator.vibrate(pattern, 0);  //从头循环

        initView();
        initListener();
        initData();
    }

    private void initData() {
        String title = "";

        // Order reminders for VIP and takeout orders show the order button row. Arrival reminders
        // show the ready button instead. A VIP arrival loads an order, while a reservation arrival
        // loads a reservation. Any other type leaves the title empty and loads nothing.
        switch (dealTipInfo.getType()) {
            case DealTipInfoBean.REMIND_TYPE_ORDER_VIP:
            case DealTipInfoBean.REMIND_TYPE_ORDER_OUTSELL:
                orderButtonView.setVisibility(View.VISIBLE);
                loadOrderInfo(dealTipInfo.getId());
                title = "下单时间到了";
                break;
            case DealTipInfoBean.REMIND_TYPE_ARRIVE_SHOP_VIP:
                loadOrderInfo(dealTipInfo.getId());
                readyCustomArrive.setVisibility(View.VISIBLE);
                title = "客人马上就到了，您准备好了吗";
                break;
            case DealTipInfoBean.REMIND_TYPE_ARRIVE_SHOP_RESERVE:
                loadReserveInfo(dealTipInfo.getId());
                readyCustomArrive.setVisibility(View.VISIBLE);
                title = "客人马上就到了，您准备好了吗";
                break;
        }
        title_tip.setText(title);
    }

    /**
     * A successful response that parses to null shows a toast and closes the screen. A failed
     * request only shows a toast and leaves the screen open without details.
     * commitAllowingStateLoss lets the fragment be placed even if the response arrives after the
     * activity state was saved.
     */
    private void loadReserveInfo(int id) {
        final LoadingTipDialog operationTipDialog = new LoadingTipDialog(this, getString(R.string.loading));
        operationTipDialog.show();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (operationTipDialog.isShowing()) {
                    operationTipDialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    ReservationInfoBean reservationInfoBean = DataUtil.parseReservationInfo(result.getValue());
                    if (reservationInfoBean == null) {
                        UIHelper.ToastMessageCenter(RemindTipActivity.this, getString(R.string.order_deal_order_null_tip));
                        finish();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.content_head_info, TipReservationInfoFragment.getInstance(reservationInfoBean)).commitAllowingStateLoss();
                    }
                } else {
                    UIHelper.ToastMessage(ac, result.getMessage());
                }
            }
        };
        DataUtil.loadReserveInfoById(ac, handler, id);
    }

    /**
     * An order with no product list is treated like a missing order and closes the screen. A VIP
     * order shows its normal number with the order fragment, and an order where isOutShell() is
     * true shows its takeout number with the takeout fragment.
     */
    private void loadOrderInfo(int id) {
        final LoadingTipDialog operationTipDialog = new LoadingTipDialog(this, getString(R.string.loading));
        operationTipDialog.show();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (operationTipDialog.isShowing()) {
                    operationTipDialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    OrderInfoBean orderInfo = DataUtil.parseOrderInfo(result.getValue());
                    if (orderInfo == null || orderInfo.getProducts() == null) {
                        UIHelper.ToastMessageCenter(RemindTipActivity.this, getString(R.string.order_deal_order_null_tip));
                        finish();
                    } else {
                        Fragment fragment = null;
                        if (orderInfo.isVipOrder()) {
                            info_number.setText(orderInfo.getNormalNumber());
                            fragment = TipOrderInfoFragment.getInstance(orderInfo);
                        } else if (orderInfo.isOutShell()) {
                            info_number.setText(orderInfo.getTakeoutNumber());
                            fragment = TipOutSellInfoFragment.getInstance(orderInfo);
                        }
                        getFragmentManager().beginTransaction().replace(R.id.content_head_info, fragment).commitAllowingStateLoss();
                    }
                } else {
                    UIHelper.ToastMessage(ac, result.getMessage());
                }
            }
        };
        DataUtil.loadOrderInfoByid(ac, handler, id);
    }

    private void initListener() {
        remindLater.setOnClickListener(onClickListener);
        alreadyOrder.setOnClickListener(onClickListener);
        readyCustomArrive.setOnClickListener(onClickListener);
    }

    private void initView() {
        title_tip = (TextView) findViewById(R.id.remind_title_tip);
        info_number = (TextView) findViewById(R.id.remind_info_number);

        orderButtonView = findViewById(R.id.remind_order_button_view);
        remindLater = findViewById(R.id.remind_order_later);
        alreadyOrder = findViewById(R.id.remind_order_complete);
        readyCustomArrive = findViewById(R.id.remind_arrive_shop_ready_button);
    }

    @Override
    protected void onDestroy() {
        UIHelper.sendRemindInfoCompleteBroad(RemindTipActivity.this);
        vibrator.cancel();
        super.onDestroy();
    }
}

/*
 * Runs one of four account operations for a customer, chosen by two intent extras. The operation
 * code picks the fragment and the title, and the customer id loads the customer. Once loaded, the
 * header shows card, name and phone, and the fragment receives the same bean. The shared submit
 * button calls the fragment's onSubmit. The fragment reports back through OnSubmitFinishListener,
 * which dismisses the dialog, records success and may close the screen. Any recorded success makes
 * closing return RESULT_OK.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragment.CusConsumeFragment;
import com.zaldatra.manage.fragment.CusFGiftFragment;
import com.zaldatra.manage.fragment.CusFMoneyFragment;
import com.zaldatra.manage.fragment.CusRechargeFragment;
import com.zaldatra.manage.fragmentImp.CustomFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

public class CustomAccountActivity extends BaseActivity {

    private CustomInfoBean customInfoBean;
    private int currentOperation, customerId;

    private TextView title, membersCard, name, phone;
    private Button submit;
    private CustomFragmentImp fragmentCurrent;
    private LoadingTipDialog dialog;
    private boolean operated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_account_view);
        // Operation code: 1 to 4 select a fragment in initFragment. A missing code or customer id,
        // read as 0, calls onBackPressed.
        currentOperation = getIntent().getIntExtra("customer_account_operation", 0);
        customerId = getIntent().getIntExtra("customer_id", 0);
        if (currentOperation == 0 || customerId == 0) {
            onBackPressed();
        }
        dialog = new LoadingTipDialog(this, "");
        initView();
        initFragment();
        initListener();
        loadData();
    }

    public void loadData() {

        dialog.setContentText("数据加载中...");
        dialog.show();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    customInfoBean = new Gson().fromJson(result.getValue(), CustomInfoBean.class);
                    initHead();
                    // The fragment gets data only after the load. initFragment runs before
                    // loadData in onCreate, so fragmentCurrent is already set here.
                    fragmentCurrent.initData(customInfoBean);
                } else {
                    UIHelper.ToastMessageCenter(CustomAccountActivity.this, result.getMessage());
                }
            }
        };

        DataUtil.findCustomer(ac, handler, customerId);

    }

    private void initHead() {
        membersCard.setText(customInfoBean.getMembersCard());
        // The mark name is shown when it is non-null and non-empty; otherwise the customer's name
        // is shown.
        name.setText((customInfoBean.getMarkName() != null && !customInfoBean.getMarkName().equals("")) ? customInfoBean.getMarkName() : customInfoBean.getName());
        phone.setText(customInfoBean.getPhone());
    }

    /**
     * Handed to the fragment. isSuccess marks operated even when the screen stays open, so a later
     * back press still returns RESULT_OK. isExit closes the screen at once.
     */
    OnSubmitFinishListener onSubmitFinishListener = new OnSubmitFinishListener() {
        @Override
        public void OnSubmitFinish(boolean isSuccess, boolean isExit) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isSuccess) {
                operated = true;
            }
            if (isExit) {
                onBackPressed();
            }
        }
    };

    private void initFragment() {
        switch (currentOperation) {
            case 1: //会员充值
                fragmentCurrent = CusRechargeFragment.getInstance();
                title.setText("会员充值");
                break;
            case 2: //余额消费
                fragmentCurrent = CusConsumeFragment.getInstance();
                title.setText("余额消费");
                break;
            case 3: //积分兑换余额
                fragmentCurrent = CusFMoneyFragment.getInstance();
                title.setText("积分兑换余额");
                break;
            case 4: //积分兑换礼品
                fragmentCurrent = CusFGiftFragment.getInstance();
                title.setText("积分兑换礼品");
                break;
            // Unknown codes fall back to the recharge fragment but leave the title as set in the
            // layout.
            default:
                fragmentCurrent = CusRechargeFragment.getInstance();
                break;
        }
        // The fragment replaces whatever is in the container. The commit is allowed even after
        // state was saved, so a restored screen may lose the transaction.
        getFragmentManager().beginTransaction().replace(R.id.custom_frag_view, (Fragment) fragmentCurrent).commitAllowingStateLoss();
        // Must be set for the fragment to report back; without it the dialog and operated are
        // never updated.
        fragmentCurrent.setOnSubmitFinishListener(onSubmitFinishListener);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.common_title_name);
        membersCard = (TextView) findViewById(R.id.show_customer_membersCard);
        name = (TextView) findViewById(R.id.show_customer_name);
        phone = (TextView) findViewById(R.id.show_customer_phone);
        submit = (Button) findViewById(R.id.customer_account_submit);
    }

    private void initListener() {
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCurrent.onSubmit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tells the caller whether any operation succeeded while the screen was open.
        setResult(operated ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Callback that fragments use to report a finished submit: whether it succeeded and whether
     * the screen should close.
     */
    public interface OnSubmitFinishListener {
        public void OnSubmitFinish(boolean isSuccess, boolean isExit);
    }
}

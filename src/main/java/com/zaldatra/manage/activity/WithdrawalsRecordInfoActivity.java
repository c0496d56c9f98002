/*
 * Shows one withdrawal application and, when opened without a record id, lets the user submit a
 * new one. A new application is built from a WithdrawRecordBean passed in the intent and shown
 * with remark and password inputs. An existing one is fetched by id and shown read-only, with
 * payment details and status. A successful submit replaces info with the server's record, switches
 * to the read-only view and sets operation, so the back action then returns RESULT_OK. The detail
 * row opens the payment orders for a new application, or the record's orders once a record is
 * shown.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.WdrPaymentMoneyBean;
import com.zaldatra.manage.bean.WithdrawRecordBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.Date;

public class WithdrawalsRecordInfoActivity extends BaseActivity {
    private AppContext ac;
    private boolean isNew = true;
    /**
     * Becomes true only after a successful submit; onBackPressed reads it to choose the result.
     */
    private boolean operation;
    private View back;
    private TextView title;
    private View detialLay;
    private TextView orderTitle;
    private TextView orderCount;
    private TextView moneyTotal;
    private TextView poundage;
    private TextView payment;
    private TextView accountName;
    private TextView accountCard;
    private TextView accountBank;

    private View applyLay;
    private EditText applyRemarkEt;
    private EditText appylWithdrawalsPassword;
    private TextView forgotPassword;
    private View newRecordSubmit;

    private View waitPaymentLay;
    private TextView applyRemarkTv;
    private TextView applyTime;

    private View paymentLay;
    private TextView paymentTime;
    private TextView paymentAccount;
    private TextView paymentCard;
    private TextView paymentBank;
    private TextView statusTv;
    private View statusLay;

    private LoadingTipDialog dialog;

    /**
     * Taken from the intent in new mode; replaced by the server's parsed record after a load or a
     * successful submit.
     */
    private WithdrawRecordBean info;
    /**
     * Used only in new mode, to open the payment order list from the detail row.
     */
    private WdrPaymentMoneyBean paymentMoneyBean;
    /**
     * 0, which is also the default when the extra is missing, selects new-application mode.
     */
    private int recordId;
    /**
     * Sent with the submit request and passed to the password recovery screen.
     */
    private int accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawals_bill_info_view);
        ac = (AppContext) getApplication();
        accountId = getIntent().getIntExtra("withdrawals_account_id", 0);
        recordId = getIntent().getIntExtra("withdrawals_record_id", 0);
        dialog = new LoadingTipDialog(this, "");
        initView();
        initListener();
        // A record id of 0 means a new application built from intent data; any other id is loaded
        // from the server.
        if (recordId == 0) {
            isNew = true;
            paymentMoneyBean = (WdrPaymentMoneyBean)
                    getIntent().getSerializableExtra("withdrawals_payment_info");
            info = (WithdrawRecordBean)
                    getIntent().getSerializableExtra("withdrawals_record_info");
            // With no record there is nothing to show or submit. The return stops onCreate before
            // newApplyWithdrawalsView reads info.
            if (info == null) {
                finish();
                return;
            }
            newApplyWithdrawalsView();
        } else {
            isNew = false;
            loadData();
        }
    }

    private void initView() {
        back = findViewById(R.id.common_title_back);
        title = findViewById(R.id.common_title_name);
        detialLay = findViewById(R.id.withdrawals_bill_info_detial_lay);
        orderTitle = findViewById(R.id.withdrawals_bill_info_order_title);
        orderCount = findViewById(R.id.withdrawals_bill_info_order_count);
        moneyTotal = findViewById(R.id.withdrawals_bill_info_money_total);
        poundage = findViewById(R.id.withdrawals_bill_info_poundage);
        payment = findViewById(R.id.withdrawals_bill_info_payment);
        accountName = findViewById(R.id.withdrawals_bill_info_withdrawals_account_name);
        accountCard = findViewById(R.id.withdrawals_bill_info_withdrawals_account_card);
        accountBank = findViewById(R.id.withdrawals_bill_info_withdrawals_account_bank);

        applyLay = findViewById(R.id.withdrawals_bill_info_apply_lay);
        applyRemarkEt = findViewById(R.id.withdrawals_bill_info_apply_remark_et);
        appylWithdrawalsPassword = findViewById(R.id.withdrawals_bill_info_apply_withdrawals_password);
        forgotPassword = findViewById(R.id.withdrawals_bill_info_apply_forgot_password);

        waitPaymentLay = findViewById(R.id.withdrawals_bill_info_wait_accept);
        applyRemarkTv = findViewById(R.id.withdrawals_bill_info_withdrawals_remark);
        applyTime = findViewById(R.id.withdrawals_bill_info_withdrawals_apply_time);

        paymentLay = findViewById(R.id.withdrawals_bill_info_payment_lay);
        paymentTime = findViewById(R.id.withdrawals_bill_info_payment_time);
        paymentAccount = findViewById(R.id.withdrawals_bill_info_payment_account);
        paymentCard = findViewById(R.id.withdrawals_bill_info_payment_account_card);
        paymentBank = findViewById(R.id.withdrawals_bill_info_payment_account_bank);
        statusTv = findViewById(R.id.withdrawals_bill_info_status);
        statusLay = findViewById(R.id.withdrawals_bill_info_status_lay);

        newRecordSubmit = findViewById(R.id.main_submit);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery uses the phone from the logged-in user's business info, together with
                // accountId.
                BusinessInfoBean bif = ac.getUserinfo().getBib();
                UIHelper.startRetrievePasswordActivity(WithdrawalsRecordInfoActivity.this
                        , bif.getPhone(), accountId);
            }
        });
        newRecordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty password is rejected here; any other text goes to the server with
                // accountId for checking.
                String password = appylWithdrawalsPassword.getText().toString();
                if (password != null && password.equals("")) {
                    UIHelper.ToastMessageCenter(WithdrawalsRecordInfoActivity.this,
                            "提款密码不能为空");
                } else {
                    // The remark is written into info before the request so that it is sent with
                    // the record.
                    info.setDescribe(applyRemarkEt.getText().toString());
                    dialog.setContentText("数据提交中...");
                    dialog.show();
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            ResultInfoBean result = (ResultInfoBean) msg.obj;
                            if (result.isSuccess()) {
                                UIHelper.ToastMessageCenter(WithdrawalsRecordInfoActivity.this,
                                        "申请提款单提交成功");
                                // The record returned by the server replaces the one built from
                                // the intent, and loadSuccess switches the screen to the read-only
                                // view.
                                info = new Gson().fromJson(result.getValue(),
                                        WithdrawRecordBean.class);
                                loadSuccess();
                                // Setting this makes the back action report RESULT_OK so the
                                // caller can react to the new application.
                                operation = true;
                            } else {
                                UIHelper.ToastMessageCenter(WithdrawalsRecordInfoActivity.this,
                                        result.getMessage());
                            }
                        }
                    };
                    DataUtil.addWithdrawalsRecordInfo(ac, handler, info, accountId, password);
                }
            }
        });
    }

    /**
     * 请求提款单详情
     */
    private void loadData() {
        // Fetches the record by recordId. On failure the screen keeps the layout's default
        // visibility and only a toast is shown.
        dialog.setContentText("数据加载中");
        dialog.show();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing())
                    dialog.dismiss();
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    info = new Gson().fromJson(result.getValue(), WithdrawRecordBean.class);
                    loadSuccess();
                } else {
                    UIHelper.ToastMessageCenter(WithdrawalsRecordInfoActivity.this, result.getMessage());
                }
            }
        };
        DataUtil.getWithdrawalsRecordInfo(ac, handler, recordId);
    }

    /**
     * Fills every field from info and sets the visibility of each block by status; a null info
     * leaves the screen untouched.
     */
    private void loadSuccess() {
        if (info != null) {
            isNew = false;
            showWithdrawalsBillView();
            orderTitle.setText(info.getOrderTime());
            orderCount.setText("共" + info.getOrderCount() + "单");
            moneyTotal.setText(info.getWithdrawMoney() + "元");
            poundage.setText(info.getPoundage() + "元");
            payment.setText(info.getPayment() + "元");
            accountName.setText(info.getPayAccountName());
            accountCard.setText(info.getPayAccount());
            accountBank.setText(info.getBank());
            applyRemarkTv.setText(info.getDescribe());
            // createTime and finishTime go through Date, so they are epoch milliseconds.
            // finishTime is formatted even when status 1 hides the payment block.
            applyTime.setText(StringUtils.dateFormatPrint.format(new Date(info.getCreateTime())));
            paymentTime.setText(StringUtils.dateFormatPrint.format(new Date(info.getFinishTime())));
            paymentAccount.setText(info.getCollPayAccountName());
            paymentCard.setText(info.getCollPayAccount());
            paymentBank.setText(info.getCollBank());
            // Status 1 shows the status row and the application block but hides the payment block.
            // Status 2 shows both blocks and hides the status row. Any other status keeps
            // showWithdrawalsBillView's layout, with every block visible.
            if (info.getStatus() == 1) {
                statusTv.setText("付款中");
                statusTv.setTextColor(getResources().getColor(R.color.yellow_deep));
                paymentLay.setVisibility(View.GONE);
                waitPaymentLay.setVisibility(View.VISIBLE);
                statusLay.setVisibility(View.VISIBLE);
            } else if (info.getStatus() == 2) {
                statusTv.setText("已完成");
                statusTv.setTextColor(getResources().getColor(R.color.green_deep));
                statusLay.setVisibility(View.GONE);
                waitPaymentLay.setVisibility(View.VISIBLE);
                paymentLay.setVisibility(View.VISIBLE);
            }
            // Replaces the listener set by newApplyWithdrawalsView, so after a submit the row
            // opens the record's own orders instead of the payment orders.
            detialLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info != null) {
                        UIHelper.startWithdrawalsOrdersActivity(WithdrawalsRecordInfoActivity.this, info);
                    }
                }
            });
        }
    }

    /**
     * Hides the status and payment blocks and shows the remark, password and submit controls. It
     * then fills the summary fields from the intent's record.
     */
    private void newApplyWithdrawalsView() {
        title.setText("新增提款申请");
        waitPaymentLay.setVisibility(View.GONE);
        paymentLay.setVisibility(View.GONE);
        statusLay.setVisibility(View.GONE);

        applyLay.setVisibility(View.VISIBLE);
        newRecordSubmit.setVisibility(View.VISIBLE);
        isNew = true;
        // An order time that StringUtils.isEmpty reports as empty is shown as an empty string.
        orderTitle.setText(StringUtils.isEmpty(info.getOrderTime()) ? "" : info.getOrderTime());
        orderCount.setText("共" + info.getOrderCount() + "单");
        moneyTotal.setText(info.getWithdrawMoney() + "元");
        poundage.setText(info.getPoundage() + "元");
        payment.setText(info.getPayment() + "元");
        accountName.setText(info.getPayAccountName());
        accountCard.setText(info.getPayAccount());
        accountBank.setText(info.getBank());
        // The row does nothing unless the intent supplied paymentMoneyBean.
        detialLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentMoneyBean != null)
                    UIHelper.startWithdrawalsPaymentOrdersActivity(WithdrawalsRecordInfoActivity.this
                            , paymentMoneyBean);
            }
        });
    }

    /**
     * Hides the application inputs and submit button and shows every read-only block; loadSuccess
     * may then hide some of them by status.
     */
    private void showWithdrawalsBillView() {
        title.setText("提款申请单");

        applyLay.setVisibility(View.GONE);
        newRecordSubmit.setVisibility(View.GONE);

        paymentLay.setVisibility(View.VISIBLE);
        statusLay.setVisibility(View.VISIBLE);
        waitPaymentLay.setVisibility(View.VISIBLE);
    }

    /**
     * Sets RESULT_OK only after a successful submit, so a plain view or a failed submit returns
     * the default result.
     */
    @Override
    public void onBackPressed() {
        if (operation)
            setResult(RESULT_OK);
        finish();
    }
}

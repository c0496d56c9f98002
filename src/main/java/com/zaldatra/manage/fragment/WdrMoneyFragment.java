/*
 * Shows a store's withdrawal amounts in a scroll view that stays hidden until the first successful
 * fetch. loadData takes the store account id from the app context, fetches the payment totals once
 * and caches them in paymentMoneyBean. loadDataSuccess then fills in the total and up to four
 * typed amount rows, and keeps each row's bean so that tapping the row can open its orders screen.
 * The apply button runs a server check that leads to the apply-record screen, to a dialog that
 * opens account creation, or to a toast. A RESULT_OK from either of those screens clears the cache
 * and reloads.
 */
package com.zaldatra.manage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.GetPaymentMoneyBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.WdrPaymentMoneyBean;
import com.zaldatra.manage.bean.WithdrawRecordBean;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragmentImp.SimpleFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.Date;

/**
 * The host starts fetching through loadData from SimpleFragmentImp. onCreateView must have run
 * first, because loadData's callback writes to the views and reads ac.
 */
public class WdrMoneyFragment extends Fragment implements SimpleFragmentImp{
    private ScrollView scrollView;

    private AppContext ac;
    private GetPaymentMoneyBean paymentMoneyBean;

    private View applyWithdrawalsBtn;
    private View conformMoneyLay;
    private TextView conformMoney;
    private TextView conformTimeTv;
    private View conformRefundLay;
    private TextView conformRefund;
    private View unConformMoneyLay;
    private View unConformRefundLay;
    private TextView unConformTime;
    private TextView unConformMoney;
    private TextView unConformRefund;
    private View totalMoneyLay;
    private TextView totalMoney;
    /**
     * Set from the type 1 entry as its money divided by 100, so a getMoney() of 12345 gives
     * 123.45.
     */
    private double conformMoneyDouble=0d;
    /**
     * These four beans hold the entry of types 1 to 4 from the last response. Each stays null
     * until a response has that type, and its row ignores clicks while it is null. A later
     * response that lacks a type leaves the earlier bean and its text in place.
     */
    private WdrPaymentMoneyBean conformMoneyBean;
    private WdrPaymentMoneyBean conformRefundBean;
    private WdrPaymentMoneyBean unConformMoneyBean;
    private WdrPaymentMoneyBean unConformRefundBean;

    /**
     * Assigned only inside loadData, so applyWithdrawals sends 0 until loadData has run with user
     * and store info present.
     */
    private int accountId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.withdrawals_money_frag_view,null);
        ac = (AppContext) getActivity().getApplication();

        initView(view);
        initListener();
        // INVISIBLE rather than GONE keeps the layout's space while the unfilled values are
        // hidden. loadDataSuccess makes it visible.
        scrollView.setVisibility(View.INVISIBLE);
        return view;
    }
    private void initView(View view){
        scrollView = (ScrollView) view.findViewById(R.id.main_scrollView);
        applyWithdrawalsBtn = view.findViewById(R.id.withdrawals_apply_for_btn);
        conformMoneyLay = view.findViewById(R.id.withdrawals_conform_money_lay);
        conformTimeTv = (TextView) view.findViewById(R.id.withdrawals_conform_time);
        conformMoney = (TextView) view.findViewById(R.id.withdrawals_conform_money);
        conformRefundLay = view.findViewById(R.id.withdrawals_conform_refund_lay);
        conformRefund = (TextView) view.findViewById(R.id.withdrawals_conform_refund);
        unConformMoneyLay = view.findViewById(R.id.withdrawals_un_conform_money_lay);
        unConformRefundLay = view.findViewById(R.id.withdrawals_un_conform_refund_lay);
        unConformTime = (TextView) view.findViewById(R.id.withdrawals_un_conform_time);
        unConformMoney = (TextView) view.findViewById(R.id.withdrawals_un_conform_money);
        unConformRefund = (TextView) view.findViewById(R.id.withdrawals_un_conform_refund);
        totalMoneyLay = view.findViewById(R.id.withdrawals_total_money_lay);
        totalMoney = (TextView) view.findViewById(R.id.withdrawals_total_money);
    }
    /**
     * Asks the server whether a withdrawal may be applied for the current accountId, and routes
     * the reply in a handler created per click.
     */
    private void applyWithdrawals(){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The reply can arrive after the fragment is detached, when getActivity is null.
                // The result is dropped then, because the dialog, toasts and activity starts all
                // need the activity.
                if(getActivity() == null) return;
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if(result.isSuccess()){
                    WithdrawRecordBean recordBean = new Gson().fromJson(result.getValue(),WithdrawRecordBean.class);
                    // Passes the type 1 bean, which is still null if no type 1 entry has been
                    // loaded.
                    UIHelper.startWithdrawalsApplyRecordActivity(WdrMoneyFragment.this,accountId,conformMoneyBean,recordBean);
                }else{
                    // Only code 300081 shows the dialog plus a toast; any other failure shows a
                    // centered toast. Confirming the dialog opens the new-account screen for a
                    // result, and its RESULT_OK comes back to onActivityResult here.
                    if (result.getCode() == 300081){
                        MyDialog dialog = new MyDialog(getActivity(),"请先填写收款账户信息","提示");
                        dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(View contentView) {
                                UIHelper.startNewWithdrawalsAccountActivity(WdrMoneyFragment.this);
                            }
                        });
                        dialog.show();
                        UIHelper.ToastMessage(getActivity(),result.getMessage());
                    }else {
                        UIHelper.ToastMessageCenter(getActivity(),result.getMessage());
                    }
                }
            }
        };
        DataUtil.checkWithdraw(ac,handler,accountId);
    }
    private void initListener(){
        applyWithdrawalsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWithdrawals();
            }
        });
        conformMoneyLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conformMoneyBean!=null){
                    UIHelper.startWithdrawalsPaymentOrdersActivity(getActivity(),conformMoneyBean);
                }
            }
        });
        unConformMoneyLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unConformMoneyBean!=null){
                    UIHelper.startWithdrawalsPaymentOrdersActivity(getActivity(),unConformMoneyBean);
                }
            }
        });
        conformRefundLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conformRefundBean!=null){
                    UIHelper.startWithdrawalsPaymentOrdersActivity(getActivity(),conformRefundBean);
                }
            }
        });
        unConformRefundLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unConformRefundBean!=null){
                    UIHelper.startWithdrawalsPaymentOrdersActivity(getActivity(),unConformRefundBean);
                }
            }
        });
        totalMoneyLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host sets this listener through the setter; while it is null, taps on the
                // total row do nothing.
                if(getOnTotalMoneyClickListener()!=null){
                    getOnTotalMoneyClickListener().OnTotalMoney(v);
                }
            }
        });

    }

    @Override
    public void loadData() {
        // Fetches only when nothing is cached and user and store info exist; otherwise the call
        // does nothing. Repeated calls therefore do not refetch until onActivityResult clears the
        // cache.
        if(paymentMoneyBean==null&&ac.getUserinfo()!=null&&ac.getUserinfo().getStoreInfo()!=null){
            accountId = ac.getUserinfo().getStoreInfo().getStoreAccountId();
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(getActivity() == null) return;
                    ResultInfoBean result = (ResultInfoBean) msg.obj;
                    if(result.isSuccess()){
                        // From here on the parsed bean is the cache that blocks further fetches.
                        paymentMoneyBean = new Gson().fromJson(result.getValue(),GetPaymentMoneyBean.class);
                        loadDataSuccess();
                    }else{
                        UIHelper.ToastMessageCenter(getActivity(),result.getMessage());
                    }
                }
            };
            DataUtil.getAccountPaymentMoney(ac,handler,accountId);
        }
    }
    private void loadDataSuccess(){
        if (paymentMoneyBean!=null){
            String money;
            // The total falls back to "0.0" when the response has no withdrawMoney object;
            // otherwise the number is turned into text by string concatenation.
            if(paymentMoneyBean!=null&&paymentMoneyBean.getWithdrawMoney()!=null){
                money = ""+paymentMoneyBean.getWithdrawMoney().getWithdrawMoney();
            }else {
                money="0.0";
            }

            totalMoney.setText(money);
            // Each entry is routed by its type, and types other than 1 to 4 are ignored. If two
            // entries share a type, the later one wins for both the bean and the text.
            for(WdrPaymentMoneyBean bean:paymentMoneyBean.getPayMoney()){
                String fromStr,toStr;
                switch (bean.getType()){
                    case 1://已计算核实的收款
                        conformMoneyBean = bean;
                        conformMoneyDouble = bean.getMoney()/100d;
                        // The server's display string is shown as it is, with "0.0" when it is
                        // null or empty. The numeric money is used only for conformMoneyDouble.
                        conformMoney.setText((bean.getMoneyStr()!=null&&!bean.getMoneyStr().equals(""))?bean.getMoneyStr():"0.0");
                        // Start and end times go to Date(long) as epoch milliseconds and pass
                        // through the shared formatter. Type 1 shows a range, type 2 only its
                        // start.
                        fromStr = StringUtils.dateFormaterDate2.format(new Date(bean.getStartTime()));
                        toStr = StringUtils.dateFormaterDate2.format(new Date(bean.getEndTime()));
                        conformTimeTv.setText(fromStr+"至"+toStr);

                        break;
                    case 2://未计算核实的收款
                        unConformMoneyBean = bean;
                        unConformMoney.setText((bean.getMoneyStr()!=null&&!bean.getMoneyStr().equals(""))?bean.getMoneyStr():"0.0");
                        fromStr = StringUtils.dateFormaterDate2.format(new Date(bean.getStartTime()));
                        unConformTime.setText(fromStr+"至今");
                        break;
                    case 3://已核准退款
                        conformRefundBean = bean;
                        conformRefund.setText((bean.getMoneyStr()!=null&&!bean.getMoneyStr().equals(""))?bean.getMoneyStr():"0.0");
                        break;
                    case 4://未核准退款
                        unConformRefundBean = bean;
                        unConformRefund.setText((bean.getMoneyStr()!=null&&!bean.getMoneyStr().equals(""))?bean.getMoneyStr():"0.0");
                        break;
                }
            }

            // A failed fetch never reaches here, so the content stays invisible after a failure.
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private OnTotalMoneyClickListener onTotalMoneyClickListener;

    public OnTotalMoneyClickListener getOnTotalMoneyClickListener() {
        return onTotalMoneyClickListener;
    }

    public void setOnTotalMoneyClickListener(OnTotalMoneyClickListener onTotalMoneyClickListener) {
        this.onTotalMoneyClickListener = onTotalMoneyClickListener;
    }

    /**
     * Callback the host supplies to handle taps on the total row.
     */
    public interface OnTotalMoneyClickListener{
        public void OnTotalMoney(View v);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and any result other than RESULT_OK, leave the cached amounts on
        // screen.
        if (resultCode==Activity.RESULT_OK&&(requestCode==UIHelper.REQUEST_WITHDRAWALS_APPLY||requestCode==UIHelper.REQUEST_NEW_WITHDRAWALS_ACCOUNT)){//申请成功, 新开户成功
            // drop the cached data so loadData fetches it again
            paymentMoneyBean = null;
            loadData();
        }
    }
}

/*
 * Shows the store's withdrawal receiving account with its audit state, or an empty state that
 * opens account creation. All three areas start hidden. loadData takes the account id from store
 * info; with a positive id it fetches the account behind a loading dialog and fills the normal
 * layout, and otherwise it shows the empty layout. The footer button asks the server to check the
 * account before opening the edit screen. A RESULT_OK from the new-account or edit screens
 * reloads.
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
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreAccountInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragmentImp.SimpleFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

public class WdrSettingFragment extends Fragment implements SimpleFragmentImp {

    private AppContext ac;

    private View normalLay;
    private View emptyLay;
    private View newAccountBtn;
    /**
     * One dialog is shared by the load and the footer check, and each handler dismisses it before
     * acting on the result.
     */
    private LoadingTipDialog dialog;

    private TextView auditStatus;
    private TextView auditRemark;
    private View auditRemarkLay;
    private TextView accountName;
    private TextView accountBlankCard;
    private TextView accountBlankName;
    private Button footerBtn;
    private StoreAccountInfoBean accountInfoBean;
    /**
     * Written by loadData from store info, and also by onActivityResult from the new-account
     * screen's result.
     */
    private int accountId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.withdrawals_setting_frag_view,null);
        dialog = new LoadingTipDialog(getActivity(),"");
        ac = (AppContext) getActivity().getApplication();
        initView(view);
        initListener();
        // All three areas stay hidden until loadData picks either the normal or the empty layout.
        hideAllView();
        return view;
    }

    private void initView(View view){
        normalLay = view.findViewById(R.id.withdrawals_setting_normal_lay);
        emptyLay = view.findViewById(R.id.withdrawals_setting_empty_lay);
        newAccountBtn = view.findViewById(R.id.withdrawals_new_account_btn);

        auditStatus = (TextView) view.findViewById(R.id.withdrawals_account_audit_status);
        auditRemark = (TextView) view.findViewById(R.id.withdrawals_account_audit_remark);
        auditRemarkLay = view.findViewById(R.id.withdrawals_account_audit_remark_lay);
        accountName = (TextView) view.findViewById(R.id.withdrawals_show_account_name);
        accountBlankCard = (TextView) view.findViewById(R.id.withdrawals_show_account_blank_card);
        accountBlankName = (TextView) view.findViewById(R.id.withdrawals_show_account_blank);

        footerBtn = (Button) view.findViewById(R.id.footer_btn);
    }

    private void initListener(){
        newAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startNewWithdrawalsAccountActivity(WdrSettingFragment.this);
            }
        });
        footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen opens only after the server check succeeds; a failure shows the
                // server's message instead.
                dialog.setContentText("加载中...");
                dialog.show();
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(getActivity() == null) return;
                        // The dismiss is guarded because the dialog is shared and may already be
                        // closed.
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        ResultInfoBean result = (ResultInfoBean) msg.obj;
                        if(result.isSuccess()){
                            UIHelper.startEditWithdrawalsAccountActivity(WdrSettingFragment.this,accountId);
                        }else{
                            UIHelper.ToastMessageCenter(getActivity(),result.getMessage());
                        }
                    }
                };
                DataUtil.checkStoreAccount(ac,handler,accountId);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode== Activity.RESULT_OK&&requestCode==UIHelper.REQUEST_NEW_WITHDRAWALS_ACCOUNT){ //新开户成功
            // The extra defaults to 0. loadData replaces it with the store info id whenever user
            // and store info exist, so the returned id is used only when they do not.
            accountId = data.getIntExtra("withdrawals_account_id",0);
            loadData();
        }else if(resultCode==Activity.RESULT_OK&&requestCode==UIHelper.REQUEST_EDIT_WITHDRAWALS_ACCOUNT){//编辑成功
            loadData();
        }
    }
    private void hideAllView(){
        normalLay.setVisibility(View.GONE);
        emptyLay.setVisibility(View.GONE);
        footerBtn.setVisibility(View.GONE);

    }
    private void showNormalLay(){
        // A null bean leaves every visibility unchanged, so the fragment stays in its previous
        // state.
        if(accountInfoBean!=null){
            normalLay.setVisibility(View.VISIBLE);
            emptyLay.setVisibility(View.GONE);
            // The footer is hidden only for status 1; statuses 2, 3 and any other value show it.
            footerBtn.setVisibility((accountInfoBean.getStatus()==1)?View.GONE:View.VISIBLE);
            accountName.setText(accountInfoBean.getPayAccountName());
            accountBlankCard.setText(accountInfoBean.getPayAccount());
            accountBlankName.setText(accountInfoBean.getBank());
            switch (accountInfoBean.getStatus()){
                case 1:
                    auditStatus.setText("审核中");
                    auditStatus.setTextColor(getResources().getColor(R.color.yellow_deep));
                    auditRemark.setText("");
                    auditRemarkLay.setVisibility(View.GONE);
                    break;
                case 2:
                    auditStatus.setText("审核通过");
                    auditRemark.setText("");
                    auditStatus.setTextColor(getResources().getColor(R.color.green_deep));
                    auditRemarkLay.setVisibility(View.GONE);
                    break;
                // Only status 3 shows the remark layout, filled from checkDescribe.
                case 3:
                    auditStatus.setText("审核不通过");
                    auditStatus.setTextColor(getResources().getColor(R.color.red_deep));
                    auditRemark.setText(accountInfoBean.getCheckDescribe());
                    auditRemarkLay.setVisibility(View.VISIBLE);
                    break;
                // An unknown status clears both texts and hides the remark layout.
                default:
                    auditStatus.setText("");
                    auditRemark.setText("");
                    auditStatus.setTextColor(getResources().getColor(R.color.green_deep));
                    auditRemarkLay.setVisibility(View.GONE);
                    break;
            }
        }

    }
    private void showEmptyLay(){
        normalLay.setVisibility(View.GONE);
        emptyLay.setVisibility(View.VISIBLE);
        footerBtn.setVisibility(View.GONE);
        // Opens account creation every time loadData finds no positive id. A RESULT_OK comes back
        // to onActivityResult, which reloads with the returned id.
        UIHelper.startNewWithdrawalsAccountActivity(WdrSettingFragment.this);
    }
    @Override
    public void loadData() {
        // When user or store info is missing, accountId keeps its earlier value, for example the
        // id returned by the new-account screen.
        if(ac.getUserinfo()!=null&&ac.getUserinfo().getStoreInfo()!=null){
            accountId = ac.getUserinfo().getStoreInfo().getStoreAccountId();
        }
        // An id of 0 or less counts as no account and shows the empty layout.
        if(accountId>0){
            dialog.setContentText("数据加载中...");
            dialog.show();
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(getActivity() == null) return;
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    ResultInfoBean result = (ResultInfoBean) msg.obj;
                    if(result.isSuccess()){
                        accountInfoBean = new Gson().fromJson(result.getValue(), StoreAccountInfoBean.class);
                        showNormalLay();
                    }else{
                        UIHelper.ToastMessageCenter(getActivity(),result.getMessage());
                    }
                }
            };
            DataUtil.getWithdrawalsAccount(ac,handler,accountId);
        }else{
            showEmptyLay();
        }
    }
}

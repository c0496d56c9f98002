/*
 * Takes a payment from a customer's balance. initData supplies the customer and shows the balance;
 * it must run before onSubmit, which reads that customer. onSubmit validates the amount, sends it
 * through DataUtil.addPay, and on success opens CheckConfirmDilaog to wait for the customer's
 * confirmation. Each path ends by notifying the listener set with setOnSubmitFinishListener:
 * (false, false) on validation or request failure, and the dialog's result in both arguments
 * otherwise.
 */
package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.CustomAccountActivity;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.CheckConfirmDilaog;
import com.zaldatra.manage.fragmentImp.CustomFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

public class CusConsumeFragment extends Fragment implements CustomFragmentImp{
	
	private CustomInfoBean info;
	private TextView moneySum;
	private EditText payMoney;
	private EditText payRemark;
	private AppContext ac;
	private CheckConfirmDilaog checkDialog;
	/**
	 * Holds the value returned by a successful addPay, which is handed to the confirm dialog.
	 */
	private String wxConfirmId = "";
	public static CusConsumeFragment getInstance(){
		return new CusConsumeFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_frag_consume_view, null);
		ac = (AppContext) getActivity().getApplication();
		initView(view);
		return view;
	}
	private CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener;
	@Override
	public void setOnSubmitFinishListener(CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener) {
		this.onSubmitFinishListener = onSubmitFinishListener;
	}
	@Override
	public void initData(CustomInfoBean info) {
		this.info = info;
		// moneySum is created in onCreateView, so the view must exist before this call.
		moneySum.setText(info.getMoneySum()+"元");
	}
	@Override
	public void onSubmit() {
		String payMoneyStr = payMoney.getText().toString();
		if(payMoneyStr.equals("")){
			UIHelper.ToastMessageCenter(getActivity(), "付款金额不能为空");
			if(onSubmitFinishListener != null){
				onSubmitFinishListener.OnSubmitFinish(false, false);
			}
			return;
		}
		float money;
		try {
			money = Float.parseFloat(payMoneyStr);
		} catch (NumberFormatException e) {
			// An amount that can't be parsed is treated as 0 and gets the "must be greater than 0"
			// message.
			money = 0;
		}
		// The amount may equal the balance but not exceed it, e.g. with 50 left, 50 passes and 60
		// is refused as insufficient.
		if(money <= 0 || money > info.getMoneySum()){
			if(money <= 0){
				UIHelper.ToastMessageCenter(getActivity(), "付款金额应该大于0");
			}else{
				UIHelper.ToastMessageCenter(getActivity(), "余额不足");
			}
			if(onSubmitFinishListener != null){
				onSubmitFinishListener.OnSubmitFinish(false, false);
			}
			return;
		}
		String remark = payRemark.getText().toString();
		
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				// Results that arrive after the fragment is detached are dropped.
				if(getActivity() == null) return;
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if(result.isSuccess()){
					wxConfirmId = result.getValue();
					startCheckConfirmTask();
				}else{
					UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
					if(onSubmitFinishListener != null){
						onSubmitFinishListener.OnSubmitFinish(false, false);
					}
				}
		}};
		// The request runs asynchronously and its ResultInfoBean arrives in the handler as
		// msg.obj.
		DataUtil.addPay(ac, handler, info.getId(), money, remark);
	}

	private void initView(View view){
		moneySum = (TextView) view.findViewById(R.id.show_customer_money);
		payMoney = (EditText) view.findViewById(R.id.customer_consume_pay_money);
		payRemark = (EditText) view.findViewById(R.id.customer_consume_pay_remark);
	}
	private void startCheckConfirmTask(){
		// The dialog is built once and reused; the finish listener is set again on each submit.
		if(checkDialog == null){
			checkDialog = new CheckConfirmDilaog(getActivity(), ac, "顾客微信确认付款", CheckConfirmDilaog.COMSUME);
		}
		checkDialog.setOnFinishListener(new CheckConfirmDilaog.OnFinishListener() {
			
			@Override
			public void OnFinish(boolean isSuccess) {
				if(onSubmitFinishListener != null){
					onSubmitFinishListener.OnSubmitFinish(isSuccess, isSuccess);
				}
			}
		});
		checkDialog.startCheckConfirmTask(info, wxConfirmId);
		checkDialog.show();
	}
}

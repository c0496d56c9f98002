/*
 * Lets staff top up a customer's account. onCreateView inflates the form, and initView wires a
 * focus listener that fills in suggested bonus money and points from the award settings held in
 * AppContext. The host must call initData with the customer before onSubmit. onSubmit validates
 * the charge type and three amounts, shows a loading dialog and sends the parameters through
 * DataUtil.customerChange. The reply reaches a Handler that dismisses the dialog, shows the
 * outcome and reports to the listener; validation failures after the customer check report (false,
 * false) to it.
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
import android.widget.RadioButton;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.CustomAccountActivity;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.CustomSetInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragmentImp.CustomFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class CusRechargeFragment extends Fragment implements
		CustomFragmentImp {

	private EditText presentMoney, presentPoint, chargeMoney;
	private RadioButton chargeTypeCash, chargeTypeCar;
	private LoadingTipDialog dialog;
	private AppContext ac;
	private CustomInfoBean info;
	/**
	 * Charge text seen at the previous focus change. The listener recomputes the bonus fields only
	 * when the text differs from it, so focus moving in and out without an edit keeps any
	 * hand-edited bonus values.
	 */
	private String chargeStr = "";
	/**
	 * May be null; every notification checks it first.
	 */
	private CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener;

	public static CusRechargeFragment getInstance() {
		return new CusRechargeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.custom_frag_recharge_view, null);
		ac = (AppContext) getActivity().getApplication();
		// Created once with empty text; onSubmit sets its message each time before showing it.
		dialog = new LoadingTipDialog(getActivity(), "");
		initView(v);
		return v;
	}

	@Override
	public void initData(CustomInfoBean info) {
		this.info = info;
	}

	@Override
	public void onSubmit() {
		// Without a customer from initData there is nothing to charge, so this returns without
		// notifying the listener.
		if (null == info)
			return;
		if (!chargeTypeCash.isChecked() && !chargeTypeCar.isChecked()) {
			UIHelper.ToastMessageCenter(getActivity(),
					"请选择充值方式");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		// This default is always overwritten, because the check above guarantees one of the two
		// buttons is checked.
		int chargeType = 1;
		if (chargeTypeCash.isChecked()) // 1：现金；2：刷卡
			chargeType = 1;
		else if (chargeTypeCar.isChecked())
			chargeType = 2;

		String chargeMoneyS = chargeMoney.getText().toString();
		if (chargeMoneyS.equals("")) {
			UIHelper.ToastMessageCenter(getActivity(),
					"充值金额不能为空");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		double chargeMoney;
		try {
			chargeMoney = Double.parseDouble(chargeMoneyS);
		} catch (NumberFormatException e) {
			UIHelper.ToastMessageCenter(getActivity(),
					"充值金额不能为空");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		if(chargeMoney<0){
			UIHelper.ToastMessageCenter(getActivity(),
					"充值金额不能小于0");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		String presentMoneyS = presentMoney.getText().toString();
		if (presentMoneyS.equals("")) {
			UIHelper.ToastMessageCenter(getActivity(),
					"赠送金额不能为空");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		double presentMoney;
		try {
			presentMoney = Double.parseDouble(presentMoneyS);
		} catch (NumberFormatException e) {
			UIHelper.ToastMessageCenter(getActivity(),
					"赠送金额不能为空");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		if(presentMoney<0){
			UIHelper.ToastMessageCenter(getActivity(),
					"赠送金额不能小于0");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		String presentPointS = presentPoint.getText().toString();
		if (StringUtils.isEmpty(presentPointS)) {
			UIHelper.ToastMessageCenter(getActivity(),
					"赠送积分不能为空");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		int presentPoi = Integer.parseInt(presentPointS);
		if (presentPoi < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"赠送积分不能小于0");
			if (null != onSubmitFinishListener)
				onSubmitFinishListener.OnSubmitFinish(false, false);
			return;
		}
		// Created here without a looper argument, so the reply is handled on the looper of the
		// thread that called onSubmit. getActivity() is null once the fragment is detached, and
		// the toasts need it, so a late reply is dropped.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) return;
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean info = (ResultInfoBean) msg.obj;
				if (info.isSuccess()) {
					UIHelper.ToastMessageCenter(getActivity(),
							"充值成功");
				} else {
					UIHelper.ToastMessageCenter(getActivity(),
							info.getMessage());
				}
				// Both arguments carry the same success flag.
				if (null != onSubmitFinishListener)
					onSubmitFinishListener.OnSubmitFinish(info.isSuccess(),
							info.isSuccess());
			}
		};
		dialog.setContentText("数据提交中...");
		dialog.show();
		// Amounts are sent in Java's double-to-string form, so 50 typed in the field goes out as
		// "50.0"; points go out as a plain integer.
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", "" + info.getId());
		param.put("name", info.getMarkName());
		param.put("phone", info.getPhone());
		param.put("chargeType", "" + chargeType);
		param.put("money", "" + chargeMoney);
		param.put("present", "" + presentMoney);
		param.put("prePoint", "" + presentPoi);
		DataUtil.customerChange(
				(AppContext) getActivity().getApplication(), handler, param);
	}

	@Override
	public void setOnSubmitFinishListener(
			CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener) {
		this.onSubmitFinishListener = onSubmitFinishListener;
	}

	private void initView(View v) {
		chargeTypeCash = (RadioButton) v
				.findViewById(R.id.customer_recharge_type_cash);
		chargeTypeCar = (RadioButton) v
				.findViewById(R.id.customer_recharge_type_car);
		chargeMoney = (EditText) v.findViewById(R.id.customer_recharge_money);
		presentMoney = (EditText) v
				.findViewById(R.id.customer_recharge_present_money);
		presentPoint = (EditText) v
				.findViewById(R.id.customer_recharge_present_point);
		// Fires both when the charge field gains focus and when it loses it.
		chargeMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String chargeMoneyS = chargeMoney.getText().toString();

				if (!chargeStr.equals(chargeMoneyS)) {
					if (chargeMoneyS.equals("")) {
						// Clearing the charge also clears both bonus fields.
						presentMoney.setText(chargeMoneyS);
						presentPoint.setText(chargeMoneyS);
					} else {
						float chargeMoneyV;
						try {
							chargeMoneyV = Float.parseFloat(chargeMoneyS);
						} catch (NumberFormatException e) {
							// Unparsable text counts as 0, which gives zero bonuses whenever a
							// step size is set.
							chargeMoneyV = 0;
						}
						CustomSetInfoBean cusSetInfo = ac
								.getCustomSetInfoBean();
						// With no settings stored in AppContext, nothing is suggested.
						if (cusSetInfo != null) {
							// Each full step of ChargeAwardMoneyPer earns ChargeAwardMoney. For
							// example, with a step of 100 and an award of 10, typing 250 gives
							// counts 2 (the fraction is cut off) and a bonus of 20. A step of 0 or
							// less leaves the field untouched.
							if (cusSetInfo.getChargeAwardMoneyPer() > 0) {
								int counts = (int) (chargeMoneyV / cusSetInfo
										.getChargeAwardMoneyPer());
								presentMoney.setText(""
										+ (cusSetInfo.getChargeAwardMoney() * counts));
							}
							// Same step rule for points: a 50 step with a 5-point award turns 120
							// into counts 2 and 10 points.
							if (cusSetInfo.getChargeAwardPointPer() > 0) {
								int counts = (int) (chargeMoneyV / cusSetInfo
										.getChargeAwardPointPer());
								presentPoint.setText(""
										+ (cusSetInfo.getChargeAwardPoint() * counts));
							}
						}
					}
				}
				// Updated even when nothing changed, so the next comparison is against the latest
				// text.
				chargeStr = chargeMoneyS;
			}
		});
	}
}

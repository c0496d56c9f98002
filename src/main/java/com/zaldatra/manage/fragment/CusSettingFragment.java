/*
 * Edits the customer reward rules: charge bonus money and points, consumption points and
 * point-to-money conversion, each as an award per step amount, plus two descriptions. loadData
 * fetches the settings through DataUtil, parses the JSON value with Gson into cusSetInfo, stores
 * it in AppContext and fills the form through initData. onSubmit needs a prior successful load,
 * since it returns at once while cusSetInfo is null. It reads each field through checkInputNumber,
 * writes it into cusSetInfo and sends the bean with DataUtil.updateCustomerSetting, storing it in
 * AppContext on success, where CusRechargeFragment reads it for its bonus suggestions.
 */
package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CustomSetInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragmentImp.CusSetFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

public class CusSettingFragment extends Fragment implements CusSetFragmentImp {
	private EditText chargeAwardMoney, chargeAwardMoneyPer, chargeAwardPoint,
			chargeAwardPointPer, chargeDescribe, consumeAwardPoint,
			consumeAwardPointPer, pointConvertMoney, pointConvertMoneyPer,
			pointDescribe;
	private LoadingTipDialog dialog;
	private AppContext ac;
	/**
	 * Null until loadData succeeds; afterwards it is the bean also passed to AppContext.
	 */
	private CustomSetInfoBean cusSetInfo;
	private Button submit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cus_set_frag_change_point_view, null);
		ac = (AppContext) getActivity().getApplication();
		dialog = new LoadingTipDialog(getActivity(), "");
		initView(v);
		return v;
	}

	/**
	 * Nothing happens for this action on this screen; the method exists to satisfy
	 * CusSetFragmentImp.
	 */
	@Override
	public void onAddClick() {

	}

	@Override
	public void onSubmit() {
		if (cusSetInfo == null)
			return;
		// checkInputNumber returns -1 only for empty or unparsable text and clamps negative
		// numbers to 0. Each < 0 check below therefore rejects blank or non-numeric input, while
		// an entry of "-5" is stored as 0.
		float chargeAwardMoneyV = checkInputNumber(chargeAwardMoney.getText()
				.toString());
		if (chargeAwardMoneyV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"充值赠送余额应该大于或等于0");
			return;
		}
		float chargeAwardMoneyPerV = checkInputNumber(chargeAwardMoneyPer
				.getText().toString());
		if (chargeAwardMoneyPerV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"充值额应该大于或等于0");
			return;
		}
		// Each pair is written into cusSetInfo as soon as it passes, so a later failing field
		// leaves the earlier ones already changed in the bean.
		cusSetInfo.setChargeAwardMoney(chargeAwardMoneyV);
		cusSetInfo.setChargeAwardMoneyPer(chargeAwardMoneyPerV);

		float chargeAwardPointPerV = checkInputNumber(chargeAwardPointPer
				.getText().toString());
		if (chargeAwardPointPerV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"充值额应该大于或等于0");
			return;
		}
		float chargeAwardPointV = checkInputNumber(chargeAwardPoint.getText()
				.toString());
		if (chargeAwardPointV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"充值赠送积分应该大于或等于0");
			return;
		}
		cusSetInfo.setChargeAwardPointPer(chargeAwardPointPerV);
		// Points are cut to whole numbers, so 12.7 is stored as 12.
		cusSetInfo.setChargeAwardPoint((int) chargeAwardPointV);

		String chargeDescribeS = chargeDescribe.getText().toString();
		cusSetInfo.setChargeDescribe(chargeDescribeS);

		float consumeAwardPointPerV = checkInputNumber(consumeAwardPointPer
				.getText().toString());
		if (consumeAwardPointPerV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"消费额应该大于或等于0");
			return;
		}
		float consumeAwardPointV = checkInputNumber(consumeAwardPoint.getText()
				.toString());
		if (consumeAwardPointV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"消费赠送积分应该大于或等于0");
			return;
		}
		// Same truncation for consumption points; the per-step amount stays a float.
		cusSetInfo.setConsumeAwardPoint((int) consumeAwardPointV);
		cusSetInfo.setConsumeAwardPointPer(consumeAwardPointPerV);

		float pointConvertMoneyPerV = checkInputNumber(pointConvertMoneyPer
				.getText().toString());
		if (pointConvertMoneyPerV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"兑换积分应该大于或等于0");
			return;
		}
		float pointConvertMoneyV = checkInputNumber(pointConvertMoney.getText()
				.toString());
		if (pointConvertMoneyV < 0) {
			UIHelper.ToastMessageCenter(getActivity(),
					"兑换余额应该大于或等于0");
			return;
		}
		cusSetInfo.setPointConvertMoney(pointConvertMoneyV);
		// In this pair the per-step amount is the one cut to an integer, not the award.
		cusSetInfo.setPointConvertMoneyPer((int) pointConvertMoneyPerV);

		String pointDescribeS = pointDescribe.getText().toString();
		cusSetInfo.setPointDescribe(pointDescribeS);

		// On success the edited bean becomes the application-wide settings; on failure only the
		// server message is shown. The getActivity() check drops replies that arrive after the
		// fragment is detached.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) return;
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean info = (ResultInfoBean) msg.obj;
				if (info.isSuccess()) {
					ac.setCustomSetInfoBean(cusSetInfo);
					UIHelper.ToastMessageCenter(getActivity(),
							"修改成功");
				} else {
					UIHelper.ToastMessageCenter(getActivity(),
							info.getMessage());
				}
			}
		};
		dialog.setContentText("数据提交中...");
		dialog.show();
		DataUtil.updateCustomerSetting(ac, handler, cusSetInfo);
	}

	@Override
	public void loadData(boolean isRefresh) {
		// Each call shows the loading dialog and fetches the settings again, whatever the flag.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) return;
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean info = (ResultInfoBean) msg.obj;
				if (info.isSuccess()) {
					Gson gson = new Gson();
					// getValue holds the settings as JSON. A successful reply replaces the bean,
					// and initData then rewrites every field, discarding unsent edits.
					cusSetInfo = gson.fromJson(info.getValue(),
							CustomSetInfoBean.class);
					ac.setCustomSetInfoBean(cusSetInfo);
					initData();
				} else {
					UIHelper.ToastMessageCenter(getActivity(),
							info.getMessage());
				}
			}
		};
		dialog.setContentText("数据加载中...");
		dialog.show();
		DataUtil.getCustomerSetting(ac, handler);
	}

	private void initView(View v) {
		chargeAwardMoney = (EditText) v
				.findViewById(R.id.cus_set_charge_award_money);
		chargeAwardMoneyPer = (EditText) v
				.findViewById(R.id.cus_set_charge_award_money_per);
		chargeAwardPoint = (EditText) v
				.findViewById(R.id.cus_set_charge_award_point);
		chargeAwardPointPer = (EditText) v
				.findViewById(R.id.cus_set_charge_award_point_per);
		chargeDescribe = (EditText) v
				.findViewById(R.id.cus_set_charge_award_describe);
		consumeAwardPoint = (EditText) v
				.findViewById(R.id.cus_set_consume_award_point);
		consumeAwardPointPer = (EditText) v
				.findViewById(R.id.cus_set_consume_award_point_per);
		pointConvertMoney = (EditText) v
				.findViewById(R.id.cus_set_point_convert_money);
		pointConvertMoneyPer = (EditText) v
				.findViewById(R.id.cus_set_point_convert_money_per);
		pointDescribe = (EditText) v
				.findViewById(R.id.cus_set_point_convert_describe);
		submit = (Button) v
				.findViewById(R.id.cus_set_submit);
		// The button calls the same onSubmit the host can call, so both paths share the same
		// checks.
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	private void initData() {
		if (null != cusSetInfo) {
			// A zero charge bonus is replaced with 100 in the bean before display, so submitting
			// an unchanged form sends 100 rather than 0.
			if(cusSetInfo.getChargeAwardMoney()==0){
				cusSetInfo.setChargeAwardMoney(100);
			}
			chargeAwardMoney.setText(String.valueOf(cusSetInfo
					.getChargeAwardMoney()));
			chargeAwardMoneyPer.setText(String.valueOf(cusSetInfo
					.getChargeAwardMoneyPer()));
			chargeAwardPoint.setText(String.valueOf(cusSetInfo
					.getChargeAwardPoint()));
			chargeAwardPointPer.setText(String.valueOf(cusSetInfo
					.getChargeAwardPointPer()));
			chargeDescribe.setText(cusSetInfo.getChargeDescribe());
			consumeAwardPoint.setText(String.valueOf(cusSetInfo
					.getConsumeAwardPoint()));
			consumeAwardPointPer.setText(String.valueOf(cusSetInfo
					.getConsumeAwardPointPer()));
			pointConvertMoney.setText(String.valueOf(cusSetInfo
					.getPointConvertMoney()));
			pointConvertMoneyPer.setText(String.valueOf(cusSetInfo
					.getPointConvertMoneyPer()));
			pointDescribe.setText(cusSetInfo.getPointDescribe());
		}
	}

	// 用来验证输入值，返回值大于或等于0有效，值小于0，表示无效
	private float checkInputNumber(String numberS) {
		// Starts at the invalid marker -1, which empty text keeps.
		float number = -1;
		if (!numberS.equals("")) {
			try {
				number = Float.parseFloat(numberS);
			} catch (NumberFormatException e) {
				return -1;
			}
			// Negative numbers are clamped to 0 so they never look like the invalid marker: "-3"
			// yields 0, "abc" yields -1, "2.5" yields 2.5.
			number = number < 0 ? 0 : number;
		}
		return number;
	}
}

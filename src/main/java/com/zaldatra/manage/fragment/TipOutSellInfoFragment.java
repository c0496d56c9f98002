package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.DealTipOrderListAdapter;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragmentImp.DealTipFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.Date;

public class TipOutSellInfoFragment extends Fragment implements DealTipFragmentImp {
	private LoadingTipDialog tipDialog;
	private long orderRemindTime;
	private OrderInfoBean orderInfo;

	private TextView numberTv, user_Name, phone_tv, contact_client, remark_tv,
			productTotalPrice, delivery_time_tv, address_tv, prepayment_tv,
			productNum;

	private View remark_row;

	private View.OnClickListener telClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!StringUtils.isEmpty(orderInfo.getClientPhone()))
				UIHelper.tel(getActivity(), orderInfo.getClientPhone());
		}
	};

	public static TipOutSellInfoFragment getInstance(OrderInfoBean orderInfo) {
		TipOutSellInfoFragment fragment = new TipOutSellInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_info", orderInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(
				R.layout.deal_product_list_view, container, false);
		View headView = inflater.inflate(R.layout.tip_outsell_headinfo_view,
				null);
		orderInfo = (OrderInfoBean) getArguments().getSerializable("order_info");
		initView(headView);
		initData();
		listView.addHeaderView(headView);
		listView.setAdapter(new DealTipOrderListAdapter(getActivity(), orderInfo
				.getProducts()));
		return listView;
	}

	private void initData() {
		numberTv.setText(orderInfo.getTakeoutNumber());
		user_Name.setText(orderInfo.getClientName());
		delivery_time_tv.setText(StringUtils.dateFormaterHours.format(new Date(
				orderInfo.getDinnerTimeStamp())) + "  配送");

		if (!StringUtils.isEmpty(orderInfo.getClientPhone()))
			contact_client.setVisibility(View.VISIBLE);
		else
			contact_client.setVisibility(View.GONE);
		phone_tv.setText(orderInfo.getClientPhone());
		address_tv.setText(orderInfo.getOutsellAddress());

		contact_client.setOnClickListener(telClickListener);

		phone_tv.setOnClickListener(telClickListener);

		if (orderInfo.isWaitPay()) {
			prepayment_tv.setTextColor(getResources().getColor(R.color.black_gray));
			prepayment_tv.setText(getString(R.string.wait_pay));
		} else {
			if (orderInfo.isHadPay()) {
				prepayment_tv.setTextColor(getResources().getColor(R.color.black_gray));
				prepayment_tv.setText(getString(orderInfo
						.isCustomerMoneyPay() ? R.string.customer_money_pay
						: R.string.had_pay));
			} else {
				prepayment_tv.setTextColor(getResources().getColor(R.color.red_deep));
				prepayment_tv.setText(getString(R.string.had_delivery_after_pay));
			}
		}
		remark_row.setVisibility(StringUtils.isEmpty(orderInfo.getDescribe()) ? View.GONE
				: View.VISIBLE);
		remark_tv.setText(orderInfo.getDescribe());
		productNum.setText(String.format("共%d项", orderInfo.getProducts().size()));
		productTotalPrice.setText(Html.fromHtml(getString(
				R.string.order_total_price,
				StringUtils.formatNum(orderInfo.getTotalPay().doubleValue()))));
	}

	private void initView(View view) {
		numberTv = (TextView) view
				.findViewById(R.id.tip_outsell_head_order_number);
		user_Name = (TextView) view
				.findViewById(R.id.tip_outsell_headinfo_customer_name);
		delivery_time_tv = (TextView) view
				.findViewById(R.id.tip_outsell_headinfo_delivery_time);
		phone_tv = (TextView) view.findViewById(R.id.tip_outsell_headinfo_phone);
		contact_client = (TextView) view
				.findViewById(R.id.tip_outsell_headinfo_contact_user);
		address_tv = (TextView) view.findViewById(R.id.tip_outsell_headinfo_address);
		remark_tv = (TextView) view.findViewById(R.id.tip_outsell_headinfo_remark);
		productNum = (TextView) view
				.findViewById(R.id.tip_outsell_headinfo_product_num);
		productTotalPrice = (TextView) view
				.findViewById(R.id.tip_outsell_headinfo_product_total_price);
		prepayment_tv = (TextView) view
				.findViewById(R.id.tip_outsell_head_order_prepayment);
		remark_row = view.findViewById(R.id.tip_outsell_remark_row);
	}

	@Override
	public void onRefund(String reason, Handler handler) {
		DataUtil.VIPOrderRefundByIDReason((AppContext) getActivity()
				.getApplicationContext(), handler, orderInfo.getId(), reason);
	}

	@Override
	public void onRefuse(String reason, Handler handler) {
		DataUtil.tackOutRejectById((AppContext) getActivity()
				.getApplicationContext(), handler, orderInfo.getId(), reason);
	}

	@Override
	public void onAccept() {
		acceptInfoSubmit();
	}

	private void acceptInfoSubmit() {
		tipDialog = new LoadingTipDialog(getActivity(), "受理中...");
		tipDialog.show();

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null || getActivity().isFinishing())
					return;
				if (tipDialog.isShowing())
					tipDialog.dismiss();

				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					UIHelper.ToastMessage(getActivity(), "受理成功");
					outsellCheckOut();
				} else
					UIHelper
							.ToastMessageCenter(getActivity(), result.getMessage());
			}

		};
		DataUtil.takeOutAcceptById((AppContext) getActivity()
				.getApplicationContext(), handler, orderInfo.getId());
	}

	private boolean isDealing = false;
	private void outsellCheckOut() {
		final AppContext ac = (AppContext) getActivity().getApplicationContext();

		// pay status 2 = online, 0 = offline; skip checkout without the matching authority
		if (orderInfo.getPayStatus() == 2
				&& !ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_ONLINE_CHECKOUT)
				|| orderInfo.getPayStatus() == 0
				&& !ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_OFFLINE_CHECKOUT)) {
			finish();
		} else {
		isDealing = true;
		if (orderInfo.isFullOnlinePay()) {
			if (StringUtils.isEmpty(ac.getProperty("perf_order_outo_check_out"))) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.reminder_choose_dialog_layout, null);
				TextView contextText = (TextView) view.findViewById(R.id.reminder_dialog_content);
				contextText.setText(Html.fromHtml(getString(R.string.local_setting_auto_checkout_tip2)));
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.reminder_dialog_check);
				final MyDialog myDialog = new MyDialog(getActivity(),
						view, getString(R.string.auto_checkout_title_tip));
				myDialog.setAutoDismiss(false);
				myDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {

					@Override
					public void onConfirm(View contentView) {
						submitCheckOut(orderInfo);
						if (checkBox.isChecked())
							ac.setOrderAutoCheckOut(true);
						myDialog.dismiss();
					}
				});
				myDialog.setOnCancelListener(new MyDialog.OnCancelListener() {

					@Override
					public void onCancel(View contentView) {
						if (checkBox.isChecked())
							ac.setOrderAutoCheckOut(false);
						myDialog.dismiss();
						finish();
					}
				});
				myDialog.show();
			} else {
				if (ac.isOrderAutoCheckOut())
					submitCheckOut(orderInfo);
				else
					finish();
			}
		} else {
			MyDialog submitDialog = new MyDialog(getActivity(),
					"", getString(R.string.tip));
			submitDialog.setContentText("确认是否已结账？");
			submitDialog.setCanceledOnTouchOutside(true);
			submitDialog.showButtonView();
			submitDialog
					.setOnConfirmListener(new MyDialog.OnConfirmListener() {

						@Override
						public void onConfirm(View contentView) {
							submitCheckOut(orderInfo);
						}

					});

			submitDialog.setOnCancelListener(new MyDialog.OnCancelListener() {

				@Override
				public void onCancel(View contentView) {
					finish();
				}
			});
			submitDialog.show();
		}
		}
	}

	private void finish() {
		final AppContext ac = (AppContext) getActivity().getApplicationContext();
		if (StringUtils.isEmpty(ac.getProperty("perf_order_with_deal_tip"))) {
			isDealing = true;
			final MyDialog dialog = new MyDialog(getActivity(),
					"", getString(R.string.tip));
			dialog.setContentText(Html.fromHtml("是否继续开启接单提醒功能？"
							+ "<br><font color='red'>可以在“更多->本机设置”中开启/关闭</font>"));
			dialog.setCanceledOnTouchOutside(true);
			dialog.showButtonView();
			dialog.hiddenTitle();
			dialog.setCancelButtonText("否");
			dialog.setConfirmButtonText("是");
			dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {

				@Override
				public void onConfirm(View contentView) {
					ac.setShowOrderDealTip(true);
				}
			});

			dialog.setOnCancelListener(new MyDialog.OnCancelListener() {

				@Override
				public void onCancel(View contentView) {
					ac.setShowOrderDealTip(false);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					getActivity().finish();
				}
			});
			dialog.show();
		} else
			getActivity().finish();
	}

	private void submitCheckOut(OrderInfoBean orderInfo) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null)
					return;
				if (tipDialog.isShowing())
					tipDialog.dismiss();
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess())
					UIHelper.ToastMessage(getActivity(), "结账成功");
				else
					UIHelper
							.ToastMessageCenter(getActivity(), result.getMessage());
				finish();
			}
		};
		tipDialog.setContentText(getString(R.string.operationing));
		tipDialog.show();
		DataUtil.takeOutFinishById((AppContext) getActivity()
				.getApplicationContext(), handler, orderInfo.getId());
	}

	@Override
	public boolean isDealing() {
		return isDealing;
	}
}

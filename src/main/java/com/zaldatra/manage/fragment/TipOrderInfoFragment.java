package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.DealTipOrderListAdapter;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragmentImp.DealTipFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class TipOrderInfoFragment extends Fragment implements DealTipFragmentImp {
	private OrderInfoBean orderInfo;

	private TextView numberTv, prepayment_tv, seat_tv, dishtime_tv, way_tv,
			peopleNum_tv, user_Name, phone_tv, contact_client, remark_tv,
			productNum, productTotalPrice;

	private View seat_lay, dishtime_lay, remark_row;

	private View.OnClickListener telClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!StringUtils.isEmpty(orderInfo.getClientPhone()))
				UIHelper.tel(getActivity(), orderInfo.getClientPhone());
		}
	};

	public static TipOrderInfoFragment getInstance(OrderInfoBean orderInfo) {
		TipOrderInfoFragment fragment = new TipOrderInfoFragment();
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
		View headView = inflater.inflate(R.layout.tip_order_headinfo_view,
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
		numberTv.setText(orderInfo.getNormalNumber());

		if (orderInfo.isWaitPay()) {
			prepayment_tv.setTextColor(getResources().getColor(R.color.black_gray));
			prepayment_tv.setText(getString(R.string.wait_pay));
		} else if (orderInfo.isHadPay()) {
			prepayment_tv.setTextColor(getResources().getColor(R.color.black_gray));
			prepayment_tv.setText(getString(orderInfo
					.isCustomerMoneyPay() ? R.string.customer_money_pay
					: R.string.had_pay));
		} else {
			prepayment_tv.setTextColor(getResources().getColor(R.color.red_deep));
			prepayment_tv.setText(getString(R.string.had_order_after_pay));
		}

		// 店内点餐显示座位, 提前点餐显示就餐时间
		if (orderInfo.getStoreInnerOrder() == 1) {
			seat_lay.setVisibility(View.VISIBLE);
			dishtime_lay.setVisibility(View.GONE);
			seat_tv.setText(orderInfo.getSeatName());
		} else {
			seat_lay.setVisibility(View.GONE);
			dishtime_lay.setVisibility(View.VISIBLE);
			dishtime_tv.setText(String.format(getString(R.string.dinner),
					orderInfo.getDinnerTime()));
			way_tv.setText(StringUtils.formatDishType(orderInfo.getDinnerType()));
		}
		peopleNum_tv.setText(String.format(getString(R.string.format_people),
				orderInfo.getPeopleNumber()));
		user_Name.setText(orderInfo.getClientName());

		if (!StringUtils.isEmpty(orderInfo.getClientPhone()))
			contact_client.setVisibility(View.VISIBLE);
		else
			contact_client.setVisibility(View.GONE);
		phone_tv.setText(orderInfo.getClientPhone());

		contact_client.setOnClickListener(telClickListener);
		phone_tv.setOnClickListener(telClickListener);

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
				.findViewById(R.id.order_deal_head_order_number);
		prepayment_tv = (TextView) view
				.findViewById(R.id.order_deal_head_order_prepayment);
		seat_lay = view.findViewById(R.id.order_deal_head_order_seat_lay);
		seat_tv = (TextView) view.findViewById(R.id.order_deal_head_order_seat);
		dishtime_lay = view.findViewById(R.id.order_deal_head_order_dishtime_lay);
		dishtime_tv = (TextView) view
				.findViewById(R.id.order_deal_head_order_dishtime);
		way_tv = (TextView) view.findViewById(R.id.order_deal_head_order_way);
		peopleNum_tv = (TextView) view
				.findViewById(R.id.order_deal_head_order_peopleNum);
		user_Name = (TextView) view
				.findViewById(R.id.order_deal_head_customer_name);
		phone_tv = (TextView) view.findViewById(R.id.order_deal_head_order_phone);
		contact_client = (TextView) view
				.findViewById(R.id.order_deal_head_order_phone_img);
		remark_row = view.findViewById(R.id.order_deal_head_remark_row);
		remark_tv = (TextView) view
				.findViewById(R.id.order_deal_head_order_remark);
		productNum = (TextView) view
				.findViewById(R.id.order_deal_head_order_product_num);
		productTotalPrice = (TextView) view
				.findViewById(R.id.order_deal_head_order_product_total_price);
	}

	@Override
	public void onRefund(String reason, Handler handler) {
		DataUtil.VIPOrderRefundByIDReason((AppContext) getActivity()
				.getApplicationContext(), handler, orderInfo.getId(), reason);
	}

	@Override
	public void onRefuse(String reason, Handler handler) {
		DataUtil.VIPOrderRejectByIDReason((AppContext) getActivity()
				.getApplicationContext(), handler, orderInfo.getId(), reason);
	}

	@Override
	public void onAccept() {
		acceptInfoSubmit();
	}

	private void acceptInfoSubmit() {
		final LoadingTipDialog tipDialog = new LoadingTipDialog(getActivity(),
				"受理中...");
		tipDialog.show();
		isDealing = true;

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
					getActivity().finish();
				} else {
					isDealing = false;
					UIHelper.ToastMessageCenter(getActivity(),
							result.getMessage());
				}
			}

		};
		DataUtil.VIPOrderAcceptById((AppContext) getActivity()
				.getApplicationContext(), handler, orderInfo.getId());
	}

	private boolean isDealing = false;

	@Override
	public boolean isDealing() {
		return isDealing;
	}
}
